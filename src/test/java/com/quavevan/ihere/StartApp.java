/*
 * Starts one activity under Robolectric and dumps what it shows. The choreographer is paused and
 * the BLE feature is switched on before the activity class is resolved by name and built. The main
 * looper then runs 1500 ms of simulated time. print then walks the visible view tree recursively,
 * and the decor view is drawn into an ARGB bitmap and compressed to PNG.
 */
package com.quavevan.ihere;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric (not part of the default test run):
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dactivity=com.ns.activities.DeviceListActivity]
 * Boots MyApplication from the manifest, takes MainActivity (or -Dactivity) through
 * onCreate/onStart/onResume, prints the visible views and writes the screen to target/screen.png
 * (-Dscreen=path to write it elsewhere).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MyApplication.class, qualifiers = "w360dp-h640dp-port-hdpi") // the manifest's application
public class StartApp {

	@Test
	public void start() throws Exception {
		// frames only when the clock moves: endless animations would otherwise keep the looper busy
		ShadowChoreographer.setPaused(true);
		// Declares BLE support on the shadow package manager, so code that checks
		// FEATURE_BLUETOOTH_LE at start finds it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		String name = System.getProperty("activity", MainActivity.class.getName());
		// asSubclass throws ClassCastException for a class that is not an Activity, before
		// anything is built.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		// Moves the paused clock on by 1500 ms, running delayed work and the frames due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		View decor = activity.getWindow().getDecorView();
		// The suffix marks an activity that called finish while it was starting.
		System.out.println("=== " + name + (activity.isFinishing() ? " (finishing)" : "") + " ===");
		print(decor, "");
		// The size comes from the decor's layout under the configured qualifiers: 360dp by 640dp
		// at hdpi (1.5x) gives 540 by 960 px.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("screen", "target/screen.png"));
		// Takes the absolute file first, because a bare name such as screen.png has a null parent.
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== screen " + decor.getWidth() + "x" + decor.getHeight() + " written to " + png.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// Skips views that are invisible or gone, together with their whole subtrees.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		// Only positive ids are looked up; View.NO_ID is -1.
		if (view.getId() > 0) {
			try {
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				id = " #" + view.getId();
			}
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Prints one line per view, with the class name, the optional #id and quoted text, then
		// the left and top position and the width by height.
		System.out.println(indent + view.getClass().getSimpleName() + id + text
				+ " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each level of depth adds two spaces of indent.
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
