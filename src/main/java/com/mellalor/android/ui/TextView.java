/*
 * Passes each constructor straight to android.widget.TextView and adds no behavior. The
 * constructor taking an AttributeSet is the one XML inflation calls.
 */
package com.mellalor.android.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's TextView, used in layouts and casts; behaves as android.widget.TextView.
 */
public class TextView extends android.widget.TextView {

	public TextView(Context context) {
		super(context);
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
