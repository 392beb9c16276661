/*
 * Stand-in for the phone's media provider (authority "media"), which Robolectric does not give:
 * it answers an audio query with the MP3 files on the SD card (SdCard), one row each with the
 * columns the app reads, ordered by the column that the query sorts on.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MediaProvider extends ContentProvider {
	private static final String[] COLUMNS = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
			MediaStore.Audio.Media.TITLE_KEY };

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<Object[]> rows = new ArrayList<Object[]>();
		long id = 0;
		for (File song : SdCard.songs()) {
			String name = song.getName();
			rows.add(new Object[] { ++id, name, name.substring(0, name.lastIndexOf('.')).toLowerCase() });
		}
		int sortColumn = sortOrder == null ? -1 : Arrays.asList(COLUMNS).indexOf(sortOrder.trim());
		if (sortColumn >= 0)
			rows.sort(Comparator.comparing(row -> row[sortColumn].toString()));
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (Object[] row : rows)
			cursor.addRow(row);
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
