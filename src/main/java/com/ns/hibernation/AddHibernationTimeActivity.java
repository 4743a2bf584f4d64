/*
 * Edits one hibernation schedule for a device, holding a name, a start and end time and the
 * weekdays it repeats on, then inserts or updates it through HibernationDao. onCreate fills the
 * rows from the stored schedule when an id is given, or with defaults otherwise. The time and
 * repeat rows open SetTimeActivity and SelectWeekActivity for a result, and onActivityResult
 * copies the returned values into the text views and weekDays, which clickSave then reads back.
 */
package com.ns.hibernation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavevan.ihere.R;
import com.talreza.dao.HibernationDao;
import com.talreza.model.HibernationSchedule;
import com.talreza.generalutil.BaseActivity;
import com.talreza.generalutil.Logger;

public class AddHibernationTimeActivity extends BaseActivity implements View.OnClickListener {
    private View nameRow, timeRow, repeatRow;
    private TextView nameText, startTimeText, endTimeText, deleteText;
    /**
     * One flag per weekday, all 1 by default, meaning every day; sent to SelectWeekActivity and
     * joined into the stored repeat string.
     */
    private int[] weekDays = new int[]{1, 1, 1, 1, 1, 1, 1};
    private TextView repeatText;
    /**
     * -1 means a new schedule; otherwise the id from the "id" extra.
     */
    private int hibernationId = -1;
    private int deviceId = 0;

    public static void start(Context context, int id, int deviceId) {
        context.startActivity(new Intent(context, AddHibernationTimeActivity.class)
                .putExtra("id", id)
                .putExtra("device_id", deviceId)
        );
    }

    private void findViews() {
        nameRow = findViewById(R.id.activity_add_hibernation_layout_name);
        timeRow = findViewById(R.id.activity_add_hibernation_layout_time);
        repeatRow = findViewById(R.id.activity_add_hibernation_layout_repeat);
        repeatText = (TextView) findViewById(R.id.activity_add_hibernation_tv_repeat);
        nameText = (TextView) findViewById(R.id.activity_add_hibernation_tv_name);
        startTimeText = (TextView) findViewById(R.id.activity_add_hibernation_tv_start_time);
        endTimeText = (TextView) findViewById(R.id.activity_add_hibernation_tv_end_time);
        deleteText = (TextView) findViewById(R.id.activity_add_hibernation_tv_delete);

    }

    private void bindClicks() {
        nameRow.setOnClickListener(this);
        timeRow.setOnClickListener(this);
        repeatRow.setOnClickListener(this);
    }

    private void showEditNameDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_edit, null);
        final EditText name = (EditText) view.findViewById(R.id.dlg_edit_name);
        Button cancelButton = (Button) view.findViewById(R.id.dlg_edit_cancel);
        Button completeButton = (Button) view.findViewById(R.id.dlg_edit_complete);
        // The dialog starts from the name currently shown.
        name.setText(nameText.getText().toString());
        final Dialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameStr = name.getText().toString();
                // An empty entry leaves the previous name unchanged.
                if (!TextUtils.isEmpty(nameStr)) {
                    nameText.setText(nameStr);
                }
                dialog.cancel();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_hibernation_layout_name: {
                showEditNameDialog();
                break;
            }
            case R.id.activity_add_hibernation_layout_time: {
                // Request code 2; the chosen times come back in onActivityResult.
                SetTimeActivity.start(this, startTimeText.getText().toString(), endTimeText.getText().toString(), 2);
                break;
            }
            case R.id.activity_add_hibernation_layout_repeat: {
                // Request code 1; the picked weekdays come back as the "week" extra.
                SelectWeekActivity.start(this, weekDays, 1);
                break;
            }
        }
    }

    private void updateRepeatText() {
        // Guards a missing "week" extra, which leaves weekDays null.
        if (weekDays != null) {
            String repeat = RepeatFormatter.formatWeekDays(weekDays);
            repeatText.setText(repeat);
        }
    }

    public void clickBack(View view) {
        finish();
    }

    public void clickDelete(View view) {
        // Deletes the record with the current id; the delete view is made visible only when
        // editing.
        HibernationDao.getInstance().deleteById(hibernationId);
        finish();
    }

    public void clickSave(View view) {
        // Both branches save the texts as shown; only the update passes the schedule id and the
        // user's id.
        if (hibernationId <= -1) {
            String name = nameText.getText().toString();
            String startTime = startTimeText.getText().toString();
            String endTime = endTimeText.getText().toString();
            String repeat = RepeatFormatter.joinDigits(weekDays);
            HibernationSchedule info = new HibernationSchedule(deviceId, name, startTime, endTime, repeat);
            HibernationDao.getInstance().insert(info);
        } else {
            String name = nameText.getText().toString();
            String startTime = startTimeText.getText().toString();
            String endTime = endTimeText.getText().toString();
            String repeat = RepeatFormatter.joinDigits(weekDays);
            HibernationSchedule info = new HibernationSchedule(hibernationId, user.id, deviceId, name, startTime, endTime, repeat);
            HibernationDao.getInstance().update(info);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    // Replaces the whole flag array with the one the picker returned.
                    weekDays = data.getIntArrayExtra("week");
                    updateRepeatText();
                }
                break;
            }
            case 2: {
                Logger.error("111111111111111111111");
                if (resultCode == RESULT_OK) {

                    String start = data.getStringExtra("start time");
                    String end = data.getStringExtra("end time");
                    Logger.error("===" + start + "," + end);
                    // Empty results keep the times already shown.
                    if (!TextUtils.isEmpty(start)) {
                        startTimeText.setText(start);
                    }
                    if (!TextUtils.isEmpty(end)) {
                        endTimeText.setText(end);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hibernation_time);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras give -1, so the screen opens for a new schedule.
            hibernationId = intent.getIntExtra("id", -1);
            deviceId = intent.getIntExtra("device_id", -1);
        }

        findViews();
        if (hibernationId != -1) {
            deleteText.setVisibility(View.VISIBLE);
            TextView title = (TextView) findViewById(R.id.activity_add_hibernation_tv_title);
            title.setText(R.string.add_hibernation_title_edit);
            HibernationSchedule info = HibernationDao.getInstance().getById(hibernationId);
            if (info != null) {
                nameText.setText(info.getName());
                startTimeText.setText(info.getStartTime());
                endTimeText.setText(info.getEndTime());
                // getRepeat supplies the weekday array used both for the text and as weekDays.
                repeatText.setText(RepeatFormatter.formatWeekDays(info.getRepeat()));
                weekDays = info.getRepeat();
            }
        } else {
            deleteText.setVisibility(View.GONE);
            nameText.setText(getString(R.string.hibernation_title));
            // Defaults for a new schedule: 22:00 to 07:00 every day, matching the all-ones
            // weekDays.
            startTimeText.setText("22:00");
            endTimeText.setText("07:00");
            repeatText.setText(getString(R.string.add_hibernation_everyday));
        }
        Logger.error("id =" + hibernationId);
        bindClicks();
    }
}
