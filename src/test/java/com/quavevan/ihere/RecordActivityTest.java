/*
 * Robolectric tests drive RecordActivity through its start button, its lifecycle, tag frames
 * broadcast the way the BLE service would, and its menu. They check the outcome by reading the
 * activity's private recorder and recording fields through reflection. sendFrame posts a
 * characteristic-read broadcast and drains the main looper, so the receiver has run before the
 * next assertion. Two MediaRecorder shadows, each installed for one test through @Config, make
 * setAudioSource fail, or make prepare and start fail. Both of those tests share
 * startTwiceLeavesNothingToComplete, which requires that a failed start keeps no recorder and
 * never shows the completion dialog.
 */
package com.quavevan.ihere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.widget.ImageView;

import com.ns.ble.BluetoothLeService;
import com.talreza.generalutil.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

	/**
	 * The characteristic UUID that button frames arrive on. The same bytes sent on any other UUID,
	 * as in otherFramesLeaveRecordingAlone, must not start a recording.
	 */
	private static final String FFAC = "0000ffac-0000-1000-8000-00805f9b34fb";

	/** What the service broadcasts when a characteristic's value arrives. */
	static void sendFrame(String uuid, byte[] data) {
		// The intent carries the characteristic UUID and the raw bytes under the service's extra
		// keys, so the activity's receiver takes it as a real read.
		Intent frame = new Intent(BluetoothLeService.ACTION_GATT_CHARACTERISTIC_READ);
		frame.putExtra(BluetoothLeService.EXTRA_UUID_CHARACTERISTIC, uuid);
		frame.putExtra(BluetoothLeService.EXTRA_DATA, data);
		RuntimeEnvironment.getApplication().sendBroadcast(frame);
		// Under Robolectric, sendBroadcast only queues the delivery on the main looper, and idling
		// runs the receiver now.
		ShadowLooper.idleMainLooper();
	}

	/** The tag's button frame on ffac (decodeFrame == 1). */
	static void sendButtonFrame() {
		sendFrame(FFAC, new byte[] { 0, 0, 2, 0, 0 });
	}

	static ShadowMediaRecorder recorderOf(RecordActivity activity) {
		// Reads the private recorder field. Null is passed through instead of going into shadowOf,
		// so tests can assert that no recorder was kept.
		MediaRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
		return recorder == null ? null : shadowOf(recorder);
	}

	@Test
	public void startRecordsToRecordDirAndSecondTapAsksBeforeStopping() {
		RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
		ImageView start = activity.findViewById(R.id.activity_record_start);
		start.performClick();

		ShadowMediaRecorder recorder = recorderOf(activity);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		File out = new File(recorder.getOutputPath());
		assertEquals(StorageUtil.getRecordDir(), out.getParentFile());
		// The name must be eight digits, an underscore, six digits and .amr. It is passed as the
		// failure message so that a mismatch shows the actual name.
		assertTrue(out.getName(), out.getName().matches("\\d{8}_\\d{6}\\.amr"));
		assertEquals(R.drawable.ic_stop, shadowOf(start.getDrawable()).getCreatedFromResId());

		// A second tap while recording must not stop at once. It opens the complete_record dialog,
		// and the recorder stays in STATE_RECORDING until the positive button is pressed.
		start.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.complete_record), shadowOf(dialog).getMessage().toString());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted by the dialog's click handler before the recorder's state is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals(R.drawable.ic_start, shadowOf(start.getDrawable()).getCreatedFromResId());
	}

	/** A microphone the app may not use: MediaRecorder refuses the audio source. */
	@Implements(MediaRecorder.class)
	public static class DeniedMicrophone extends ShadowMediaRecorder {
		/**
		 * Robolectric calls this in place of setAudioSource on every MediaRecorder the activity
		 * creates, so recording can never get past choosing the source.
		 */
		@Implementation
		@Override
		protected void setAudioSource(int source) {
			throw new RuntimeException("setAudioSource failed.");
		}
	}

	@Test
	@Config(shadows = DeniedMicrophone.class)
	public void startWithoutMicrophoneLeavesNothingToComplete() {
		// Same body as startThatCannotPrepareLeavesNothingToComplete; only the installed shadow
		// differs.
		startTwiceLeavesNothingToComplete();
	}

	/** A start that fails leaves no recorder, and a second tap tries again instead of asking to complete. */
	static void startTwiceLeavesNothingToComplete() {
		RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
		ImageView start = activity.findViewById(R.id.activity_record_start);
		start.performClick();
		// The activity must drop its recorder after a failed start rather than keep a half-set-up
		// one.
		assertNull(recorderOf(activity));
		start.performClick(); // tries again instead of asking to complete a recording that never began
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(R.drawable.ic_start, shadowOf(start.getDrawable()).getCreatedFromResId());
	}

	/** A record folder the recorder may not write: prepare fails, and start refuses an unprepared recorder. */
	@Implements(MediaRecorder.class)
	public static class UnwritableRecordDir extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void prepare() {
			// The override has no throws clause, so the checked IOException that prepare declares
			// on a device is thrown through raise with E inferred as RuntimeException.
			RecordActivityTest.<RuntimeException>raise(new IOException("open failed: EACCES"));
		}

		@Implementation
		@Override
		protected void start() {
			// A real MediaRecorder refuses start after prepare has failed. This keeps the same
			// refusal for an activity that carries on past the prepare exception.
			throw new IllegalStateException();
		}
	}

	@SuppressWarnings("unchecked")
	static <E extends Throwable> void raise(Throwable e) throws E {
		// The cast to E is unchecked and erased, so the original Throwable is thrown unchanged
		// while the compiler only sees E.
		throw (E) e;
	}

	@Test
	@Config(shadows = UnwritableRecordDir.class)
	public void startThatCannotPrepareLeavesNothingToComplete() {
		startTwiceLeavesNothingToComplete();
	}

	@Test
	public void closingTheScreenCompletesTheRecording() {
		ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
		controller.get().findViewById(R.id.activity_record_start).performClick();
		ShadowMediaRecorder recorder = recorderOf(controller.get());
		// Leaving the screen without a second tap must release the recorder and clear the
		// recording flag, with no dialog involved.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertFalse((Boolean) ReflectionHelpers.getField(controller.get(), "recording"));
	}

	@Test
	public void tagButtonFrameStartsAndStopsWithoutAsking() {
		RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
		// The tag's button toggles recording: the first frame starts it, and the second stops it
		// without the confirmation the on-screen button asks for.
		sendButtonFrame();
		ShadowMediaRecorder recorder = recorderOf(activity);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

		sendButtonFrame();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		// Passes when no dialog was ever created, or when the latest one is not showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void otherFramesLeaveRecordingAlone() {
		RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
		sendFrame(FFAC, new byte[] { 0, 0, 4, 0, 0 }); // decodes to 2
		// The button's bytes on a different characteristic must be ignored as well.
		sendFrame("0000ffa5-0000-1000-8000-00805f9b34fb", new byte[] { 0, 0, 2, 0, 0 });
		assertNull(recorderOf(activity));
	}

	@Test
	public void menuOpensRecordingList() {
		RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
		activity.findViewById(R.id.activity_record_menu).performClick();
		// Robolectric records the intent passed to startActivity instead of launching it, so the
		// target class can be read from its component.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecordFilesActivity.class.getName(), next.getComponent().getClassName());
	}
}
