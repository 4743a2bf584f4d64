/*
 * Drives the tag settings page through its sub-screens as a user would, with no system launching
 * anything. Each start request the page makes is taken from its Robolectric shadow. The named
 * activity is then built by hand from that intent, and its result code and data are fed back into
 * the page. openPage stores a tag and opens its page, and openForResult and giveBack pair each
 * sub-screen with the page. backAndReadRow ends most flows: it presses back, waits for the page's
 * save and reads the stored row.
 */
package com.quavevan.ihere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.crop.CropActivity;
import com.talreza.bell.BellListActivity;
import com.talreza.dao.BleDeviceDao;
import com.talreza.dao.UserDao;
import com.talreza.model.BleDevice;
import com.talreza.storage.CacheDirs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The tag settings page (DeviceInfoActivity) and the sub-screens it opens, run as a user does:
 * sub-screen results are handed back as the system would. The DAOs keep one database for the
 * whole run, so each test uses its own MAC.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceInfoActivityTest {

	/**
	 * Resolves a string resource through the test application, so expected labels follow the app's
	 * resources rather than literal text.
	 */
	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Stores a tag through BleDeviceDao and opens its page as the tag list and bottom panel do. */
	private static DeviceInfoActivity openPage(String mac, String name, int volume) {
		// The tag is written through the DAO before the page opens, so the page loads these
		// values. The caller is a bare Activity whose start request its shadow only records, and
		// the page is built from exactly that intent with whatever extras start() put on it.
		BleDevice d = new BleDevice();
		d.setMacAddress(mac);
		d.setBroadcastName(name);
		d.setVolume(volume);
		BleDeviceDao.getInstance().saveDevice(d);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceInfoActivity.start(caller, mac);
		Intent start = shadowOf(caller).getNextStartedActivity();
		return Robolectric.buildActivity(DeviceInfoActivity.class, start).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the settings row that holds the given value view. */
	private static void tapRow(Activity a, int id) {
		((View) a.findViewById(id).getParent()).performClick();
	}

	/**
	 * Takes the caller's next request for a result and checks that it names cls. It then builds
	 * cls from that same intent, so the sub-screen sees the page's extras and its getIntent() is
	 * the object the caller recorded.
	 */
	private static <T extends Activity> T openForResult(Activity caller, Class<T> cls) {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/**
	 * Hands the sub-screen's result code and data to the caller's onActivityResult. receiveResult
	 * matches the request by intent, which works because sub was built from the very intent the
	 * caller started.
	 */
	private static void giveBack(Activity caller, Activity sub) {
		shadowOf(caller).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(),
				shadowOf(sub).getResultIntent());
	}

	/** Back on the page saves on a worker thread and closes it; returns the stored row. */
	private static BleDevice backAndReadRow(DeviceInfoActivity page, String mac) throws Exception {
		// The save runs off the main thread, so the loop polls isFinishing every 10 ms for up to
		// 500 rounds, about 5 s. The looper is then idled so work posted back runs before the
		// assertion, and the row is read fresh by current user and MAC.
		page.onBackPressed();
		for (int i = 0; i < 500 && !page.isFinishing(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
		return BleDeviceDao.getInstance().queryByUserAndMac(UserDao.getInstance().requireCurrentUser().id, mac);
	}

	/**
	 * Writes a 400 by 300 all-red PNG, creating parent folders first. The non-square size lets the
	 * icon test show that the saved icon comes out square.
	 */
	private static File redImage(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void iconFromAlbumIsCroppedRoundAndSavedAsPng() throws Exception {
		// External storage is reported as mounted before the page opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DeviceInfoActivity page = openPage("DI:00:00:00:00:01", "iHere", 100);
		File picked = redImage(new File(page.getCacheDir(), "picked.png"));

		// The icon tap opens a chooser dialog: item 1 leads to the camera and item 0 to the album,
		// as the intent actions checked below show.
		page.findViewById(R.id.deviceIcon).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Plays the camera: the red image goes to the file the page named in EXTRA_OUTPUT, which
		// must be faceImage.jpg in the shared temp dir.
		File photo = redImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		assertEquals(new File(CacheDirs.tempDir, "faceImage.jpg"), photo);
		// A camera result carries no data, so the page must pass its own output path on to the
		// crop screen.
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(photo.getPath(), openForResult(page, CropActivity.class).getIntent().getStringExtra("path"));

		// Second round, through the album: the picked file comes back as a file Uri in the result
		// data, and its path goes to the crop screen.
		page.findViewById(R.id.deviceIcon).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		CropActivity crop = openForResult(page, CropActivity.class);
		assertEquals(picked.getPath(), crop.getIntent().getStringExtra("path"));
		View image = crop.findViewById(R.id.activity_crop_image);
		// Draws the crop view once onto an offscreen bitmap of its own size, giving it the draw
		// pass it would get on screen before OK is clicked.
		image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
		crop.clickOk(null);
		giveBack(page, crop);

		byte[] icon = backAndReadRow(page, "DI:00:00:00:00:01").getPicture();
		// Every PNG file starts with 0x89 then 'P', so the stored icon is a PNG.
		assertEquals((byte) 0x89, icon[0]);
		assertEquals('P', icon[1]);
		Bitmap saved = BitmapFactory.decodeByteArray(icon, 0, icon.length);
		// A 400 by 300 input stored square, red at the centre and transparent at the corner, shows
		// the icon was cut round.
		assertEquals(saved.getWidth(), saved.getHeight());
		assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
		assertEquals(Color.TRANSPARENT, saved.getPixel(0, 0));
	}

	@Test
	public void renameShowsAndStoresNewName() throws Exception {
		DeviceInfoActivity page = openPage("DI:00:00:00:00:02", "iHere", 100);
		// No alias was stored, so the row shows the broadcast name, and the rename screen starts
		// with that text.
		tapRow(page, R.id.tvDeviceName);
		DeviceInfoRenameActivity rename = openForResult(page, DeviceInfoRenameActivity.class);
		EditText edit = (EditText) rename.findViewById(R.id.etName);
		assertEquals("iHere", edit.getText().toString());
		edit.setText("Keys");
		// Back on the rename screen returns the new name. The page shows it at once and stores it
		// as the alias.
		rename.onBackPressed();
		giveBack(page, rename);
		assertEquals("Keys", text(page, R.id.tvDeviceName));
		assertEquals("Keys", backAndReadRow(page, "DI:00:00:00:00:02").getAlias());
	}

	@Test
	public void chosenBellIsShownPlayedAndStored() throws Exception {
		// A one-element array lets the lambda keep the shadow of the player created; a later
		// player would overwrite it.
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		Uri alarm = Uri.parse("android.resource://com.quavevan.ihere/raw/alarm");
		// ShadowMediaPlayer only plays sources it has media info for, so the alarm resource is
		// registered with a 1000 ms length and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), alarm),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Volume 60 is stored so the preview player's volume can be checked as 0.6 below.
		DeviceInfoActivity page = openPage("DI:00:00:00:00:03", "iHere", 60);

		tapRow(page, R.id.tvSound);
		BellListActivity bells = openForResult(page, BellListActivity.class);
		ListView list = (ListView) bells.findViewById(R.id.activity_bell_list_lv);
		// Finds the alarm row by its label in the adapter rather than by a fixed index.
		shadowOf(list).performItemClick(((android.widget.ArrayAdapter<String>) list.getAdapter()).getPosition("alarm"));
		giveBack(page, bells);

		assertEquals("alarm", text(page, R.id.tvSound));
		// The page plays the chosen bell as soon as the result arrives, at the tag's volume scaled
		// to 0 to 1: 60 gives 0.6.
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		assertEquals(0.6f, player[0].getLeftVolume(), 0.001f);
		BleDevice row = backAndReadRow(page, "DI:00:00:00:00:03");
		assertEquals("alarm", row.getBellName());
		assertEquals(alarm.toString(), row.getBellPath());
	}

	@Test
	public void volumeChoiceIsStored() throws Exception {
		DeviceInfoActivity page = openPage("DI:00:00:00:00:04", "iHere", 100);
		tapRow(page, R.id.tvVolumeLevel);
		DeviceInfoModifyVolumeActivity volume = openForResult(page, DeviceInfoModifyVolumeActivity.class);
		// Picking low and closing the screen shows the low label and stores 30; the page started
		// at 100.
		tapRow(volume, R.id.imgLow);
		volume.clickBack(null);
		giveBack(page, volume);
		assertEquals(str(R.string.low), text(page, R.id.tvVolumeLevel));
		assertEquals(30, backAndReadRow(page, "DI:00:00:00:00:04").getVolume());
	}

	@Test
	public void alarmDistanceIsStoredAndOfferedBack() throws Exception {
		DeviceInfoActivity page = openPage("DI:00:00:00:00:05", "iHere", 100);
		// With no mode stored, the page shows the far label.
		assertEquals(str(R.string.far), text(page, R.id.tvAlarmDistanceMode));
		tapRow(page, R.id.tvAlarmDistanceMode);
		DeviceInfoAlarmDistanceActivity distance = openForResult(page, DeviceInfoAlarmDistanceActivity.class);
		// Tapping the proper row stores the very_close string; the test takes the stored value as
		// it is.
		tapRow(distance, R.id.imgProper);
		distance.onBackPressed();
		giveBack(page, distance);
		assertEquals(str(R.string.very_close), backAndReadRow(page, "DI:00:00:00:00:05").getAlarmDistanceMode());

		// A fresh page built from the same intent reads the stored mode back. The distance screen,
		// closed untouched, returns that same mode in its level extra, so it opens on the stored
		// mode.
		page = Robolectric.buildActivity(DeviceInfoActivity.class, page.getIntent()).setup().get();
		assertEquals(str(R.string.very_close), text(page, R.id.tvAlarmDistanceMode));
		tapRow(page, R.id.tvAlarmDistanceMode);
		distance = openForResult(page, DeviceInfoAlarmDistanceActivity.class);
		distance.onBackPressed();
		assertEquals(str(R.string.very_close), shadowOf(distance).getResultIntent().getStringExtra("level"));
	}

	@Test
	public void emptyNameIsRefused() throws Exception {
		DeviceInfoActivity page = openPage("DI:00:00:00:00:06", "iHere", 100);
		tapRow(page, R.id.tvDeviceName);
		DeviceInfoRenameActivity rename = openForResult(page, DeviceInfoRenameActivity.class);
		// Clearing the text and leaving by the back button gives the page no name to use, so it
		// keeps showing iHere.
		rename.clickDeleteText(null);
		rename.clickBack(null);
		giveBack(page, rename);
		assertEquals("iHere", text(page, R.id.tvDeviceName));

		// A tag stored with an empty broadcast name and no alias. Back must show the name-required
		// toast and leave the page open.
		page = openPage("DI:00:00:00:00:07", "", 100);
		page.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(str(R.string.gnr_name_not_null), ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
	}

	@Test
	public void pageForTagNotInCacheTakesSubScreenResults() throws Exception {
		// The page opens for a MAC that was never saved, so there is no stored row behind it.
		// Volume and rename results must still be taken without the page finishing.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceInfoActivity.start(caller, "DI:00:00:00:00:08");
		DeviceInfoActivity page = Robolectric.buildActivity(DeviceInfoActivity.class,
				shadowOf(caller).getNextStartedActivity()).setup().get();
		tapRow(page, R.id.tvVolumeLevel);
		DeviceInfoModifyVolumeActivity volume = openForResult(page, DeviceInfoModifyVolumeActivity.class);
		tapRow(volume, R.id.imgLow);
		volume.clickBack(null);
		giveBack(page, volume);
		tapRow(page, R.id.tvDeviceName);
		DeviceInfoRenameActivity rename = openForResult(page, DeviceInfoRenameActivity.class);
		((EditText) rename.findViewById(R.id.etName)).setText("Keys");
		rename.onBackPressed();
		giveBack(page, rename);
		assertFalse(page.isFinishing());
	}
}
