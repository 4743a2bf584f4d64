/*
 * Lists one tag's marked places from tb_marker, newest first, each as address over time. The tag
 * index from the intent picks the title from DEVICE_NAMES and also filters the query. The rows are
 * copied into maps before the cursor and database close, and the empty view shows when the tag has
 * no rows.
 */
package com.quavevan.ihere;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史记录: the places a tag marked (extra "device", 0-3 = tags A-D), newest first, each with its
 * address and time, from MapActivity's tb_marker rows.
 */
public class HistoryActivity extends Activity {
	private static final int[] DEVICE_NAMES = { R.string.device_a, R.string.device_b, R.string.device_c,
			R.string.device_d };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		// Without the extra, tag A (0) is shown.
		int device = getIntent().getIntExtra("device", 0);
		TextView title = (TextView) findViewById(R.id.history_title);
		title.setText(getString(DEVICE_NAMES[device]) + " " + getString(R.string.history));

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
		// _id is autoincrement, so a descending _id puts the most recent rows first.
		Cursor c = db.rawQuery("select address, time from tb_marker where device = ? order by _id desc",
				new String[] { String.valueOf(device) });
		while (c.moveToNext()) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("address", c.getString(0));
			row.put("time", c.getString(1));
			rows.add(row);
		}
		// The cursor is closed before the database it reads from.
		c.close();
		db.close();

		ListView list = (ListView) findViewById(R.id.history_list);
		list.setEmptyView(findViewById(R.id.history_empty));
		list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "address", "time" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
