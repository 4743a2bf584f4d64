/*
 * Checks under Robolectric that the help screen shows the help_text string in its text view, and
 * that clicking the first child of the layout's root finishes the activity.
 */
package com.talreza.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.quavevan.ihere.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void showsHelpTextAndBackCloses() {
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		TextView text = activity.findViewById(R.id.activity_help_text);
		assertEquals(activity.getString(R.string.help_text), text.getText().toString());

		// The content frame's first child is the inflated layout root, and its first child is the
		// view whose click should close the screen.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
	}
}
