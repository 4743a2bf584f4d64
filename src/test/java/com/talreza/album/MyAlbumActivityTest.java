/*
 * Robolectric test for MyAlbumActivity's photo grid, and the picture helpers that
 * ImageDetailsActivityTest also uses. makePictures empties CacheDirs.albumDir and writes one small
 * JPEG per name. settle alternates short sleeps with main-looper idling so that results from
 * background threads reach the views. The test waits for thumbnails, checks each cell's tag and
 * background bitmap, then taps a cell and checks the details intent.
 */
package com.talreza.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.quavevan.ihere.R;
import com.talreza.storage.CacheDirs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAlbumActivityTest {

	/** Pictures as the camera leaves them in the album folder. */
	static File[] makePictures(String... names) throws IOException {
		File dir = CacheDirs.albumDir;
		// Makes sure the folder exists, because listFiles gives null for a missing folder and the
		// loop would then throw.
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			// The red channel grows by 40 per picture (0, 40, 80 for three), so each file has a
			// different colour.
			bitmap.eraseColor(Color.rgb(40 * i, 120, 200));
			files[i] = new File(dir, names[i]);
			FileOutputStream out = new FileOutputStream(files[i]);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		return files;
	}

	/** Lets the activity's and BitmapLoader's worker threads deliver to the UI thread. */
	static void settle(int millis) throws InterruptedException {
		// Runs in 50 ms rounds, rounding up: 1500 gives 30 rounds and 1510 gives 31.
		for (int t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Before
	public void setUp() throws IOException {
		makePictures("IMG_20240105_143000.jpg", "IMG_20240105_150000.jpg", "IMG_20240106_090000.jpg");
	}

	@Test
	public void gridShowsThumbnailsAndTapOpensDetailsWithPath() throws InterruptedException {
		MyAlbumActivity activity = Robolectric.buildActivity(MyAlbumActivity.class).setup().visible().get();
		// Thumbnails are loaded off the UI thread; 1500 ms gives them time to arrive.
		settle(1500);
		GridView grid = activity.findViewById(R.id.photo_wall);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(3, grid.getChildCount());
		for (int i = 0; i < 3; i++) {
			ImageView thumb = (ImageView) grid.getChildAt(i);
			File photo = (File) grid.getItemAtPosition(i);
			// Each cell's tag holds its file's absolute path, and the loaded bitmap is its
			// background, not its image.
			assertEquals(photo.getAbsolutePath(), thumb.getTag());
			assertTrue(thumb.getBackground() instanceof BitmapDrawable);
			assertNotNull(((BitmapDrawable) thumb.getBackground()).getBitmap());
		}

		shadowOf(grid).performItemClick(2);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details screen gets the tapped file's absolute path under image_path, the key
		// ImageDetailsActivityTest opens it with.
		assertEquals(((File) grid.getItemAtPosition(2)).getAbsolutePath(), details.getStringExtra("image_path"));
	}
}
