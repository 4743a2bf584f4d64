/*
 * Holds the look of one swipe-menu button; SwipeMenuListView reads it when it builds the row's
 * menu, and the item draws nothing itself. Unset fields keep their defaults: no background, icon
 * or title, title size 0 (the TextView keeps its default size), colour 0 (transparent text), width
 * 0 and zero padding.
 */
package com.welnolin.customview.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a {@link SwipeMenu}: a background, an optional icon and an optional title.
 */
public class SwipeMenuItem {

    private Context context;
    private Drawable background;
    private Drawable icon;
    private String title;
    private int titleSize;
    private int titleColor;
    private int width;
    private int[] padding = new int[4];

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setIcon(int resId) {
        // Looked up right away through the resources of the constructor's context.
        this.icon = context.getResources().getDrawable(resId);
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @param titleSize text size in sp
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /**
     * @param width width in pixels
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // The order is left, top, right, bottom; the list view applies these in pixels to the
        // button's layout.
        padding = new int[]{left, top, right, bottom};
    }

    public int[] getPadding() {
        return padding;
    }
}
