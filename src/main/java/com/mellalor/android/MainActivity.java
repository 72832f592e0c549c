/*
 * Hosts two tab fragments in one content view and routes results and back presses to whichever one
 * is shown. onCreate wires the two bottom tabs to show() and starts on the home tab. show() swaps
 * the fragment only when it differs from mCurrent, so mCurrent always names the fragment in the
 * container. Results with request code 2 become a new note draft; all other results, and every
 * back press, go to mCurrent first. Both tab instances release their resources when the activity
 * is destroyed.
 */
package com.mellalor.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mellalor.android.activity.YuweiBaseFragment;
import com.mellalor.android.main.LocalFragment;
import com.mellalor.android.main.NoteListFragment;
import com.mellalor.android.note.NoteEditActivity;
import com.mellalor.android.note.model.NoteModelItem;

import java.util.ArrayList;

/**
 * The launcher: the home tab and the notes tab. A back press goes to the shown tab first.
 */
public class MainActivity extends Activity {

	/**
	 * The tab last passed to show(); it is null only until onCreate shows the home tab.
	 */
	private YuweiBaseFragment mCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.bottom_tab_home_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(LocalFragment.getInstance());
			}
		});
		findViewById(R.id.bottom_tab_note_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(NoteListFragment.getInstance());
			}
		});
		show(LocalFragment.getInstance());
	}

	/**
	 * The comparison is by identity: if getInstance() hands back the shown object again, tapping
	 * the current tab starts no transaction.
	 */
	private void show(YuweiBaseFragment fragment) {
		if (fragment != mCurrent) {
			mCurrent = fragment;
			getFragmentManager().beginTransaction().replace(R.id.mainActivityContentView, fragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2: the photos chosen for a new note from the notes tab's 添加笔记.
		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			ArrayList<NoteModelItem> notes = new ArrayList<NoteModelItem>();
			// Each chosen path becomes one "img" item, kept in the order the picker returned them.
			for (String path : data.getStringArrayExtra("select")) {
				notes.add(new NoteModelItem("img", path, null));
			}
			NoteEditActivity.open(this, null, notes);
		} else if (mCurrent != null) {
			((Fragment) mCurrent).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (mCurrent == null || !mCurrent.onBackPress()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		LocalFragment.getInstance().releaseResource();
		NoteListFragment.getInstance().releaseResource();
		super.onDestroy();
	}
}
