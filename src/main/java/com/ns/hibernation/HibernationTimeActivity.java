/*
 * Toggles time-based hibernation on or off for one device and lists that device's stored
 * hibernation schedules. onCreate reads the device id, sets the switch from the stored
 * AlarmSetting and wires each list row to open its schedule in AddHibernationTimeActivity.
 * onResume reloads the schedules from HibernationDao, so changes made on other screens show up.
 * The switch only flips the in-memory flag and its image. The flag reaches the database through
 * saveSettings, which both back paths call and which updates the existing setting or inserts a new
 * one.
 */
package com.ns.hibernation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavevan.ihere.R;
import com.talreza.dao.HibernationDao;
import com.talreza.dao.HibernationSettingDao;
import com.talreza.model.AlarmSetting;
import com.talreza.model.HibernationSchedule;
import com.talreza.generalutil.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HibernationTimeActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	
	private View switchLayout;
	private View addLayout;
	
	private ImageView switchImage;
	
	/**
	 * In-memory switch state; only saveSettings writes it out.
	 */
	private boolean enabled = false;
	
	private int deviceId = 0;
	
	/**
	 * Static and shared by every instance of this screen. The adapter holds this same reference,
	 * so onResume clears and refills it in place.
	 */
	private static ArrayList<HibernationSchedule> times = new ArrayList<HibernationSchedule>();
	private HibernationTimeAdapter adapter;
	
	public static void start(Context context, int deviceId) {
		context.startActivity(new Intent(context, HibernationTimeActivity.class)
		.putExtra("device id", deviceId));
	}
	
	private void bindListeners() {
		switchLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
	}
	
	private void initViews() {
		listView = (ListView) findViewById(R.id.activity_hibernation_time_list);
		switchLayout = findViewById(R.id.activity_hibernation_time_layout_switch);
		addLayout = findViewById(R.id.activity_hibernation_time_layout_add);
		
		switchImage = (ImageView) findViewById(R.id.activity_hibernation_time_img_switch);
		if (enabled)
			switchImage.setImageResource(R.drawable.ic_btn_on);
		else
			switchImage.setImageResource(R.drawable.ic_btn_off); 
	}
	
	/**
	 * Converts the flag to its stored form: enabled gives 1, disabled gives 0.
	 */
	private void saveSettings() {
		int startHour;
		if (enabled)
			startHour = 1;
		else
			startHour = 0;
		
		AlarmSetting item = HibernationSettingDao.getInstance().queryByUserAndDevice(user.id, deviceId);
		if (item != null) {
			// Only timeEnabled changes; the other fields of the stored row keep their values.
			item.setTimeEnabled(startHour);
			
			HibernationSettingDao.getInstance().update(item);
		} else {
			// The new row is built from the device id, the 1/0 flag and 0, using the
			// three-argument constructor.
			item = new AlarmSetting(deviceId, startHour, 0);
			
			HibernationSettingDao.getInstance().insert(item);
		}
	}
	
	// Button click events
	
	public void clickBack(View v) {
		saveSettings();
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		saveSettings();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_hibernation_time_layout_switch:
			// Sets the image for the opposite of the current state before flipping the flag, so
			// the image and the flag stay in step.
			if (enabled)
				switchImage.setImageResource(R.drawable.ic_btn_off);
			else
				switchImage.setImageResource(R.drawable.ic_btn_on);
			
			enabled = !enabled;
			
			break;

		case R.id.activity_hibernation_time_layout_add:
			// Passes -1 as the id, whereas tapping a row passes that schedule's own id.
			AddHibernationTimeActivity.start(this, -1, deviceId);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hibernation_time);
		
		Intent intent = getIntent();
		if (intent != null)
			deviceId = intent.getIntExtra("device id", 0);
		
		AlarmSetting item = HibernationSettingDao.getInstance().
				queryByUserAndDevice(user.id, deviceId);
		// Only a stored timeEnabled of exactly 1 counts as enabled.
		if (item != null && item.getTimeEnabled() == 1)
			enabled = true;
		
		// initViews reads enabled to pick the switch image, so the stored setting must be loaded
		// first.
		initViews();
		bindListeners();
		
		adapter = new HibernationTimeAdapter(this, R.layout.listitem_hibernation_time, times);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				HibernationSchedule item = times.get(position);
				if (item != null) {
					int itemId = item.getId();
					AddHibernationTimeActivity.start(HibernationTimeActivity.this, itemId, deviceId);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		times.clear();
		
		ArrayList<HibernationSchedule> list = HibernationDao.getInstance().getByUserAndDevice(user.id, deviceId);
		if (list != null)
			times.addAll(list);
		
		adapter.notifyDataSetChanged();
	}
	
	static class HibernationTimeAdapter extends ArrayAdapter<HibernationSchedule> {
		private int layoutRes;
		
		static class HibernationTimeViewHolder {
			private TextView nameView;
			private TextView timeView;
			private TextView repeatView;
		}
		
		public HibernationTimeAdapter(Context context, int layoutRes,
				List<HibernationSchedule> objects) {
			super(context, layoutRes, objects);
			this.layoutRes = layoutRes;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HibernationSchedule item = getItem(position);
			HibernationTimeViewHolder holder;
			
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(layoutRes,
						parent, false);
				
				holder = new HibernationTimeViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.listitem_hibernation_tv_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.listitem_hibernation_tv_show_time);
				holder.repeatView = (TextView) convertView.findViewById(R.id.listitem_hibernation_tv_repeat);
				convertView.setTag(holder);
			} else {
				holder = (HibernationTimeViewHolder) convertView.getTag();
			}
			
			holder.nameView.setText(item.getName());
			// Joins start and end with a dash; for example, "22:00" and "07:00" give "22:00 -
			// 07:00".
			holder.timeView.setText(item.getStartTime() + " - " + item.getEndTime());
			holder.repeatView.setText(RepeatFormatter.formatWeekDays(item.getRepeat()));
			
			return convertView;
		}
	}
}
