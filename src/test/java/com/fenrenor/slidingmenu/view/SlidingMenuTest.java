/*
 * Checks with Robolectric that SlidingMenu measures its first panel as the screen width minus the
 * menuMargin attribute. That difference is how much of the content stays visible while the menu is
 * open.
 */
package com.fenrenor.slidingmenu.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quavevan.ihere.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sliding menu: menu and content side by side in a horizontal scroller. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	@Test
	public void openMenuLeavesItsMarginOfTheContentShowing() {
		Context context = RuntimeEnvironment.getApplication();
		SlidingMenu menu = new SlidingMenu(context,
				Robolectric.buildAttributeSet().addAttribute(R.attr.menuMargin, "40dp").build());
		LinearLayout row = new LinearLayout(context);
		// Both panels start with zero width, so any width seen after measuring comes from
		// SlidingMenu's own sizing rather than from these layout params.
		row.addView(new FrameLayout(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
		row.addView(new FrameLayout(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
		menu.addView(row);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// The width is exact and equals the display width, which matches how the menu would be
		// measured full-screen.
		menu.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		// The margin is converted with the display density the attribute uses. For example, at
		// density 1 on a 320 px wide screen the expected panel width is 280.
		int margin = Math.round(40 * context.getResources().getDisplayMetrics().density);
		assertEquals(width - margin, row.getChildAt(0).getMeasuredWidth());
	}
}
