/*
 * Shows a user's notes, either from a list passed in the Intent or by requesting them from the
 * server with the type and uid. onCreate reads the extras, builds the view, and then either
 * displays the passed list or starts a request. handleDataRequestTaskMessage parses each
 * successful response, replaces the list and redraws the NoteListView.
 */
package com.mellalor.android.note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseActivity;
import com.mellalor.android.common.Common;
import com.mellalor.android.model.NoteListRequestModel;
import com.mellalor.android.ui.TextView;
import com.mellalor.android.ui.XListView;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;
import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import java.util.ArrayList;

public class NoteListActivity extends YuweiBaseActivity {

	private ArrayList<JsonModelItem> list;
	private NoteListView listView;
	private int type;
	private String uid;
	private String uname;

	/**
	 * The list must be serializable to travel as an extra, and onCreate reads it back with
	 * getSerializableExtra.
	 */
	public static void open(Context context,ArrayList<JsonModelItem> list,int type,String uid){
		Intent intent = new Intent(context,NoteListActivity.class);
		intent.putExtra("list", list);
		intent.putExtra("type", type);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent()!=null){
			try {
				type = getIntent().getIntExtra("type", -1);
				uid = getIntent().getStringExtra("uid");
				list = (ArrayList<JsonModelItem>) getIntent().getSerializableExtra("list");
			} catch (Exception e) {
			}
		}
		initView();
		// Without a passed list, the first load comes from the network. With one, the list is
		// shown at once, and onResume then asks for fresh data.
		if(list==null){
			request(new NoteListRequestModel(type,uid));
		}else{
			listView.setNotelist(list);
			listView.update();
		}
	}

	private void initView(){
		setContentView(R.layout.note_list_activity);
		if(Common._AccountInfo!=null){
			// The title uses the own-notes text only when a logged-in account's uid matches the
			// opened uid; otherwise, including when logged out, it uses the other-user text.
			if(Common._AccountInfo.getUid().equals(uid)){
				((TextView)findViewById(R.id.titleTv)).setText("我的食记");
			}else{
				((TextView)findViewById(R.id.titleTv)).setText("Ta的食记");
			}
		}else{
			((TextView)findViewById(R.id.titleTv)).setText("Ta的食记");
		}
		listView = (NoteListView)findViewById(R.id.note_listview);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				request(new NoteListRequestModel(type,uid));
			}

			@Override
			public void onLoadMore() {
			}

		});
		findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}

		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs only once some list exists, so the first onResume after a network-only onCreate
		// sends no second request; after any successful load, every return to the screen refreshes
		// it.
		if(list!=null)request(new NoteListRequestModel(type,uid));
	}

	@Override
	protected void handleDataRequestTaskMessage(int status, DataRequestTask t) {
		switch (status) {
		case DataRequestTask.STATUS_SUCCESS:
			t.getModel().parseJson(new String(t.getResponse()), t);
			// The parsed list replaces the previous one rather than being appended to it.
			list = t.getModel().getModelItemList();
			listView.setNotelist(list);
			listView.update();
			listView.stopRefresh();
			break;
		case DataRequestTask.STATUS_FAIL:
		case 4:
			listView.stopRefresh();
			break;
		}

	}

}
