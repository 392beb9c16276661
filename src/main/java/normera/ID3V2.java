package normera;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * ID3V2标签头: "ID3", 2 bytes version, 1 byte flags, then the tag size as a sync-safe integer
 * (4 bytes of 7 bits each). The size excludes this 10-byte header.
 */
public class ID3V2 {
	private File file;

	private int tagSize;

	public ID3V2(File file) {
		this.file = file;
	}

	/**
	 * 读取ID3V2标签头
	 *
	 * @throws MP3Exception the file does not start with an ID3V2 header
	 */
	public void initialize() throws IOException, MP3Exception {
		byte[] header = new byte[10];
		FileInputStream fis = new FileInputStream(file);
		try {
			if (fis.read(header) < header.length || header[0] != 'I' || header[1] != 'D' || header[2] != '3')
				throw new MP3Exception("no ID3V2 tag in " + file.getPath());
		} finally {
			fis.close();
		}
		tagSize = (header[6] & 0x7f) << 21 | (header[7] & 0x7f) << 14 | (header[8] & 0x7f) << 7 | (header[9] & 0x7f);
	}

	/**
	 * Get the size of the tag, the 10-byte header excluded.
	 */
	public int getTagSize() {
		return tagSize;
	}
}
