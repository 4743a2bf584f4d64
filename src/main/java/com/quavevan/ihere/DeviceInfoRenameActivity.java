/*
 * Edits a device name and returns it under name with RESULT_OK on either back path; an empty
 * result makes DeviceInfoActivity keep the old name.
 */
package com.quavevan.ihere;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talreza.generalutil.BaseActivity;

public class DeviceInfoRenameActivity extends BaseActivity {

	private EditText nameEdit;

	public void clickBack(View view) {
		Intent reIntent = new Intent();
		reIntent.putExtra("name", nameEdit.getText().toString());
		setResult(RESULT_OK, reIntent);
		finish();
	}

	public void clickDeleteText(View view) {
		nameEdit.setText("");
	}

	@Override
	public void onBackPressed() {
		clickBack(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info_rename);
		nameEdit = (EditText) findViewById(R.id.etName);

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		// A null or empty name leaves the field as the layout sets it.
		if (name != null && !name.equals("")) {
			nameEdit.setText(name);
		}
	}
}
