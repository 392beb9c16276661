package normera;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3File {
	private ID3V1 id3v1;

	private ID3V2 id3v2;

	private Frames frames;

	private long length;

	private File file;

	/**
	 * 初始化MP3,并解析MP3头文件数据.mp3有2中格式,一种包含ID3V2一种包括ID3V1和ID3V2
	 *
	 * @param f 文件路径
	 */
	public MP3File(String f) throws MP3Exception, IOException {
		file = new File(f);
		// A missing file leaves length 0 and all parts null, so time2offset returns -1.
		if (file.exists()) {
			length = file.length();
			initialize();
		}
	}

	/** 获取某一时间的位置，-1为没有找到或bean没有初始化 */
	public long time2offset(long time) {
		return null != frames ? frames.time2offset(time) : -1;
	}

	/**
	 * MP3文件初始化,如果已经包含ID3V2数据或ID3V1数据,会进行数据装配
	 *
	 * @throws IOException
	 * @throws MP3Exception
	 */
	private void initialize() throws IOException, MP3Exception {
		if (null == id3v2) {
			id3v2 = new ID3V2(file);
			try{id3v2.initialize();}
			catch (MP3Exception e) {
				// A failed tag parse leaves the field null, so the file is treated as untagged.
				id3v2 = null;
				e.printStackTrace();
			}
		}
		if (null == frames)
			frames = new Frames(this);
		if (null == id3v1) {
			id3v1 = new ID3V1(file);
			try{id3v1.initialize();}
			catch (MP3Exception e) {
				id3v1 = null;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Get the path of file.
	 *
	 * @return Path of file.
	 */
	public String getPath(){

		return null != file ? file.getPath() : null;
	}

	public int getFrameOffset(){

		// 10 is the ID3v2 header, which the tag size excludes. For example, a tag size of 2038
		// means the audio starts at byte 2048.
		return null != id3v2 ? 10+id3v2.getTagSize() : 0;
	}
	/**
	 * Get the value of length.
	 *
	 * @return Value of length.
	 */
	public long getLength() {

		return length;
	}

	/**
	 * Cuts the audio between two media times into a new MP3 file.
	 * The ID3V2 tag is copied in front of the cut frames and the
	 * ID3V1 tag, if present, is appended behind them.
	 *
	 * @return name of the written file
	 */

	public String cut(long begTime, long endTime, String outfile) throws FileNotFoundException, IOException {
		// initialize name of file for save
		String infile = file.getPath();
		// A blank name keeps the input path without its last 4 characters and adds the current
		// millis; otherwise ".mp3" is appended.
		String outputFileName = (outfile.trim().length() == 0)
				? infile.substring(0, infile.length()-4) + System.currentTimeMillis()+".mp3"
				: outfile +".mp3";

				FileInputStream fis = new FileInputStream(new File(infile));
				FileOutputStream fos = new FileOutputStream(new File(outputFileName));
		try {
				int skip = getFrameOffset();
				Log.i("Mp3Cut", "tagSize:"+skip);
				if (skip > 0) {
					byte datas[] = new byte[skip];
					fis.read(datas);
					fos.write(datas);
				}

				long begOffset = frames.time2offset(begTime);
				long endOffset = frames.time2offset(endTime);
				// The skip bytes have already been read, so only the rest of the distance to
				// begOffset is skipped.
				fis.skip(begOffset - skip);
				long bytesCount = endOffset - begOffset;
				byte[] buff = new byte[4096];
				// This copies bytesCount bytes and stops early at the end of the file.
				for (int i = 0, readCount = 0; i < bytesCount; i += readCount) {
					// never read past the end offset
					readCount = fis.read(buff, 0, (int) Math.min(buff.length, bytesCount - i));
					if (readCount == -1)
						break;

					fos.write(buff, 0, readCount);
				}
				// The ID3V1 tag is written last, after the audio frames.
				if (null != id3v1)
					fos.write(id3v1.toArray());
				fos.flush();
		} finally {
				fis.close();
				fos.close();
		}

				return outputFileName;
	}

}
