// Stand-in for android.support.multidex.MultiDex (com.android.support:multidex, served by no
// registry here). install() loads an app's secondary dex files on old Android versions; on the JVM
// (Robolectric) every class is already on the one class path, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
	private MultiDex() {
	}

	public static void install(Context context) {
	}
}
