/*
 * Drives the list, join and cut screens end to end, with a temporary folder mounted as the SD card
 * by SdCard.insert and songs built by Mp3Bytes. openList goes through the main screen, so each
 * list gets the real "action" extra. tap, nameDialog and drag act as the user. waitFor lets the
 * app's background threads finish while it steps the main looper. The tests check the list rows,
 * the bytes that join and cut write, the toasts for refused input, and that leaving the cut screen
 * releases its player.
 */
package com.valratro.mp3cutter;

import static android.os.Looper.getMainLooper;
import static normera.Mp3Bytes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import device.SdCard;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SongJobsTest {
	/**
	 * Each test gets a fresh, empty root, so row counts see only the files that test wrote.
	 */
	@Rule
	public TemporaryFolder card = new TemporaryFolder();

	@Test
	public void cutListShowsTheCardsSongsAndOpensTheTappedOne() throws Exception {
		write(new File(card.getRoot(), "b.mp3"), song("b", 128));
		write(new File(card.getRoot(), "music/a.mp3"), song("a", 128));
		Mp3List list = openList(R.id.mp3cutter_btnCut);

		assertEquals(2, listView(list).getCount());
		// b.mp3 lies at the root and a.mp3 in a sub-folder, so a.mp3 in row 0 shows that the rows
		// follow the provider's sort, not the folders.
		Intent intent = tap(list, 0);
		assertEquals(Mp3Cut.class.getName(), intent.getComponent().getClassName());
		assertEquals("a.mp3", intent.getStringExtra("name"));
		// The int id extra widens to long for this comparison; the -1 default would mean the
		// intent carried no id.
		assertEquals(listView(list).getItemIdAtPosition(0), intent.getIntExtra("id", -1));
	}

	@Test
	public void emptyCardShowsOnePlaceholderRow() {
		ListView listView = listView(openList(R.id.mp3cutter_btnCut));
		// With no songs, the list shows one text row and no click listener, so tapping that row
		// opens nothing.
		assertEquals(1, listView.getCount());
		assertEquals("歌曲列表为空", listView.getItemAtPosition(0));
		assertNull(listView.getOnItemClickListener());
	}

	@Test
	public void joinWritesTheFirstTickedSongWholeThenTheNextPastItsTag() throws Exception {
		// Both tags are 20 + 1 = 21 bytes after the 10-byte header; a has two frames and b has
		// three.
		byte[] a = song("a", 128, 320), b = song("b", 64, 128, 64);
		write(new File(card.getRoot(), "a.mp3"), a);
		write(new File(card.getRoot(), "music/b.mp3"), b);
		Mp3List list = openList(R.id.mp3cutter_btnJoin);

		// b (row 1) is ticked before a (row 0), so b is the first ticked song and is written
		// whole.
		tap(list, 1);
		tap(list, 0);
		nameDialog(list, R.id.mp3_list_btnApply, "joined");
		// Joining runs off the main thread; the list finishes itself when the file is written.
		waitFor(list::isFinishing, 100);

		File joined = new File(card.getRoot(), "joined.mp3"); // a's ID3v2 tag: 10-byte header + 21
		// The expected bytes are all of b, then a without its 31-byte ID3v2 tag, a's ID3v1 tag
		// included.
		assertArrayEquals(concat(b, Arrays.copyOfRange(a, 10 + 21, a.length)), Files.readAllBytes(joined.toPath()));
		assertEquals("文件已经合并到" + joined.getPath() + "下.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinRefusesTooFewTooManyTooLargeAndBlankName() throws Exception {
		for (String name : new String[] { "a", "b", "c" })
			write(new File(card.getRoot(), name + ".mp3"), song(name, 128));
		RandomAccessFile large = new RandomAccessFile(new File(card.getRoot(), "d.mp3"), "rw");
		// d.mp3 is 50 MiB of zero bytes, large enough to trip the size check.
		large.setLength(50 * 1024 * 1024);
		large.close();
		Mp3List list = openList(R.id.mp3cutter_btnJoin);
		Button apply = (Button) list.findViewById(R.id.mp3_list_btnApply);

		tap(list, 0);
		apply.performClick();
		// One ticked song is too few.
		assertEquals("请选择一个以上铃声文件", ShadowToast.getTextOfLatestToast());
		tap(list, 1);
		tap(list, 2);
		tap(list, 3);
		// Rows 1, 2 and 3 join row 0, so four songs are ticked, one over the limit of three.
		apply.performClick();
		assertEquals("Sorry，最多只能合并3个铃声文件", ShadowToast.getTextOfLatestToast());
		tap(list, 0);
		tap(list, 1);
		// Tapping rows 0 and 1 again unticks them, which leaves c and the 50 MiB d.
		apply.performClick();
		assertEquals("合并的铃声太大，请选择小的铃声.", ShadowToast.getTextOfLatestToast());
		// A refused size stops the join before the name dialog opens.
		assertNull(ShadowDialog.getLatestDialog());
		tap(list, 3);
		// d is unticked and a ticked, so a and c pass the count and size checks.
		tap(list, 0);
		Dialog dialog = nameDialog(list, R.id.mp3_list_btnApply, "  ");
		assertEquals("名字不能为空.", ShadowToast.getTextOfLatestToast());
		// A name of blanks is refused, and the dialog stays open for another try.
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.input_name_dialog_editText)).setText("no/such");
		dialog.findViewById(R.id.input_name_dialog_btnApply).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> "铃声合并失败.".equals(ShadowToast.getTextOfLatestToast()), 100);
		assertFalse(progress.isShowing());
		assertFalse(list.isFinishing());
		// a, b, c and d are still the only files; the failed join left none behind.
		assertEquals(4, card.getRoot().list().length);
		list.findViewById(R.id.mp3_list_btnCancel).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void cutPlaysTheSongAndWritesTheFramesBetweenTheMarkers() throws Exception {
		// 200 frames of 24 ms give 4800 ms, shown as 0:4.
		int[] kbps = new int[200]; // 4800 ms
		byte[][] frames = new byte[200][];
		for (int i = 0; i < kbps.length; i++)
			frames[i] = frame(kbps[i] = new int[] { 64, 128, 320 }[i % 3]);
		write(new File(card.getRoot(), "music/song.mp3"), song("song", kbps));
		Mp3List list = openList(R.id.mp3cutter_btnCut);
		// Builds the cut screen from the intent that tapping the first row started.
		ActivityController<Mp3Cut> controller = Robolectric.buildActivity(Mp3Cut.class, tap(list, 0)).setup();
		Mp3Cut cut = controller.get();
		SeekBar seekBar = (SeekBar) cut.findViewById(R.id.main_seekbar);
		TextView info = (TextView) cut.findViewById(R.id.mp3_cut_txtInfo);

		// Step 100 lets the player advance until the bar passes 2 and the text shows between 0:0
		// and 0:3 of 0:4.
		waitFor(() -> seekBar.getProgress() > 2 && info.getText().toString().matches(".*\\(0:[0-3]/0:4\\)"), 100);
		drag(seekBar, 300); // with the clock stopped, only the seek can bring the song to 0:4
		// x = 300 on the 320-pixel bar is 4800 * 300 / 320 = 4500 ms, which shows as 0:4.
		waitFor(() -> info.getText().toString().endsWith("(0:4/0:4)"), 0);

		View start = cut.findViewById(R.id.main_startimageview);
		View end = cut.findViewById(R.id.main_endimageview);
		drag(start, 100);
		drag(end, 400); // past the screen's edge: kept at width - 15
		// Lets the layout after the drags run before the markers' positions are read.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(100, start.getLeft());
		assertEquals(305, end.getLeft());
		assertEquals(320, seekBar.getWidth());

		Dialog dialog = nameDialog(cut, R.id.mp3_cut_btnApply, "");
		assertEquals("名字不能为空.", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.input_name_dialog_editText)).setText("piece");
		dialog.findViewById(R.id.input_name_dialog_btnApply).performClick();
		// A name that is not blank writes piece.mp3 next to the song, in music/.
		waitFor(() -> "切割成功，已保存到同目录下.".equals(ShadowToast.getTextOfLatestToast()), 100);
		nameDialog(cut, R.id.mp3_cut_btnApply, "no/such");
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> "切割失败.".equals(ShadowToast.getTextOfLatestToast()), 100);
		// The failed cut hides its progress dialog.
		assertFalse(progress.isShowing());
		cut.findViewById(R.id.mp3_cut_btnCancel).performClick();
		assertTrue(cut.isFinishing());
		controller.destroy();

		// 4800 * 100 / 320 = 1500 ms is in frame 62; 4800 * 305 / 320 = 4575 ms is in frame 190
		byte[] expected = concat(id3v2(24), concat(Arrays.copyOfRange(frames, 62, 190)), id3v1("song"));
		// 24 = 20 + "song".length(). Frame 62 spans 1488 to 1512 ms and frame 190 starts at 4560
		// ms, so the cut runs from the frame holding the start through the frame before the one
		// holding the end.
		assertArrayEquals(expected, Files.readAllBytes(new File(card.getRoot(), "music/piece.mp3").toPath()));
	}

	@Test
	public void cutScreenLetsGoOfThePlayerWhenLeftAndClosesOnASongThatIsGone() throws Exception {
		// Two 128 kbit/s frames, 48 ms of sound.
		File song = write(new File(card.getRoot(), "music/a.mp3"), song("a", 128, 128));
		Intent intent = tap(openList(R.id.mp3cutter_btnCut), 0);
		ActivityController<Mp3Cut> left = Robolectric.buildActivity(Mp3Cut.class, intent).setup();
		left.destroy(); // the search for the song may still be running
		// Waits for any PlaySongThread to end, so its work on the player is done before the
		// player's state is read.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().endsWith("$PlaySongThread"))
				thread.join();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		MediaPlayer player = ReflectionHelpers.getField(left.get(), "mediaPlayer");
		// The mediaPlayer field, read by reflection, must be in END, i.e. released; the missing
		// toast shows that leaving reported no failure.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(ShadowToast.getLatestToast());

		song.delete();
		Mp3Cut cut = Robolectric.buildActivity(Mp3Cut.class, intent).setup().get();
		// With its file deleted, the song cannot play, and the cut screen closes itself.
		waitFor(cut::isFinishing, 0);
		assertEquals("无法播放这首歌.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Mounts the card, opens the main screen, presses the given button and builds Mp3List from the
	 * intent that button started, then idles so the rows are loaded.
	 */
	private Mp3List openList(int button) {
		SdCard.insert(card.getRoot());
		Mp3Cutter main = Robolectric.buildActivity(Mp3Cutter.class).setup().get();
		shadowOf(getMainLooper()).idle();
		main.findViewById(button).performClick();
		Mp3List list = Robolectric.buildActivity(Mp3List.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(getMainLooper()).idle();
		return list;
	}

	private static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.mp3_list_listview);
	}

	/** Taps a row; returns the intent it started, if any. */
	private static Intent tap(Activity list, int position) {
		ListView listView = listView(list);
		// Child views are indexed from the first visible row, so the offset finds the row's view.
		listView.performItemClick(listView.getChildAt(position - listView.getFirstVisiblePosition()), position,
				listView.getItemIdAtPosition(position));
		// null when the row starts nothing, as when ticking a row in join mode.
		return shadowOf(list).getNextStartedActivity();
	}

	/**
	 * Presses the screen's apply button, types the name into the newest dialog and presses its
	 * apply; the dialog is returned so a refused name can be retried in it.
	 */
	private static Dialog nameDialog(Activity activity, int apply, String name) {
		activity.findViewById(apply).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_name_dialog_editText)).setText(name);
		dialog.findViewById(R.id.input_name_dialog_btnApply).performClick();
		return dialog;
	}

	private static void drag(View view, int x) {
		long now = SystemClock.uptimeMillis();
		// Press, move and release all come at x with y 0, so the view sees one drag ending at x.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 0, 0));
	}

	/** Lets the app's threads run until done, the main looper's clock going on by step ms each time. */
	private static void waitFor(BooleanSupplier done, int step) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 s of real time; step 0 waits without moving the
		// looper's clock.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(step));
		}
		// If the condition never came true, the test fails here.
		assertTrue(done.getAsBoolean());
	}
}
