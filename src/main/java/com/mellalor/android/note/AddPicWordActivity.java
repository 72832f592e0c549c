/*
 * Shows one picture from a file path with an editable caption and returns both to the caller. open
 * starts it for a result with the path and, optionally, an existing caption. init loads the image,
 * rotated by its stored orientation degree, and pre-fills the text. The finish button sends the
 * caption as "text" and the path as "path" with RESULT_OK, while back closes with no result set.
 */
package com.mellalor.android.note;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseActivity;
import com.mellalor.android.note.model.NoteModelItem;
import com.mellalor.android.ui.EditText;
import com.mellalor.android.ui.TextView;
import com.mellalor.android.yuwei_sdk.base.utils.ImageUtils;
import com.mellalor.android.yuwei_sdk.base.widget.WebImageView;

import java.util.ArrayList;

public class AddPicWordActivity extends YuweiBaseActivity {
	private WebImageView imageView;
	private EditText editText;
	private ImageView back;
	private TextView finish;
	/**
	 * words holds the incoming caption. The edited text is sent back through returnText.
	 */
	String path, words;
	private String returnText;
	private ArrayList<NoteModelItem> notes = new ArrayList<NoteModelItem>();
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public static void open(Activity context, int requestCode, String path) {
		Intent intent = new Intent(context, AddPicWordActivity.class);
		intent.putExtra("path", path);
		context.startActivityForResult(intent, requestCode);
	}

	public static void open(Activity context, int requestCode, String path,
			String words) {
		Intent intent = new Intent(context, AddPicWordActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("word", words);
		context.startActivityForResult(intent, requestCode);

	}

	public void init() {
		setContentView(R.layout.add_pic_word_layout);

		editText = (EditText) findViewById(R.id.addWordText);
		finish = (TextView) findViewById(R.id.noteFinish);

		path = getIntent().getStringExtra("path");
		words = getIntent().getStringExtra("word");
		// Moves the cursor to the end of a pre-filled caption, so typing appends to it.
		if (!TextUtils.isEmpty(words)) {
			editText.setText(words);
			Editable ea = editText.getText();
			editText.setSelection(ea.length());
		}
		imageView = (WebImageView) findViewById(R.id.addPicImage);
		// Decodes a sampled bitmap sized against 640 by 640. When that yields null, the path goes
		// to the web image loader instead.
		Bitmap bmp = ImageUtils.decodeSampledBitmap565FromFile(path, 640, 640,
				true);
		if (bmp != null) {
			{
				int rotate = ImageUtils.readPictureDegree(path);
				// Only a positive degree triggers rotation, so a photo stored upright (0) is shown
				// as decoded.
				if (rotate > 0) {
					bmp = ImageUtils.rotate(bmp, rotate, true);
				}
			}
			imageView.setImageBitmap(bmp);
		} else
			imageView.setImageUrl(path);

		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				returnText = editText.getText().toString();
				setCallBack();
			}
		});
		back = (ImageView) findViewById(R.id.note_back_button);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AddPicWordActivity.this.finish();
			}
		});
	}

	private void setCallBack() {
		Intent intent = new Intent();
		intent.putExtra("text", returnText);
		// Returns the path unchanged alongside the caption.
		intent.putExtra("path", path);
		setResult(RESULT_OK, intent);
		finish();
	}
}
