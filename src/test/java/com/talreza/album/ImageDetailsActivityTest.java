/*
 * Robolectric tests for ImageDetailsActivity. open builds it with an image_path extra and shows
 * it; delete presses the delete button. Both drain the main looper so posted work is done before
 * assertions. The pictures come from MyAlbumActivityTest.makePictures, which empties the album
 * folder first. The tests check that the pager opens at the tapped picture, read through the
 * private imagePaths list, and that delete removes the current page's file. They also cover
 * deleting the only picture, a path that is not in the folder, a folder holding only a non-picture
 * file, and a missing folder.
 */
package com.talreza.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.quavevan.ihere.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDetailsActivityTest {

	private static ImageDetailsActivity open(File tapped) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailsActivity.class);
		intent.putExtra("image_path", tapped.getAbsolutePath());
		ImageDetailsActivity activity = Robolectric.buildActivity(ImageDetailsActivity.class, intent)
				.setup().visible().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static void delete(ImageDetailsActivity activity) {
		activity.findViewById(R.id.activity_image_details_delete).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void opensAtTappedPictureAndDeleteRemovesIt() throws IOException {
		File[] pictures = MyAlbumActivityTest.makePictures("IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg");
		// Each picture is opened in turn, so a wrong starting index fails for at least one of
		// them.
		for (File tapped : pictures) {
			ImageDetailsActivity activity = open(tapped);
			ViewPager pager = activity.findViewById(R.id.image_details_content);
			assertEquals(3, pager.getAdapter().getCount());
			List<String> pages = ReflectionHelpers.getField(activity, "imagePaths");
			// The pager's current index, mapped through imagePaths, must give back the tapped
			// path.
			assertEquals(tapped.getAbsolutePath(), pages.get(pager.getCurrentItem()));
		}

		// delete acts on the picture the pager opened at, not on the first page
		ImageDetailsActivity activity = open(pictures[1]);
		delete(activity);
		assertFalse(pictures[1].exists());
		assertTrue(pictures[0].exists() && pictures[2].exists());
		ViewPager pager = activity.findViewById(R.id.image_details_content);
		// After one delete, the adapter goes from three pages to two.
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void deletingTheLastPictureLeavesAnEmptyPage() throws IOException {
		File[] pictures = MyAlbumActivityTest.makePictures("IMG_1.jpg");
		ImageDetailsActivity activity = open(pictures[0]);
		delete(activity);
		assertFalse(pictures[0].exists());
		assertEquals(activity.getString(R.string.no_photo), ShadowToast.getTextOfLatestToast());
		ViewPager pager = activity.findViewById(R.id.image_details_content);
		// After the last picture is deleted, the pager keeps a single empty page and shows the
		// no_photo toast.
		assertEquals(1, pager.getAdapter().getCount());
		delete(activity);
		// A delete on that empty page must neither crash nor finish the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void missingFolderOrOnlyOtherFilesOpenAndDeleteWithoutCrash() throws IOException {
		File dir = MyAlbumActivityTest.makePictures("IMG_1.jpg", "IMG_2.jpg")[0].getParentFile();
		// deleting the last page, then deleting again, removes the other picture
		ImageDetailsActivity activity = open(new File(dir, "x"));
		ViewPager pager = activity.findViewById(R.id.image_details_content);
		// Moves without animation to the second of the two pages.
		pager.setCurrentItem(1, false);
		ShadowLooper.idleMainLooper();
		delete(activity);
		delete(activity);
		assertEquals(0, dir.list().length);

		new File(dir, "notes.txt").createNewFile();
		delete(open(new File(dir, "notes.txt")));
		// Both deletes succeeding shows that deleting in a folder holding only notes.txt left that
		// file in place.
		assertTrue(new File(dir, "notes.txt").delete() && dir.delete());
		pager = open(new File(dir, "x")).findViewById(R.id.image_details_content);
		// With the folder gone, the pager still has one page.
		assertEquals(1, pager.getAdapter().getCount());
	}
}
