package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
{
	private byte resultSent = 0;
	private byte resultDenied = 1;
	private byte resultFailed = 2;
	private byte resultError = -1;
	
	/**
	 * Sends payloadText n times to number s. Returns 0 when sent, 1 when permission is refused, 2
	 * on I/O failure, or -1 on any other error. n of 0 or less sends nothing and returns 0. A
	 * failure midway still returns the error code after earlier messages have gone out.
	 */
	public final byte sendSms(final String s, final String payloadText, final int n) {
		MessageConnection messageConnection = null;
		try {
			final String s2;
			messageConnection = (MessageConnection)Connector.open(s2 = "sms://" + s);
			for (byte b = 0; b < n; ++b) {
				final TextMessage textMessage;
				(textMessage = (TextMessage)messageConnection.newMessage("text")).setAddress(s2);
				textMessage.setPayloadText(payloadText);
				messageConnection.send((Message)textMessage);
			}
		}
		catch (SecurityException ex) {
			return this.resultDenied;
		}
		catch (InterruptedIOException ex2) {
			return this.resultFailed;
		}
		catch (IOException ex3) {
			return this.resultFailed;
		}
		catch (Exception ex4) {
			return this.resultError;
		}
		finally {
			// The connection is closed on every path, including error returns.
			try {
				if (messageConnection != null) {
					((Connection)messageConnection).close();
				}
			}
			catch (IOException ex5) {
				ex5.printStackTrace();
			}
		}
		return this.resultSent;
	}
}
