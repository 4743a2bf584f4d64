/*
 * Sends AlarmReceiver a real broadcast under Robolectric and checks its effects. The dialog shows
 * the cached tag's alias, or "imHere" for an unknown address. The alarm sound plays and the phone
 * vibrates in a fixed pattern. The dialog's negative button opens MainActivity in a new task and
 * stops both sound and vibration.
 */
package com.talreza.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.quavevan.ihere.MainActivity;
import com.talreza.dao.BleDeviceDao;
import com.talreza.model.BleDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    static final String MAC = "C0:11:22:33:44:77";
    Application app;
    MediaPlayer[] bell = new MediaPlayer[1];

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the raw alarm resource with the shadow media player as 3000 ms long with no
        // preparation delay, so a player built from it can start; the create listener keeps the
        // newest player in bell for the assertions.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/raw/alarm")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> bell[0] = player);
    }

    AlertDialog ring(String mac) {
        // what the time-reminder alarm broadcasts
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("INTENT_EXTRA_MAC_ADDRESS", mac));
        // The receiver and its dialog run on the paused main looper, so it must be drained before
        // the dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void alarmRingsVibratesAndKnownOpensTheApp() {
        BleDevice tag = new BleDevice();
        tag.setMacAddress(MAC);
        tag.setAlias("Keys");
        // Putting the tag in the DAO's cache is what lets the receiver find its alias.
        BleDeviceDao.getInstance().putToCache(tag);

        AlertDialog dialog = ring(MAC);
        assertEquals("Keys", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        assertTrue(bell[0].isPlaying());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] {500, 400, 500, 400}, shadowOf(vibrator).getPattern());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idle again so the work queued by the click, starting the activity, has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(bell[0].isPlaying());
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void unknownTagFallsBackToImHere() {
        assertEquals("imHere", shadowOf(ring("00:00:00:00:00:01")).getMessage().toString());
    }
}
