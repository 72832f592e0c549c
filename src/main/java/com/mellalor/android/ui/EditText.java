/*
 * Passes each constructor straight to android.widget.EditText and adds no behavior. The
 * constructor taking an AttributeSet is the one XML inflation calls.
 */
package com.mellalor.android.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's EditText, used in layouts and casts; behaves as android.widget.EditText.
 */
public class EditText extends android.widget.EditText {

	public EditText(Context context) {
		super(context);
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
