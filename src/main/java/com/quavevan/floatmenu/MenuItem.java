/*
 * Holds one menu entry: its position, its icon given as a resource id or a Drawable, its size, and
 * its x and y offset from the menu center. The package-private accessors let code in the same
 * package attach the created icon and label views and the show, hide and click animations. Once
 * built, an item therefore carries its own runtime state as well as its creation parameters.
 */
package com.quavevan.floatmenu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;

public class MenuItem {
	private int position;
	//---parameters for creating item---
	private int iconRes;
	private Drawable icon;

	private int offsetX;
	private int offsetY;

	private Animation hideAnimation;
	private Animation showAnimation;
	private Animation clickAnimation;

	private int width;
	private int height;

	private View iconView;
	private View labelView;

	/**
	 * Leaves both offsets at 0 and icon null, so only the resource id describes the icon.
	 */
	public MenuItem(int position, int iconRes, int width, int height) {
		super();
		this.iconRes = iconRes;
		this.position = position;
		this.width = width;
		this.height = height;
	}

	public MenuItem(int position, int iconRes, int offsetX, int offsetY,
			int width, int height) {
		super();
		this.iconRes = iconRes;
		this.position = position;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
	}

	/**
	 * Takes a Drawable instead of a resource id; iconRes stays 0.
	 */
	public MenuItem(int position, Drawable icon, int offsetX, int offsetY,
			int width, int height) {
		super();
		this.icon = icon;
		this.position = position;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
	}

	public int getPosition() {
		return position;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Drawable getIcon() {
		return icon;
	}

	View getIconView() {
		return iconView;
	}

	void setIconView(View iconView) {
		this.iconView = iconView;
	}

	Animation getHideAnimation() {
		return hideAnimation;
	}

	void setHideAnimation(Animation hideAnimation) {
		this.hideAnimation = hideAnimation;
	}

	Animation getShowAnimation() {
		return showAnimation;
	}

	void setShowAnimation(Animation showAnimation) {
		this.showAnimation = showAnimation;
	}

	Animation getClickAnimation() {
		return clickAnimation;
	}

	void setClickAnimation(Animation clickAnimation) {
		this.clickAnimation = clickAnimation;
	}

	int getOffsetX() {
		return offsetX;
	}

	void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	int getOffsetY() {
		return offsetY;
	}

	void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	View getLabelView() {
		return labelView;
	}

	void setLabelView(View labelView) {
		this.labelView = labelView;
	}

}
