package com.talreza.d;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Helpers for calculating the sample size of a bitmap and the target image size for loading.
 */
public class ImageSizing
{
	public static class SizeCalculator 
	{
		/** 
		 * Calculates the sample size as the smaller of the rounded height and width ratios to the requested bitmap size.
		 */
		public static int calculateInSampleSize(BitmapFactory.Options options, 
			int requestedWidth, int requestedHeight)
		{
			int height = options.outHeight;
			int width = options.outWidth;
		    int inSampleSize = 1;
		
		    // Example: 2000x1000 requested as 500x500 gives ratios 2 and 4, so the result is 2,
		    // keeping both sides at or above the request.
		    if(height > requestedHeight || width > requestedWidth)
		    {
		        // Calculate ratios of height and width to requested height and width
		        int heightRatio = Math.round((float)height / (float)requestedHeight);
		        int widthRatio = Math.round((float)width / (float)requestedWidth);
		
		        // Choose the smaller ratio as inSampleSize value.
		        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		    }
		    
		    return inSampleSize;
		}
		
		public static class ViewSize
		{
			public int width, height; }
		
		/**
		 * Gets the target image size based on the size of the view that will contain the image, falling back to requestedWidth and requestedHeight.
		 */
		public static ViewSize getViewSize(ImageView view, int requestedWidth, int requestedHeight)
		{	
			ViewSize result = new ViewSize();
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			int width = view.getWidth();
			
			// Falls back to the layout width when the view is not measured yet; MATCH_PARENT and
			// WRAP_CONTENT are negative and so leave the requested value in place.
			if(width <= 0) width = lp.width;
			if(width > 0) requestedWidth = width;
			
			int height = view.getHeight();
			// Height follows the same fallback as width: view size, then the layout value, then
			// the requested value.
			if(height <= 0) height = lp.height;
			if(height > 0) requestedHeight = height;
			
			result.width = requestedWidth;
			result.height = requestedHeight;
			return result;
		}
	}
}
