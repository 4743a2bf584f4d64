// Stand-in for ru.truba.touchgallery.GalleryWidget.GalleryViewPager (TouchGallery, served by no
// registry here): the support-v4 ViewPager that pages through a gallery adapter. The real one
// also hands pinch-zoom touches to the image shown; these pages don't zoom.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
