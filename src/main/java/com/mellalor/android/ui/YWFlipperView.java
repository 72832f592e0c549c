/*
 * Rebuilds the flipper's pages from a list of ads, one image per ad. Each call stops any rotation
 * and drops the old pages before adding the new ones. onResume, pause and stop let the host start
 * and stop rotation along with its own lifecycle.
 */
package com.mellalor.android.ui;

import java.util.ArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.mellalor.android.model.Item.ADModelItem;
import com.mellalor.android.utils.UrlConnect;
import com.mellalor.android.yuwei_sdk.base.widget.WebImageView;

/**
 * Flips through the images of a list of ads; tapping one opens its link.
 */
public class YWFlipperView extends ViewFlipper {

	public YWFlipperView(Context context) {
		super(context);
	}

	public YWFlipperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each page's click handler opens that ad's own URL, captured per item.
	 */
	public void updata(ArrayList<ADModelItem> items) {
		stopFlipping();
		removeAllViews();
		for (final ADModelItem item : items) {
			WebImageView image = new WebImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageUrl(item.getImg());
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UrlConnect.parseUrl(getContext(), item.getUrl());
				}
			});
			addView(image);
		}
		onResume();
	}

	public void onResume() {
		// A single page has nothing to flip to, so rotation starts only when there are at least
		// two children.
		if (getChildCount() > 1)
			startFlipping();
	}

	public void pause() {
		stopFlipping();
	}

	public void stop() {
		stopFlipping();
	}
}
