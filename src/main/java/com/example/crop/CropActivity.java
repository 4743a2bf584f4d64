package com.example.crop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavevan.ihere.R;
import com.welnolin.util.BitmapUtil;
import com.yj.myclip.ShowImageView;

import java.io.File;

/**
 * Shows the image of the "path" extra under the CircleClipView ring; the user pans and zooms it,
 * and OK saves the round crop as a PNG and returns RESULT_OK with its path in "bitmap".
 */
public class CropActivity extends Activity {

	private ShowImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		imageView = (ShowImageView) findViewById(R.id.activity_crop_image);
		imageView.setImageBitmap(getIntent().getStringExtra("path"));
	}

	public void clickCancel(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void clickOk(View view) {
		String path = new File(getCacheDir(), "crop.png").getAbsolutePath();
		// The file name is fixed, so each crop replaces the previous crop.png. If saving fails no
		// result is set, and the caller gets RESULT_CANCELED with no "bitmap" extra.
		if (BitmapUtil.getInstance().saveBitmap(imageView.getCircleBitmap(), path, true)) {
			setResult(RESULT_OK, new Intent().putExtra("bitmap", path));
		}
		// The activity finishes whether or not the save succeeded.
		finish();
	}
}
