package normera;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频帧索引. Walks the MPEG audio frame headers from the end of the ID3V2 tag, each frame's
 * length and playing time taken from its own header, until bytes that are no frame header (such
 * as an ID3V1 tag) or the end of the file.
 */
public class Frames {
	/** kbit/s by [MPEG1, MPEG2/2.5][layer I, II, III][bit rate index] */
	private static final int[][][] BIT_RATES = {
			{ { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
			  { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
			  { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 } },
			{ { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
			  { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 },
			  { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } } };

	/** Hz for MPEG1; MPEG2 halves them, MPEG2.5 quarters them */
	private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };

	/** 每帧在文件中的位置 */
	private List<Long> offsets = new ArrayList<Long>();

	/** 每帧开始播放的时间(ms) */
	private List<Double> times = new ArrayList<Double>();

	/** 全部帧的播放时间(ms) */
	private double duration;

	public Frames(MP3File mp3) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(mp3.getPath(), "r");
		try {
			long offset = mp3.getFrameOffset();
			while (offset + 4 <= mp3.getLength()) {
				raf.seek(offset);
				int header = raf.readInt();
				int version = (header >>> 19) & 3; // 3: MPEG1, 2: MPEG2, 0: MPEG2.5, 1: reserved
				int layer = 4 - ((header >>> 17) & 3); // 1, 2, 3; 4 is reserved
				int bitRateIndex = (header >>> 12) & 15;
				int sampleRateIndex = (header >>> 10) & 3;
				if ((header & 0xffe00000) != 0xffe00000 || version == 1 || layer == 4 || bitRateIndex == 0
						|| bitRateIndex == 15 || sampleRateIndex == 3)
					break;
				boolean mpeg1 = version == 3;
				int bitRate = BIT_RATES[mpeg1 ? 0 : 1][layer - 1][bitRateIndex] * 1000;
				int sampleRate = SAMPLE_RATES[sampleRateIndex] / (mpeg1 ? 1 : version == 2 ? 2 : 4);
				int padding = (header >>> 9) & 1;
				int samples = layer == 1 ? 384 : (layer == 3 && !mpeg1) ? 576 : 1152;
				int frameLength = layer == 1 ? (12 * bitRate / sampleRate + padding) * 4
						: samples / 8 * bitRate / sampleRate + padding;
				if (offset + frameLength > mp3.getLength())
					break;
				offsets.add(offset);
				times.add(duration);
				duration += samples * 1000.0 / sampleRate;
				offset += frameLength;
			}
		} finally {
			raf.close();
		}
	}

	/** 获取某一时间(ms)播放的帧在文件中的位置，-1为没有这一帧 */
	public long time2offset(long time) {
		if (time < 0 || time >= duration)
			return -1;
		int i = 0;
		while (i + 1 < times.size() && times.get(i + 1) <= time)
			i++;
		return offsets.get(i);
	}
}
