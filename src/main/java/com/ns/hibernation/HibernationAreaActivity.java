/*
 * Lets the user pick one of three reminder modes for a device and lists the hibernation areas
 * stored for it. onCreate reads the device id from the intent and loads the stored AlarmSetting to
 * preselect the mode. It then builds the views, whose label and area-section visibility depend on
 * that mode. onResume refills the area list from HibernationAreaDao each time the screen comes
 * back. Picking a mode in the dialog only changes the field and the views; saveSettings writes it
 * to the database and to MyApplication.reminderMode when the user leaves through clickBack or the
 * system back.
 */
package com.ns.hibernation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavevan.ihere.MyApplication;
import com.quavevan.ihere.R;
import com.talreza.dao.HibernationAreaDao;
import com.talreza.dao.HibernationSettingDao;
import com.talreza.model.AlarmSetting;
import com.talreza.model.DeviceInfo;
import com.talreza.generalutil.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HibernationAreaActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	
	private View switchLayout;
	private View addLayout;
	
	private TextView toggleText;
	private View areaLayout;
	
	/**
	 * Labels indexed by mode value; filled in onCreate before initViews reads them.
	 */
	private String[] modeNames;
	
	private int deviceId = 0;
	/**
	 * Stays 0 when no stored setting exists for this user and device.
	 */
	private int mode;
	
	/**
	 * Static, so one list backs every instance of this screen. The adapter holds this same
	 * reference, so the list is cleared and refilled in place rather than replaced.
	 */
	private static ArrayList<DeviceInfo> areas = new ArrayList<DeviceInfo>();
	private HibernationAreaAdapter adapter;
	
	/**
	 * The key "device id" matches what onCreate reads; a missing extra yields device 0.
	 */
	public static void start(Context context, int deviceId) {
		context.startActivity(new Intent(context, HibernationAreaActivity.class)
		.putExtra("device id", deviceId));
	}
	
	private void bindListeners() {
		switchLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
	}
	
	private void initViews() {
		listView = (ListView) findViewById(R.id.activity_hibernation_area_list);
		switchLayout = findViewById(R.id.activity_hibernation_area_layout_switch);
		addLayout = findViewById(R.id.activity_hibernation_area_layout_add);
		
		toggleText = (TextView) findViewById(R.id.activity_hibernation_area_tv_toggle);
		areaLayout = findViewById(R.id.activity_hibernation_area_layout_area);
		
		// Only mode 2 shows the area section. Any other value outside 0 to 2 leaves both the
		// visibility and the label as the layout defines them.
		switch (mode) {
		case 0:
		case 1:
			areaLayout.setVisibility(View.GONE);
			toggleText.setText(modeNames[mode]);
			break;
		case 2:
			areaLayout.setVisibility(View.VISIBLE);
			toggleText.setText(modeNames[mode]);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stores the mode in areaMode and a flag in areaEnabled: 1 when mode is 2, otherwise
	 * 0. An existing row for this user and device is updated; if there is none, a new row is
	 * inserted.
	 */
	private void saveSettings() {
		AlarmSetting item = HibernationSettingDao.getInstance().queryByUserAndDevice(user.id, deviceId);
		if (item != null) {
			item.setAreaMode(mode);
			if (mode == 2) {
				item.setAreaEnabled(1);
			} else {
				item.setAreaEnabled(0);
			}
			
			HibernationSettingDao.getInstance().update(item);
		} else {
			item = new AlarmSetting(deviceId, mode);
			item.setUserId(user.id);
			if (mode == 2) {
				item.setAreaEnabled(1);
			} else {
				item.setAreaEnabled(0);
			}
			
			HibernationSettingDao.getInstance().insert(item);
		}
		
		MyApplication.reminderMode = mode;
	}
	
	// Button click events
	
	public void clickBack(View v) {
		saveSettings();
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Saves before the activity finishes, so the chosen mode is stored whichever back path is
		// used.
		saveSettings();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_hibernation_area_layout_switch:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog row index becomes the mode value, so the order of modeNames must match
			// the mode numbering 0, 1, 2.
			builder.setItems(modeNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
					case 1:
						areaLayout.setVisibility(View.GONE);
						break;
					case 2:
						areaLayout.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					
					mode = which;
					toggleText.setText(modeNames[which]);
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();
			break;

		case R.id.activity_hibernation_area_layout_add:
			// Passes -1 as the area id, the same value ShowHibernationAreaActivity treats as no
			// area.
			AddHibernationAreaActivity.start(this, -1, deviceId);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hibernation_area);
		
		// This order fixes the mode numbers: index 0 is no, 1 is yes, 2 is area.
		modeNames = new String[] { getString(R.string.remind_mode_no), 
				getString(R.string.remind_mode_yes),
				getString(R.string.remind_mode_area) };
		
		Intent intent = getIntent();
		if (intent != null)
			deviceId = intent.getIntExtra("device id", 0);
		
		// Must run before initViews, which reads mode to set the label and the area visibility.
		AlarmSetting item = HibernationSettingDao.getInstance().queryByUserAndDevice(
				user.id, deviceId);
		if (item != null) {
			mode = item.getAreaMode();
			MyApplication.reminderMode = mode;
		}
		
		initViews();
		bindListeners();
		
		adapter = new HibernationAreaAdapter(this, R.layout.listitem_hibernation_area, areas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes the shared static list, which is the list the adapter
				// displays.
				DeviceInfo item = areas.get(position);
				if (item != null) {
					int areaId = item.getId();
					ShowHibernationAreaActivity.start(HibernationAreaActivity.this, areaId, deviceId);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so areas added or edited on other screens appear. When the
		// query returns null the list stays empty.
		areas.clear();
		
		ArrayList<DeviceInfo> list = HibernationAreaDao.getInstance().queryByUserAndDevice(
				user.id, deviceId);
		if (list != null) {
			areas.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows each area's name and its location info.
	 */
	static class HibernationAreaAdapter extends ArrayAdapter<DeviceInfo> {
		private int layoutRes;
		
		static class HibernationAreaViewHolder {
			private TextView nameView;
			private TextView locationView;
		}
		
		public HibernationAreaAdapter(Context context, int layoutRes,
				List<DeviceInfo> objects) {
			super(context, layoutRes, objects);
			this.layoutRes = layoutRes;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A view is inflated only when convertView is null, and the holder
			// stored as its tag avoids repeating the findViewById lookups.
			DeviceInfo item = getItem(position);
			HibernationAreaViewHolder holder;
			
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(layoutRes,
						parent, false);
				
				holder = new HibernationAreaViewHolder();
				holder.nameView = (TextView) convertView.
						findViewById(R.id.listitem_hibernation_area_name);
				holder.locationView = (TextView) convertView.
						findViewById(R.id.listitem_hibernation_area_location_info);
				convertView.setTag(holder);
			} else {
				holder = (HibernationAreaViewHolder) convertView.getTag();
			}
			
			holder.nameView.setText(item.getName());
			holder.locationView.setText(item.getLocationInfo());
			
			return convertView;
		}
	}
	
}
