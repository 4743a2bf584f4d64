/*
 * Exercises the quiet-hours screens: the schedule list with its switch, the add/edit screen, and
 * the time and weekday pickers it opens for a result. openForResult builds the picker from the
 * intent the caller started, and giveBack hands the picker's result code and intent back to the
 * caller, standing in for the system round trip. Schedules are stored and read through
 * HibernationDao, and RepeatFormatter is checked on its own for the weekday text. Repeat strings
 * hold seven digits from Sunday to Saturday, 1 for a day that is on.
 */
package com.ns.hibernation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavevan.ihere.R;
import com.talreza.dao.HibernationDao;
import com.talreza.dao.HibernationSettingDao;
import com.talreza.dao.UserDao;
import com.talreza.model.HibernationSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Quiet hours: the list screen, the add/edit screen with its time and week pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class HibernationTimeTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the picker screen the caller started and hands its result back, as the system would. */
	private static <T extends Activity> T openForResult(Activity caller, Class<T> cls) {
		// Fails if the caller started anything other than the expected picker class.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	private static void giveBack(Activity caller, Activity picker) {
		// The picker's own starting intent is passed as the request, so the result is matched to
		// the call that opened it.
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	// The DAOs keep one database for the whole run, so each test works on its own device id.
	@Test
	public void listShowsSchedulesSavesSwitchAndOpensEditor() {
		int uid = UserDao.getInstance().getCurrentUser().id;
		// Repeat "0111110" has Monday to Friday on, shown as their names joined by commas.
		HibernationDao.getInstance().insert(new HibernationSchedule(11, "Night", "22:00", "07:00", "0111110"));
		HibernationTimeActivity a = Robolectric.buildActivity(HibernationTimeActivity.class,
				new Intent().putExtra("device id", 11)).setup().get();

		ListView list = (ListView) a.findViewById(R.id.activity_hibernation_time_list);
		shadowOf(list).populateItems();
		TextView time = (TextView) list.getChildAt(0).findViewById(R.id.listitem_hibernation_tv_show_time);
		TextView repeat = (TextView) list.getChildAt(0).findViewById(R.id.listitem_hibernation_tv_repeat);
		assertEquals("22:00 - 07:00", time.getText().toString());
		assertEquals("Monday,Tuesday,Wednesday,Thursday,Friday", repeat.getText().toString());

		shadowOf(list).performItemClick(0);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(AddHibernationTimeActivity.class.getName(), edit.getComponent().getClassName());
		int rowId = HibernationDao.getInstance().getByUserAndDevice(uid, 11).get(0).getId();
		assertEquals(rowId, edit.getIntExtra("id", 0));
		a.findViewById(R.id.activity_hibernation_time_layout_add).performClick();
		assertEquals(-1, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));

		// One click on the switch, then leaving, stores TimeEnabled 1 for this user and device.
		a.findViewById(R.id.activity_hibernation_time_layout_switch).performClick();
		a.onBackPressed();
		assertEquals(1, HibernationSettingDao.getInstance().queryByUserAndDevice(uid, 11).getTimeEnabled());
	}

	@Test
	public void newScheduleTakesNameTimeAndWeekdays() {
		int uid = UserDao.getInstance().getCurrentUser().id;
		AddHibernationTimeActivity a = Robolectric.buildActivity(AddHibernationTimeActivity.class,
				new Intent().putExtra("id", -1).putExtra("device_id", 12)).setup().get();
		assertEquals("22:00", text(a, R.id.activity_add_hibernation_tv_start_time));
		assertEquals("07:00", text(a, R.id.activity_add_hibernation_tv_end_time));
		// A new schedule defaults to 22:00 to 07:00 on every day.
		assertEquals("Every day", text(a, R.id.activity_add_hibernation_tv_repeat));

		a.findViewById(R.id.activity_add_hibernation_layout_name).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dlg_edit_name)).setText("Sleep");
		d.findViewById(R.id.dlg_edit_complete).performClick();

		a.findViewById(R.id.activity_add_hibernation_layout_time).performClick();
		SetTimeActivity t = openForResult(a, SetTimeActivity.class);
		// The end-time row is chosen first, so the picker sets the end time; 6 and 5 come back
		// zero-padded as "06:05".
		t.findViewById(R.id.activity_hibernation_settime_layout_end_time).performClick();
		TimePicker picker = (TimePicker) t.findViewById(R.id.activity_hibernation_settime_tp);
		picker.setCurrentHour(6);
		picker.setCurrentMinute(5);
		t.clickBack(null);
		giveBack(a, t);
		assertEquals("06:05", text(a, R.id.activity_add_hibernation_tv_end_time));

		a.findViewById(R.id.activity_add_hibernation_layout_repeat).performClick();
		SelectWeekActivity w = openForResult(a, SelectWeekActivity.class);
		// Starting from every day, turning Sunday and Saturday off leaves "0111110".
		w.findViewById(R.id.activity_select_week_layout_sun).performClick();
		w.findViewById(R.id.activity_select_week_layout_sat).performClick();
		w.clickBack(null);
		giveBack(a, w);

		a.clickSave(null);
		List<HibernationSchedule> saved = HibernationDao.getInstance().getByUserAndDevice(uid, 12);
		assertEquals(1, saved.size());
		assertEquals("Sleep", saved.get(0).getName());
		assertEquals("22:00", saved.get(0).getStartTime());
		assertEquals("06:05", saved.get(0).getEndTime());
		assertEquals("0111110", RepeatFormatter.joinDigits(saved.get(0).getRepeat()));
	}

	@Test
	public void editingUpdatesTheSameRowAndDeleteRemovesIt() {
		int uid = UserDao.getInstance().getCurrentUser().id;
		HibernationDao.getInstance().insert(new HibernationSchedule(13, "Night", "23:00", "06:00", "1000001"));
		int id = HibernationDao.getInstance().getByUserAndDevice(uid, 13).get(0).getId();
		Intent edit = new Intent().putExtra("id", id).putExtra("device_id", 13);

		AddHibernationTimeActivity a = Robolectric.buildActivity(AddHibernationTimeActivity.class, edit).setup().get();
		// "1000001" has only the first and last digits on, Sunday and Saturday.
		assertEquals("Sunday,Saturday", text(a, R.id.activity_add_hibernation_tv_repeat));
		a.findViewById(R.id.activity_add_hibernation_layout_name).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dlg_edit_name)).setText("Weekend");
		d.findViewById(R.id.dlg_edit_complete).performClick();
		a.clickSave(null);

		List<HibernationSchedule> rows = HibernationDao.getInstance().getByUserAndDevice(uid, 13);
		assertEquals(1, rows.size());
		assertEquals(id, rows.get(0).getId());
		assertEquals("Weekend", rows.get(0).getName());
		assertEquals("1000001", RepeatFormatter.joinDigits(rows.get(0).getRepeat()));

		// A fresh editor on the same intent deletes the row, and looking it up by id then gives
		// null.
		Robolectric.buildActivity(AddHibernationTimeActivity.class, edit).setup().get().clickDelete(null);
		assertNull(HibernationDao.getInstance().getById(id));
	}

	@Test
	public void repeatTextFollowsTheDayRules() {
		// All seven on gives "Every day", none gives an empty string, and any other mix gives the
		// names in order, comma-joined without spaces.
		assertEquals("Every day", RepeatFormatter.formatWeekDays(new int[] { 1, 1, 1, 1, 1, 1, 1 }));
		assertEquals("Monday,Wednesday", RepeatFormatter.formatWeekDays(new int[] { 0, 1, 0, 1, 0, 0, 0 }));
		assertEquals("Saturday", RepeatFormatter.formatWeekDays(new int[] { 0, 0, 0, 0, 0, 0, 1 }));
		assertEquals("", RepeatFormatter.formatWeekDays(new int[] { 0, 0, 0, 0, 0, 0, 0 }));
	}
}
