/*
 * Stand-in for the phone's SD card and what the phone knows of the songs on it, which
 * Robolectric does not give: a folder of the user's is mounted as external storage, the media
 * provider (MediaProvider) lists the audio files under it, and MediaPlayer is told each MP3's
 * real playing time, read by mp3agic.
 */
package device;

import android.os.Environment;

import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SdCard {
	public static void insert(File dir) {
		ShadowEnvironment.setExternalStorageDirectory(dir.getAbsoluteFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(MediaProvider.class));
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			for (File song : songs()) {
				if (DataSource.toDataSource(song.getPath()).equals(dataSource)) {
					try {
						return new ShadowMediaPlayer.MediaInfo((int) new Mp3File(song.getPath()).getLengthInMilliseconds(), 0);
					} catch (Exception e) {
						throw new IllegalArgumentException("not an MP3: " + song, e);
					}
				}
			}
			return null;
		});
	}

	/** The MP3 files on the card, sub-folders included, in the order a walk finds them. */
	static List<File> songs() {
		List<File> songs = new ArrayList<File>();
		collect(Environment.getExternalStorageDirectory(), songs);
		return songs;
	}

	private static void collect(File dir, List<File> songs) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				collect(file, songs);
			else if (file.getName().toLowerCase().endsWith(".mp3"))
				songs.add(file);
		}
	}
}
