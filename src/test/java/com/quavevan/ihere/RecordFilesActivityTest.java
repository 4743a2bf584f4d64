/*
 * Robolectric tests for RecordFilesActivity's list of recordings. Before each test, makeRecordings
 * empties the record folder and writes two small files, and registers each with ShadowMediaPlayer
 * so the shadow player can load it. The tests tap rows to play and stop, rebind rows, swipe a row
 * to delete it, inject a data-source error, and put a plain file where the folder should be. They
 * read the activity's private player field by reflection. None of them assumes a row order: the
 * first file's row is found by the suffix of its title.
 */
package com.quavevan.ihere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talreza.generalutil.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RecordFilesActivityTest {

	/**
	 * Set again before each test; their names find the rows and the player's data source.
	 */
	private File first, second;

	/** Two recordings in the folder RecordActivity writes to. */
	@Before
	public void makeRecordings() throws IOException {
		File dir = StorageUtil.getRecordDir();
		// Clears recordings left by earlier tests, so the list starts with exactly the two files
		// below.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		first = recording(dir, "20240105_143000.amr");
		second = recording(dir, "20240105_150000.amr");
	}

	private static File recording(File dir, String name) throws IOException {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		// The shadow player takes its duration from the media info registered below, not from
		// these bytes.
		out.write("#!AMR-WB\n".getBytes());
		out.close();
		// ShadowMediaPlayer rejects a data source that has no registered info or exception.
		// MediaInfo(3000, 0) gives a 3000 ms duration and a preparation delay of 0 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		return f;
	}

	private static RecordFilesActivity open() {
		// visible() attaches the window so the ListView lays out its child rows, and idling runs
		// posted work so that getChildAt finds them.
		RecordFilesActivity activity = Robolectric.buildActivity(RecordFilesActivity.class).setup().visible().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static ListView list(RecordFilesActivity activity) {
		return activity.findViewById(R.id.activity_record_files_list);
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.listview_img_text_txt)).getText().toString();
	}

	private static int iconRes(ListView list, int row) {
		ImageView icon = list.getChildAt(row).findViewById(R.id.listview_img_text_ic);
		// The drawable's source resource id is what tells ic_start and ic_stop apart.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tapPlaysAndSecondTapStops() {
		RecordFilesActivity activity = open();
		ListView list = list(activity);
		assertEquals(2, list.getChildCount());
		// Picks whichever row shows the first file.
		int row = title(list, 0).endsWith(first.getName()) ? 0 : 1;

		shadowOf(list).performItemClick(row);
		MediaPlayer player = ReflectionHelpers.getField(activity, "player");
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(first.getPath()), shadowOf(player).getDataSource());
		assertEquals(R.drawable.ic_stop, iconRes(list, row));

		// A second tap on the playing row stops the same player and puts the row's icon back to
		// ic_start.
		shadowOf(list).performItemClick(row);
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.ic_start, iconRes(list, row));
	}

	@Test
	public void stoppedRowIsReboundAsNotPlaying() {
		RecordFilesActivity activity = open();
		ListView list = list(activity);
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(0);
		// rows are bound again (scrolling, a data change): the stopped one must not show as playing
		((android.widget.ArrayAdapter<?>) ((android.widget.WrapperListAdapter) list.getAdapter()).getWrappedAdapter())
				.notifyDataSetChanged();
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.ic_start, iconRes(list, 0));
		// The swipe menu's delete item is looked up by id 0 inside the menu view. After rebinding
		// it must still be visible on the stopped row.
		View delete = list.getChildAt(0).findViewById(R.id.swipe_menu_layout_menu_view_id).findViewById(0);
		assertEquals(View.VISIBLE, delete.getVisibility());
	}

	@Test
	public void swipeDeleteRemovesFileAndRow() throws InterruptedException {
		RecordFilesActivity activity = open();
		ListView list = list(activity);
		View row = list.getChildAt(1);
		// Drops the title's first two characters. The rest is used as the file's name in the
		// record folder.
		String deleted = title(list, 1).substring(2);

		// swipe the second row to the left, then tap its delete button
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down at x=300, then ten moves from 280 to 100 in steps of 20, at times t+20 to t+200,
		// then up at x=100 at t+250. That is a 200 px drag to the left across the row's middle.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int x = 280; x >= 100; x -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, y, 0));
		View delete = row.findViewById(R.id.swipe_menu_layout_menu_view_id).findViewById(0);
		// performClick returns true only when a click listener is set, so this also checks that
		// the button is wired.
		assertTrue(delete.performClick());

		// the row goes once the worker thread's refresh has run and the list has been laid out again
		for (int i = 0; i < 200 && list.getChildCount() == 2; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		assertFalse(new File(StorageUtil.getRecordDir(), deleted).exists());
		// The adapter and the laid-out rows must both be down to one.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, list.getChildCount());
		assertFalse(title(list, 0).endsWith(deleted));
	}

	@Test
	public void unreadableRecordingIsNotStarted() {
		// as on a device, a player that was never prepared refuses start
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		// setDataSource for the first file's path now throws this IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(first.getPath()), new IOException("corrupt"));
		RecordFilesActivity activity = open();
		ListView list = list(activity);
		int row = title(list, 0).endsWith(first.getName()) ? 0 : 1;
		shadowOf(list).performItemClick(row);
		// The activity must not keep a player whose data source failed.
		assertNull(ReflectionHelpers.getField(activity, "player"));
		assertEquals(R.drawable.ic_start, iconRes(list, row));
	}

	@Test
	public void recordDirThatCannotBeListedShowsNoRows() throws IOException {
		File dir = StorageUtil.getRecordDir();
		first.delete();
		second.delete();
		// Succeeds only because both recordings were removed just before.
		dir.delete();
		new FileOutputStream(dir).close(); // a plain file where the folder should be: listFiles gives null
		try {
			assertEquals(0, list(open()).getAdapter().getCount());
		} finally {
			// Removes the plain file so that the path is free again for the folder.
			dir.delete();
		}
	}
}
