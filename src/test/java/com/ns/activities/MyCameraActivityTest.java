/*
 * Checks MyCameraActivity's capture flow with Robolectric's Camera shadow. The fake surface
 * callbacks are fired by hand to start the preview, and then the shutter is clicked. Afterwards
 * the album directory must hold exactly one JPEG, MyAlbumActivity must be started, the camera
 * screen must be finishing, and pausing must release the camera.
 */
package com.ns.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quavevan.ihere.R;
import com.talreza.album.MyAlbumActivity;
import com.talreza.storage.CacheDirs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyCameraActivityTest {

	@Test
	public void shutterSavesJpegInAlbumAndOpensAlbum() {
		ActivityController<MyCameraActivity> controller = Robolectric.buildActivity(MyCameraActivity.class).setup();
		MyCameraActivity activity = controller.get();
		SurfaceView preview = activity.findViewById(R.id.activity_my_camera_preview);
		SurfaceHolder holder = preview.getHolder();
		// Robolectric's SurfaceView has no real surface, so surfaceCreated is delivered by hand to
		// each registered callback. That is the path that opens the camera and starts the preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Reads the activity's private "camera" field to inspect its shadow.
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		assertTrue(shadowOf(camera).isPreviewing());

		activity.findViewById(R.id.activity_my_camera_shutter).performClick();
		// The directory is read right after the click with no looper idling, so the picture
		// callback and the file write must have finished within the click.
		String[] saved = CacheDirs.albumDir.list();
		assertEquals(1, saved.length);
		// The expected name is IMG_, eight digits, an underscore, six digits, and .jpg.
		assertTrue(saved[0], saved[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyAlbumActivity.class.getName(), album.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Pausing must release the camera.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
	}
}
