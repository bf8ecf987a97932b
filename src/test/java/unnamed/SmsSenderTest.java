package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SmsSenderTest {
    @Test
    public void failureCodeWhenTheHostCannotSend() {
        byte result = new SmsSender().sendSms("8x55", "NAP 100", 1);
        assertTrue("sendSms must not report success, got " + result, result != 0);
    }
}
