/*
 * Sends a comment on a note, or a reply to another user's comment, and returns what was posted to
 * the calling screen. open() starts the activity for a result and passes the note id, plus a user
 * id, comment id and name when replying. init() reads those extras, chooses reply mode and wires
 * up the send and back buttons. Tapping send disables the button, shows a progress dialog and
 * issues an AddCommentRequestModel. handleDataRequestTaskMessage then either returns the result
 * through setCallBack or re-enables the button so the user can retry.
 */
package com.mellalor.android.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseActivity;
import com.mellalor.android.model.AddCommentRequestModel;
import com.mellalor.android.note.model.CommentModelItem;
import com.mellalor.android.note.model.NoteModelItem;
import com.mellalor.android.ui.EditText;
import com.mellalor.android.ui.TextView;
import com.mellalor.android.ui.YWProgressDialog;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;
import com.mellalor.android.yuwei_sdk.base.utils.MobClickEventUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AddCommentActivity extends YuweiBaseActivity {
	private InputMethodManager inputManager;
	private EditText editText;
	private String noteId;
	private TextView finish;
	private ImageView back;
	private ArrayList<NoteModelItem> notes = new ArrayList<NoteModelItem>();
	private String uId;
	private String mId;
	private YWProgressDialog dialog;
	/**
	 * Set only in init, and true only when both the uid and mid extras are non-empty; it picks the
	 * request constructor and is returned to the caller as "istoother".
	 */
	boolean isToOther = false;
	/**
	 * Filled from the edit box only after a successful response, right before setCallBack copies
	 * it into the result intent.
	 */
	private String returnText;
	private String uname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void handleDataRequestTaskMessage(int status, DataRequestTask task) {
		// Only comment requests are handled here. Statuses other than success and fail fall to the
		// default branch, which leaves the dialog showing and the send button disabled.
		if (task.getModel() instanceof AddCommentRequestModel) {
			switch (status) {
			case DataRequestTask.STATUS_SUCCESS:
				AddCommentRequestModel model = (AddCommentRequestModel) task.getModel();

				try {
					model.parseJson(new String(task.getResponse(), "UTF-8"), task);
					// The parsed list must hold at least one item; an empty list throws, and the catch
					// below reports the failure as status 3 does.
					CommentModelItem modelItem = (CommentModelItem) model.getModelItemList().get(0);

					// A blank id is not treated as success: it is reported as a failure, no result is
					// set and the activity does not finish.
					if (!TextUtils.isEmpty(modelItem.getId())) {
						Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
						returnText = editText.getText().toString();
						setCallBack();
					} else {
						Toast.makeText(AddCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
						finish.setClickable(true);
						dialog.dismiss();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AddCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
					finish.setClickable(true);
					dialog.dismiss();
				}
				break;

			case DataRequestTask.STATUS_FAIL:
				Toast.makeText(AddCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
				finish.setClickable(true);
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Plain comment: no uid or mid extras are passed, so init leaves isToOther false and shows the
	 * note-comment hint.
	 */
	public static void open(Activity context, int requestCode, String noteId) {
		Intent intent = new Intent(context, AddCommentActivity.class);
		intent.putExtra("noteid", noteId);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Reply mode needs both uid and id to be non-empty; uname is used only in the hint and the
	 * returned result, not in the request.
	 */
	public static void open(Activity context, int requestCode, String noteId, String uid, String id, String uname) {
		Intent intent = new Intent(context, AddCommentActivity.class);
		intent.putExtra("noteid", noteId);
		intent.putExtra("uid", uid);
		intent.putExtra("mid", id);
		intent.putExtra("uname", uname);
		context.startActivityForResult(intent, requestCode);
	}

	public void init() {
		setContentView(R.layout.add_word_activity);
		editText = (EditText) findViewById(R.id.addWordText);

		inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		noteId = getIntent().getStringExtra("noteid");
		uId = getIntent().getStringExtra("uid");
		dialog = new YWProgressDialog(this);

		mId = getIntent().getStringExtra("mid");
		uname = getIntent().getStringExtra("uname");

		// Replying to another user's comment when both user and comment ids are given
		if (TextUtils.isEmpty(uId) || TextUtils.isEmpty(mId)) {
			editText.setHint("评论一下这篇食记吧！");
		} else {
			isToOther = true;
			editText.setHint("回复" + uname + " : ");
		}

		// The soft keyboard follows focus: it is shown when the edit box gains focus and hidden
		// when it loses it.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					showIMM(editText);
				else
					hideIMM(editText);
			}
		});

		finish = (TextView) findViewById(R.id.noteFinish);
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("yw_id", noteId);
				// The analytics event is logged on every tap, even when the text is empty and
				// nothing is sent.
				MobClickEventUtils.addEvent(AddCommentActivity.this, "nca_cose", map);

				if (!TextUtils.isEmpty(editText.getText())) {

					dialog.show("正在发送评论");
					// The button stays disabled until a response arrives, which blocks duplicate
					// submissions; every failure path re-enables it.
					finish.setClickable(false);
					if (isToOther) {
						request(new AddCommentRequestModel(noteId, uId, mId, editText.getText().toString()));
					} else {
						request(new AddCommentRequestModel(noteId, editText.getText().toString()));
					}

				} else {
					Toast.makeText(AddCommentActivity.this, "请输入文字", Toast.LENGTH_SHORT).show();
				}
			}
		});

		back = (ImageView) findViewById(R.id.note_back_button);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * RESULT_OK is set only here. Leaving through the back button calls finish() without
	 * setResult, so the caller receives Android's default cancelled result. "uname" is added only
	 * when non-empty, so the caller must handle a missing extra.
	 */
	private void setCallBack() {
		dialog.dismiss();
		Intent intent = new Intent();
		intent.putExtra("text", returnText);
		intent.putExtra("istoother", isToOther);
		if (!TextUtils.isEmpty(uname))
			intent.putExtra("uname", uname);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void showIMM(EditText editText) {
		inputManager.showSoftInput(editText, 0);
	}

	private void hideIMM(EditText editText) {
		// Hides the keyboard through the window token of the edit box, since
		// hideSoftInputFromWindow works on a window token rather than on a view.
		inputManager.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
	}
}
