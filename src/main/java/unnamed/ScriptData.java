package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ScriptData
{
	public byte[] header;
	public byte[][][] tables;
	public byte tableCount;
	public boolean enabled;
	public boolean compressed;
	
	public ScriptData() {
		this.tableCount = 0;
	}
	
	/**
	 * Layout: a flags byte (bit 0 enabled, high nibble nonzero means compressed), a table count,
	 * then for each table a header byte, a row count, and each row as a length byte plus its
	 * bytes.
	 */
	public final void load(final InputStream inputStream) throws IOException {
		final int read = inputStream.read();
		this.enabled = ((read & 0x1) != 0x0);
		this.compressed = (read >> 4 != 0);
		final int tableCount = inputStream.read();
		// Counts are 0 to 255, but the field is a byte, so counts above 127 read back negative.
		// The arrays use the int value.
		this.tableCount = (byte)tableCount;
		this.header = new byte[tableCount];
		this.tables = new byte[tableCount][][];
		for (int i = 0; i < tableCount; ++i) {
			this.header[i] = (byte)inputStream.read();
			final byte[][] tables = new byte[inputStream.read()][];
			for (int j = 0; j < tables.length; ++j) {
				// At end of stream read() returns -1, so a truncated file throws
				// NegativeArraySizeException here.
				final byte[] array = new byte[inputStream.read()];
				new DataInputStream(inputStream).readFully(array);
				tables[j] = array;
			}
			this.tables[i] = tables;
		}
	}
}
