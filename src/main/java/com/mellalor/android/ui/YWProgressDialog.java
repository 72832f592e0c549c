/*
 * Builds its layout in code: a centred row with a spinner and a message text, padded by 16 dp
 * converted to pixels.
 */
package com.mellalor.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A small modal dialog with a spinner and a message; show(msg) shows it or updates the message.
 */
public class YWProgressDialog extends Dialog {

	private android.widget.TextView mMessage;

	public YWProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp times the density, for example 32 px at density 2; the cast truncates.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		mMessage = new android.widget.TextView(context);
		mMessage.setPadding(pad, 0, 0, 0);
		layout.addView(mMessage);
		setContentView(layout);
	}

	public void show(String msg) {
		mMessage.setText(msg);
		// Calling show(msg) while the dialog is already showing only swaps the text.
		if (!isShowing())
			show();
	}
}
