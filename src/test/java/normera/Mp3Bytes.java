package normera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Writes small MP3 files for the tests: MPEG1 Layer III frames at 48 kHz, 24 ms each, with silent payloads. */
public class Mp3Bytes {
	public static final int FRAME_MS = 24;

	/** One frame at this bit rate (kbit/s): a header and 3 bytes per kbit/s in all. */
	public static byte[] frame(int kbps) {
		byte[] frame = new byte[3 * kbps];
		frame[0] = (byte) 0xff;
		frame[1] = (byte) 0xfb;
		frame[2] = (byte) (Arrays.asList(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320).indexOf(kbps) << 4 | 1 << 2);
		return frame;
	}

	/** An ID3v2.3 tag of this size, the 10-byte header excluded. */
	public static byte[] id3v2(int size) {
		byte[] tag = new byte[10 + size];
		tag[0] = 'I';
		tag[1] = 'D';
		tag[2] = '3';
		tag[3] = 3;
		for (int i = 0; i < 4; i++)
			tag[9 - i] = (byte) (size >> 7 * i & 0x7f);
		for (int i = 10; i < tag.length; i++)
			tag[i] = (byte) i;
		return tag;
	}

	public static byte[] id3v1(String title) {
		byte[] tag = new byte[128];
		System.arraycopy(("TAG" + title).getBytes(), 0, tag, 0, 3 + title.length());
		return tag;
	}

	/** A song: an ID3v2 tag, frames at the given bit rates, an ID3v1 tag. */
	public static byte[] song(String title, int... kbps) {
		byte[][] parts = new byte[kbps.length + 2][];
		parts[0] = id3v2(20 + title.length());
		for (int i = 0; i < kbps.length; i++)
			parts[i + 1] = frame(kbps[i]);
		parts[kbps.length + 1] = id3v1(title);
		return concat(parts);
	}

	public static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}

	public static File write(File file, byte[]... parts) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(concat(parts));
		fos.close();
		return file;
	}
}
