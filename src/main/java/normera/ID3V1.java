package normera;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * ID3V1标签: the last 128 bytes of the file, starting with "TAG".
 */
public class ID3V1 {
	private static final int TAG_SIZE = 128;

	private File file;

	private byte[] tag = new byte[TAG_SIZE];

	public ID3V1(File file) {
		this.file = file;
	}

	/**
	 * 读取文件最后128字节
	 *
	 * @throws MP3Exception the last 128 bytes are no ID3V1 tag
	 */
	public void initialize() throws IOException, MP3Exception {
		long length = file.length();
		if (length < TAG_SIZE)
			throw new MP3Exception("no ID3V1 tag in " + file.getPath());
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			raf.seek(length - TAG_SIZE);
			raf.readFully(tag);
		} finally {
			raf.close();
		}
		if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G')
			throw new MP3Exception("no ID3V1 tag in " + file.getPath());
	}

	/**
	 * Get the 128 bytes of the tag.
	 */
	public byte[] toArray() {
		return tag;
	}
}
