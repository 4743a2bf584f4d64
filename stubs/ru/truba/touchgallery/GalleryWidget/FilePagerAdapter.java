// Stand-in for ru.truba.touchgallery.GalleryWidget.FilePagerAdapter (TouchGallery, served by no
// registry here): one page per local image file path, showing the decoded file fitted to the page
// (a path that does not decode, such as "", shows an empty page).
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class FilePagerAdapter extends BasePagerAdapter {

	public FilePagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(BitmapFactory.decodeFile(mResources.get(position)));
		container.addView(imageView);
		return imageView;
	}
}
