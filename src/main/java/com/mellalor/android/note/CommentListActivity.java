/*
 * Shows the comments on one note in a pull-to-refresh list and lets the user post a new comment or
 * reply to an existing one. onCreate reads the note id, wires the views and requests the first
 * page through makeRequest. Responses from RequestController arrive in
 * handleDataRequestTaskMessage, which parses the page and stores the next offset. It then hands
 * the items to parseData, which fills the shared mCommentList that the adapter renders. Tapping a
 * row slides up a reply panel over a dimming mask, and onActivityResult inserts newly posted
 * comments at the top locally without a new request.
 */
package com.mellalor.android.note;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseActivity;
import com.mellalor.android.common.Common;
import com.mellalor.android.main.PersonShowActivity;
import com.mellalor.android.model.CommentListRequestModel;
import com.mellalor.android.model.Item.CommentListModelItem;
import com.mellalor.android.personal.account.AccountActivity;
import com.mellalor.android.request.RequestController;
import com.mellalor.android.ui.TextView;
import com.mellalor.android.ui.XListView;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;
import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;
import com.mellalor.android.yuwei_sdk.base.utils.DateTimeUtils;
import com.mellalor.android.yuwei_sdk.base.utils.MobClickEventUtils;
import com.mellalor.android.yuwei_sdk.base.widget.WebImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class CommentListActivity extends YuweiBaseActivity
	implements View.OnClickListener{

	/**
	 * Request codes that onActivityResult uses to tell a reply to another comment apart from a
	 * top-level comment on the note.
	 */
	private static final int ADD_OTHER_COMMENT = 1;
	private static final int ADD_NOTE_COMMENT = 2;
	
	private XListView mListView;
	private CommentListAdapter mAdapter;
	private TextView emptyView;
	private TextView addComment;
	
	private ProgressDialog mDialog;
	
	/**
	 * Single backing list for the adapter: server pages are appended to it, and comments posted
	 * from this screen are inserted at index 0.
	 */
	private ArrayList<JsonModelItem> mCommentList = new ArrayList<JsonModelItem>();
	
	private String NoteId;
	
	private View mBackBtn;
	
	/**
	 * Start position for the next load-more request, taken from each successful response.
	 */
	private int offset = 0;
	/**
	 * Set by pull-to-refresh so that the next parsed page replaces the list instead of extending
	 * it; parseData clears it again.
	 */
	private boolean isRefresh = false;
	
	private LinearLayout maskView;
	
	private LinearLayout pushComment;
	private TextView selectedTagView;
	private TextView commentCancel;
	private TextView commentSure;
	
	/**
	 * Row position of the last tapped item, read later by the reply confirm button and by its
	 * login callback.
	 */
	private int mPostion = 0;
	
	public static void open(Context context, String id){
		Intent intent = new Intent(context, CommentListActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
	
	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK so the screen can be started from a Context that is not an
	 * Activity.
	 */
	public static void open2NewTask(Context context,String id){
		Intent intent = new Intent(context, CommentListActivity.class);
		intent.putExtra("id", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NoteId = getIntent().getStringExtra("id");
		mAdapter = new CommentListAdapter();
		mDialog = new ProgressDialog(this);
		setContentView(R.layout.activity_comment_list);
		
		mBackBtn = findViewById(R.id.commentBackBtn);
		
		maskView = (LinearLayout)findViewById(R.id.personal_bottom_mask_layout);
		maskView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pushComment.isShown()) {
					hideCommentChoose();
				}
			}
		});
		
		pushComment = (LinearLayout)findViewById(R.id.comment_push);
		
		commentCancel = (TextView)findViewById(R.id.comment_cancel);
		commentCancel.setOnClickListener(mBtnClickListener);
		commentSure = (TextView)findViewById(R.id.comment_sure);
		commentSure.setOnClickListener(mBtnClickListener);
		
		emptyView = (TextView)findViewById(R.id.emptyView);
		addComment = (TextView)findViewById(R.id.addComment);
		addComment.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 HashMap<String, String> datas = new HashMap<String,String>();
				 datas.put("yw_id", NoteId);
				 MobClickEventUtils.addEvent(CommentListActivity.this, 
							"nc_acd",
							datas);
				 if (Common.getLoginState()) {
					 AddCommentActivity.open(CommentListActivity.this, ADD_NOTE_COMMENT,NoteId);
				 }
				 else {
					 Toast.makeText(CommentListActivity.this, "评论前请先登录", Toast.LENGTH_SHORT).show();
					 // After a successful login the comment screen opens directly, so the user
					 // does not have to tap again.
					 AccountActivity.open(CommentListActivity.this, new AccountActivity.LoginListener() {
							
							@Override
							public void onSuccess() {
								AddCommentActivity.open(CommentListActivity.this, ADD_NOTE_COMMENT,NoteId);
								
							}
							
							@Override
							public void onFailed(String msg) {
							}
						});
				 }
				 
				 
			 };		
		});
		mBackBtn.setOnClickListener(this);
		mListView = (XListView)findViewById(R.id.comment_list_view);
		// Load-more starts switched off and is switched on only when a response reports whether
		// more pages exist.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				isRefresh = true;
				makeRequest(0);
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onLoadMore() {
				makeRequest(offset);
			}
		});
		
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showCommentChoose();
				mPostion = position;
			}
		});
		
		makeRequest(0);
	}
	
	public void makeRequest(int start){
		CommentListRequestModel model = new CommentListRequestModel(NoteId,start);
		// 0 refreshes the list, 1 loads the next page
		RequestController.requestData(
				model, (start == 0 ? 0 : 1), 
				mDataRequestHandler);
	}
	
	private class CommentListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mCommentList == null ? 0 : mCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.comment_item, null);
			}
			// The cast is needed because the shared list holds the base JsonModelItem type; it
			// assumes every element is a CommentListModelItem.
			CommentListModelItem item = (CommentListModelItem) mCommentList.get(position);
			updateCommentItem(CommentListActivity.this, convertView, item);
			return convertView;
		}
		
	}
	
	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == commentCancel){
				hideCommentChoose();
			} else if (v == commentSure){
				
				HashMap<String, String> datas = new HashMap<String,String>();
				datas.put("yw_id", NoteId);
				MobClickEventUtils.addEvent(CommentListActivity.this, 
							"nc_acd",
							datas);
				
				if (Common.getLoginState()) {
					// The tapped row position is shifted down by one to index mCommentList, so row
					// 1 maps to the first comment. Replying to your own comment is refused with a
					// toast, and the panel closes.
					CommentListModelItem item = (CommentListModelItem) mCommentList.get(mPostion - 1);
					if (item.getAuthorId().equals(Common._AccountInfo.getUid())) {
						Toast.makeText(CommentListActivity.this, "太自恋啦~快去回复别人的评论!", Toast.LENGTH_SHORT).show();
						hideCommentChoose();
					}
					else {
						AddCommentActivity.open(CommentListActivity.this, ADD_OTHER_COMMENT,NoteId, item.getAuthorId(), item.getId(), item.getAuthorName());
					}
				}
				else {
					Toast.makeText(CommentListActivity.this, "评论前请先登录", Toast.LENGTH_SHORT).show();
					AccountActivity.open(CommentListActivity.this, new AccountActivity.LoginListener() {
						
						@Override
						public void onSuccess() {
							// Re-reads the item after login, once the logged-in uid is known; for
							// your own comment nothing opens here and no toast is shown.
							CommentListModelItem item = (CommentListModelItem) mCommentList.get(mPostion - 1);
							if (!item.getAuthorId().equals(Common._AccountInfo.getUid())) {
								AddCommentActivity.open(CommentListActivity.this, ADD_OTHER_COMMENT,NoteId, item.getAuthorId(), item.getId(), item.getAuthorName());
							}
							
						}
						
						@Override
						public void onFailed(String msg) {
						}
					});
				}
				

			}
		}
	};
	
	/**
	 * The panel is made visible before the slide-in starts so that the animation has something to
	 * draw, and the mask fades in as the animation begins.
	 */
	private void showCommentChoose(){
		pushComment.setVisibility(View.VISIBLE);
		Animation fromBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		fromBottomAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				setMaskBackground(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		pushComment.startAnimation(fromBottomAnim);
	}
	
	/**
	 * The mask goes away at once, but the panel stays visible until the slide-out ends, so it
	 * animates out instead of vanishing.
	 */
	private void hideCommentChoose(){
		setMaskBackground(false);
		Animation toBottomAni = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
		toBottomAni.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				pushComment.setVisibility(View.GONE);
			}
		});
		pushComment.startAnimation(toBottomAni);
	}

	/**
	 * true shows the mask with a fade-in; false sets it GONE and plays the fade-out animation on
	 * it.
	 */
	private void setMaskBackground(boolean flag) {
		if (flag) {
			maskView.setVisibility(View.VISIBLE);
			maskView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		}
		else {
			maskView.setVisibility(View.GONE);
			maskView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_exit));
		}
	}
	
	@Override
	protected void handleDataRequestTaskMessage(int status, DataRequestTask t) {
		// Responses for any other request model reaching this handler are ignored.
		if(t.getModel() instanceof CommentListRequestModel){
			CommentListRequestModel model = (CommentListRequestModel)t.getModel();
			switch(status){
			// Only status 2 carries a body to parse. The other handled codes just turn off load-more
			// and stop the refresh and load-more spinners.
			case DataRequestTask.STATUS_SUCCESS:
            	try {
					// UTF-8 is a charset every Java platform must support, so this catch is not
					// expected to run.
					model.parseJson(new String(t.getResponse(),"UTF-8"),t);
				} catch (UnsupportedEncodingException e) {
				}
            	offset = model.getOffset();
            	ArrayList<JsonModelItem> list = model.getModelItemList();
            	parseData(list);
            	// Only a response that includes the has-more key changes load-more; otherwise the
            	// previous setting stays.
            	if (model.containsHasMoreKey()) {
					mListView.setPullLoadEnable(model.hasMore());
				}
            	
            	mListView.stopRefresh();
				break;
			case DataRequestTask.STATUS_FAIL:
			case 4:
				mListView.setPullLoadEnable(false);
				mListView.stopLoadMore();
				mListView.stopRefresh();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mBackBtn){
			finish();
		}
	}
	
	public void updateCommentItem(Context context, View convertView,
			final CommentListModelItem item) {
		TextView authorName = (TextView) convertView
				.findViewById(R.id.authorName);
		WebImageView header = (WebImageView) convertView
				.findViewById(R.id.authorHeader);
		TextView comment_text = (TextView) convertView
				.findViewById(R.id.comment_text);
		TextView time_tv = (TextView) convertView.findViewById(R.id.time_tv);
		time_tv.setText(DateTimeUtils.getRefreshTimeText(item.getTime() * 1000));
		authorName.setText(item.getAuthorName());
		if (TextUtils.isEmpty(item.getAuthorHeader())) {
			header.setImageResource(R.drawable.default_header);
		} else {
			header.setImageUrl(item.getAuthorHeader());
		}
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While logged in, tapping your own avatar does nothing. Any other author's
				// avatar, or any avatar while logged out, opens that author's profile.
				if(Common._AccountInfo!=null){
					if(!item.getAuthorId().equals(Common._AccountInfo.getUid())){
						PersonShowActivity.open(CommentListActivity.this, item.getAuthorId());
					}
				}else{
					PersonShowActivity.open(CommentListActivity.this, item.getAuthorId());
				}
			}
		});
		
		// For a reply, builds the reply prefix, then the name, then " : " and the text, and styles
		// the name with commentStyle2 and both surrounding parts with commentStyle1. With a
		// two-character prefix and the name "ab", nStart is 2 and nEnd is 4.
		if (!TextUtils.isEmpty(item.getToName())) {
			SpannableStringBuilder style= new SpannableStringBuilder();
			style.append("回复");
			int nStart = style.length();
			style.append(item.getToName());
			int nEnd = style.length();
			style.append(" : " + item.getCount());
			style.setSpan(new TextAppearanceSpan(this, R.style.commentStyle1), 0, nStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new TextAppearanceSpan(this, R.style.commentStyle2), nStart, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new TextAppearanceSpan(this, R.style.commentStyle1), nEnd, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			comment_text.setText(style);
		}
		else {
			// getCount supplies the comment text here, just as it does in the reply branch.
			comment_text.setText(item.getCount());
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new top-level comment is built locally from the account info and the returned text,
		// then placed first. The old items are copied aside, the list is cleared, the new item is
		// added, and the copy is appended back after it.
		if (requestCode == ADD_NOTE_COMMENT && resultCode == RESULT_OK && data != null) {
			String text = data.getStringExtra("text");
			ArrayList<JsonModelItem> tmpList = new ArrayList<JsonModelItem>();
			tmpList.addAll(mCommentList);
			mCommentList.clear();
			mCommentList.add(0, new CommentListModelItem(NoteId, Common._AccountInfo.getHeader(), 
					text, System.currentTimeMillis(), Common._AccountInfo.getUname(), ""));
			mCommentList.addAll(tmpList);
			mAdapter.notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// Scrolls to the new comment at the top.
			mListView.setSelection(0);
		}
		// Same insertion for a reply, with the replied-to name taken from the uname extra so the
		// row renders in reply form; the reply panel and the mask are then closed.
		if (requestCode == ADD_OTHER_COMMENT && resultCode == RESULT_OK && data != null) {
			String text = data.getStringExtra("text");
			String toName = data.getStringExtra("uname");
			ArrayList<JsonModelItem> tmpList = new ArrayList<JsonModelItem>();
			tmpList.addAll(mCommentList);
			mCommentList.clear();
			mCommentList.add(0, new CommentListModelItem(NoteId, Common._AccountInfo.getHeader(), 
					text, System.currentTimeMillis(), Common._AccountInfo.getUname(),toName));
			mCommentList.addAll(tmpList);
			mAdapter.notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mListView.setSelection(0);
			
			hideCommentChoose();
			setMaskBackground(false);
		}
	}
	
	public void parseData(ArrayList<JsonModelItem> list){
		// A refresh replaces the list, while a load-more page is appended to it.
		if(isRefresh){
			mCommentList.clear();
			isRefresh = false;
		}
		mCommentList.addAll(list);
		// When no comments exist at all, the empty view replaces the list.
		if (mCommentList.size() == 0) {
			mListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// While the mask is showing, Back closes the reply panel instead of leaving; if the mask
		// shows without the panel, Back does nothing.
		if (maskView.isShown()) {
			if (pushComment.isShown()) {
				hideCommentChoose();
			}
		}
		else {
			super.onBackPressed();
		}
	}
	
}
