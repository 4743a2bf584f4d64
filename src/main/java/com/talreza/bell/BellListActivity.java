package com.talreza.bell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavevan.ihere.R;
import com.talreza.generalutil.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bells shipped in res/raw. Tapping one returns RESULT_OK with its "name" and its
 * "path" (an android.resource uri that BellPlayer plays).
 */
public class BellListActivity extends BaseActivity {

	private final List<String> bellNames = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bell_list);

		// Class.getFields returns fields in no fixed order, so the list order is not sorted.
		for (Field field : R.raw.class.getFields()) {
			bellNames.add(field.getName());
		}
		ListView listView = findViewById(R.id.activity_bell_list_lv);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, bellNames));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = bellNames.get(position);
				Intent reIntent = new Intent();
				reIntent.putExtra("name", name);
				// Uses the resource name, not its id, in the uri.
				reIntent.putExtra("path", "android.resource://" + getPackageName() + "/raw/" + name);
				setResult(RESULT_OK, reIntent);
				finish();
			}
		});
	}
}
