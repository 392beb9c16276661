/*
 * Tests tag reading, frame indexing and cutting on small files from Mp3Bytes, whose MPEG1 Layer
 * III frames last 24 ms at 48 kHz and take 1152 / 8 * kbps * 1000 / 48000 = 3 bytes per kbit/s.
 * time2offset is checked for each frame's bounds, for times outside the song and for a missing
 * file. cut is checked against the exact bytes it writes.
 */
package normera;

import static normera.Mp3Bytes.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class) // MP3File.cut logs through android.util.Log
public class MP3FileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void id3v2SizeIsSyncSafeAndExcludesHeader() throws Exception {
		// 300 = 2 << 7 | 44: sync-safe bytes 00 00 02 2C
		File tagged = write(folder.newFile(), id3v2(300), frame(128));
		ID3V2 id3v2 = new ID3V2(tagged);
		id3v2.initialize();
		assertEquals(300, id3v2.getTagSize());
		// Frames start after the 10-byte header and the 300-byte body, at 310.
		assertEquals(310, new MP3File(tagged.getPath()).getFrameOffset());

		File untagged = write(folder.newFile(), frame(128));
		try {
			new ID3V2(untagged).initialize();
			fail("no ID3v2 header");
		} catch (MP3Exception expected) {
		}
		// Without an ID3v2 header, the frames start at byte 0.
		assertEquals(0, new MP3File(untagged.getPath()).getFrameOffset());
	}

	@Test
	public void id3v1IsTheLast128BytesWhenTheyStartWithTag() throws Exception {
		ID3V1 id3v1 = new ID3V1(write(folder.newFile(), frame(64), id3v1("song")));
		id3v1.initialize();
		assertArrayEquals(id3v1("song"), id3v1.toArray());

		try {
			// The file is only the 192-byte frame, so its last 128 bytes do not start with "TAG".
			new ID3V1(write(folder.newFile(), frame(64))).initialize();
			fail("no ID3v1 tag");
		} catch (MP3Exception expected) {
		}
	}

	@Test
	public void time2offsetFollowsEachFramesOwnBitRate() throws Exception {
		// frames of 384, 960 and 192 bytes after a 30-byte ID3v2 tag, then an ID3v1 tag
		MP3File mp3 = new MP3File(write(folder.newFile(), id3v2(20), frame(128), frame(320), frame(64), id3v1("t")).getPath());
		// Tag 30, then frames at 30, 414 and 1374.
		assertEquals(30, mp3.time2offset(0));
		assertEquals(30, mp3.time2offset(FRAME_MS - 1));
		// 24 ms is the first moment of the second frame.
		assertEquals(30 + 384, mp3.time2offset(FRAME_MS));
		assertEquals(30 + 384 + 960, mp3.time2offset(3 * FRAME_MS - 1));
		// 72 ms equals the whole duration of three frames, so no frame plays then.
		assertEquals(-1, mp3.time2offset(3 * FRAME_MS));
		assertEquals(-1, mp3.time2offset(-1));
		// A missing file gives -1 rather than an exception.
		assertEquals(-1, new MP3File(new File(folder.getRoot(), "none.mp3").getPath()).time2offset(0));
	}

	@Test
	public void cutWritesTagFramesBetweenTheTimesAndId3v1() throws Exception {
		File song = write(folder.newFile("song.mp3"), song("song", 128, 320, 64, 128));
		// 29 ms falls in frame 1 (24 to 48) and 77 ms in frame 3 (72 to 96).
		String out = new MP3File(song.getPath()).cut(FRAME_MS + 5, 3 * FRAME_MS + 5, folder.getRoot() + "/piece");

		assertEquals(folder.getRoot() + "/piece.mp3", out);
		// Frames 1 and 2 are kept between the source's tags, and ".mp3" is added to the name.
		assertArrayEquals(concat(id3v2(24), frame(320), frame(64), id3v1("song")), Files.readAllBytes(new File(out).toPath()));
	}
}
