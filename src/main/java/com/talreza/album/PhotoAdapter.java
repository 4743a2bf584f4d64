/*
 * Builds grid cells for a list of image files: each cell is an inflated ImageView with its height
 * set to itemSize, a placeholder background and its position as tag. Thumbnails load, square at
 * itemSize, only while loadImages is true; otherwise the cells stay on the placeholder until the
 * visible ones are found by their tag once scrolling stops.
 */
package com.talreza.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quavevan.ihere.R;
import com.talreza.d.BitmapLoader;

import java.io.File;
import java.util.List;

/**
 * 相册缩略图适配器：每个格子是一个 ImageView，用位置作 Tag，缩略图由 BitmapLoader 加载
 */
public class PhotoAdapter extends ArrayAdapter<File> {
    private int layoutResId;
    private int itemSize;
    private boolean loadImages = false;
    private BitmapLoader imageLoader;

    public PhotoAdapter(Context context, int resource, List<File> objects) {
        super(context, resource, objects);
        layoutResId = resource;
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        imageLoader = BitmapLoader.getInstance();
    }

    /**
     * 设置格子的宽高（列宽）
     */
    public void setItemSize(int size) {
        // An unchanged size skips the redraw; a new one re-runs getView for the visible cells with
        // the new height.
        if (size == itemSize) {
            return;
        }
        itemSize = size;
        notifyDataSetChanged();
    }

    /**
     * 为 true 时 getView 就加载缩略图，否则只等滚动停止后再加载
     */
    public void setLoadImages(boolean load) {
        loadImages = load;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView photo;
        // Reuses a recycled cell when the list offers one.
        if (convertView == null) {
            photo = (ImageView) LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        } else {
            photo = (ImageView) convertView;
        }
        // Only the height is set here; a recycled cell keeps it when the size has not changed.
        if (photo.getLayoutParams().height != itemSize) {
            photo.getLayoutParams().height = itemSize;
        }
        // Reset on every bind so a recycled cell starts from the placeholder.
        photo.setBackgroundResource(R.drawable.photo_placeholder);
        // 滚动停止时按位置查找可见的格子
        photo.setTag(position);
        if (loadImages) {
            // Loads a thumbnail of itemSize by itemSize pixels for this file.
            imageLoader.display(getItem(position).getAbsolutePath(), photo, itemSize, itemSize);
        }
        return photo;
    }
}
