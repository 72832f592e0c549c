/*
 * Collects one piece of text from the user and returns it to the calling activity as a result.
 * Callers start it through one of the two open methods; the second one pre-fills the box with
 * existing text and an index, so the result is flagged as an edit. init wires the views, and the
 * finish button checks for non-empty input. setCallBack then packs the text, the edit flag and the
 * index into the result Intent before closing.
 */
package com.mellalor.android.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseActivity;
import com.mellalor.android.note.model.NoteModelItem;
import com.mellalor.android.ui.EditText;
import com.mellalor.android.ui.TextView;

import java.util.ArrayList;

public class AddWordActivity extends YuweiBaseActivity {
	
	private EditText editText;
	private ArrayList<NoteModelItem> notes = new ArrayList<NoteModelItem>();
	private InputMethodManager inputManager;
	private TextView finish;
	private String returnText;
	private int index = 0;
	private String words;
	private ImageView back;
	/**
	 * Set in init only when non-empty text arrived in the Intent, and sent back as the isedit
	 * extra.
	 */
	boolean isEdit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public static void open(Activity context,int requestCode){
		Intent intent = new Intent(context, AddWordActivity.class);
		context.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Edit mode: for example open(a, code, "abc", 3) pre-fills "abc" with the cursor after the
	 * third character, and the result carries the text, isedit=true and index 3.
	 */
	public static void open(Activity context,int requestCode,String words,int index){
		Intent intent = new Intent(context,AddWordActivity.class);
		intent.putExtra("word", words);
		intent.putExtra("index", index);
		context.startActivityForResult(intent, requestCode);
	}

	
	public void init(){
		setContentView(R.layout.add_word_activity);
		this.editText = (EditText)findViewById(R.id.addWordText);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		this.words = getIntent().getStringExtra("word");
		// Stays -1 when the activity was opened through the open method without extras, and
		// setCallBack then leaves the index extra out of the result.
		this.index = getIntent().getIntExtra("index", -1);
		if(!TextUtils.isEmpty(words)){
			editText.setText(words);
			Editable ea = editText.getText();
			// Moves the cursor to the end of the pre-filled text instead of the start.
			editText.setSelection(ea.length());
			isEdit = true;
		}
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					showIMM(editText);
				}else{
					hideIMM(editText);
				}
			}
		});
		finish = (TextView)findViewById(R.id.noteFinish);
		finish.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Empty input only shows a prompt and keeps the activity open, so RESULT_OK is
				// produced only for non-empty text.
				if(!TextUtils.isEmpty(editText.getText())){
					returnText = editText.getText().toString();
					setCallBack();
				}else{
					Toast.makeText(AddWordActivity.this, "请输入文字", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		back = (ImageView)findViewById(R.id.note_back_button);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with the default cancelled result
				// and no text.
				finish();
			}
			
		});
	}
	
	private void setCallBack(){
		Intent intent = new Intent();
		intent.putExtra("text", returnText);
		intent.putExtra("isedit", isEdit);
		if (index != -1) {
			intent.putExtra("index", index);
		}
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	
	private void showIMM(EditText editText){
		inputManager.showSoftInput(editText, 0);
		
	}
	
	private void hideIMM(EditText editText){
		inputManager.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
	}
}
