/*
 * Shows a paged, pull-to-refresh list of chat conversations fetched from the server, and lets the
 * user open, delete, report or block one. makeRequest sends a ChatListRequestModel, and
 * handleDataRequestTaskMessage receives every request result, telling them apart by the model's
 * class. Chat-list results flow through parseData into mChatList, which CommentListAdapter renders
 * row by row via updateCommentItem. A long press shows an animated context menu over a mask, and
 * choosing report swaps that menu for a bottom category panel; a tap on the mask or the back key
 * closes whichever panel is open. The offset and isLoadMore fields carry paging state between
 * requests, and firstOpen keeps onResume from reloading until a first list has loaded.
 */
package com.mellalor.android.chat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseActivity;
import com.mellalor.android.chat.model.ChatBlackRequestModel;
import com.mellalor.android.chat.model.ChatListDeleteRequestModel;
import com.mellalor.android.chat.model.ChatListModelItem;
import com.mellalor.android.chat.model.ChatListRequestModel;
import com.mellalor.android.chat.model.ChatReportRequestModel;
import com.mellalor.android.request.RequestController;
import com.mellalor.android.ui.TextView;
import com.mellalor.android.ui.XListView;
import com.mellalor.android.ui.XListView.IXListViewListener;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;
import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;
import com.mellalor.android.yuwei_sdk.base.utils.DateTimeUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ChatListActivity extends YuweiBaseActivity implements OnClickListener {
	private static final int ADD_OTHER_COMMENT = 1;
	private static final int ADD_NOTE_COMMENT = 2;

	private XListView mListView;
	private LinearLayout pushComment;
	private TextView addComment;
	private View mBackBtn;   // 返回键
	private CommentListAdapter mAdapter;
	private LinearLayout maskView;

	private TextView commentCancel;
	private TextView commentSure;

	private View contextMenu;   // 列表的长按菜单

	private TextView selectedTagView;
	/**
	 * Rows behind the adapter, in the order received; parseData clears them on a first-page load
	 * and appends on load-more, and the delete menu removes from them locally.
	 */
	private ArrayList<JsonModelItem> mChatList = new ArrayList<JsonModelItem>();
	/**
	 * Next-page offset as reported by the last successful chat-list response; onLoadMore passes it
	 * back to makeRequest.
	 */
	private int offset = 0;
	/**
	 * True while the pending list request is a follow-on page, so parseData appends instead of
	 * clearing; makeRequest recomputes it from its offset argument.
	 */
	private boolean isLoadMore = false;
	private RelativeLayout emptyView;
	private String NoteId;
	private ProgressDialog mDialog;
	/**
	 * Last tapped ListView position, which is one more than the mChatList index used for that row.
	 */
	private int mPostion = 0;  // 记录点击的是第几条

	private TextView baoli;
	private LinearLayout backgroundEdit;
	private TextView cancel; // 长按举报遮罩层上的文本
	private TextView weifa;
	private TextView guanggao;
	private TextView yaoyan;
	private TextView qita;
	private TextView gongji;

	/**
	 * 启动activity
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, ChatListActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 显示带动画的长按对话框
	 */
	private void showChoose() {

		// The menu is made visible before its enter animation starts, and the mask fades in only
		// once that animation begins.
		findViewById(R.id.contextMenu).setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.popup_enter);
		anim.setAnimationListener(new AnimationListener() {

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
		findViewById(R.id.contextMenu).startAnimation(anim);
	}

	/**
	 * The mask goes at once, but the menu stays visible until the exit animation ends, then
	 * becomes GONE so it no longer takes space or touches.
	 */
	private void hideChoose() {
		setMaskBackground(false);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.popup_exit);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.contextMenu).setVisibility(View.GONE);
			}
		});
		findViewById(R.id.contextMenu).startAnimation(anim);
	}

	/**
	 * Shows or hides the dim layer behind both popup panels; hiding sets it GONE and then starts
	 * the fade-out animation on it.
	 */
	private void setMaskBackground(boolean flag) {
		if(flag) {
			findViewById(R.id.maskView).setVisibility(View.VISIBLE);
			findViewById(R.id.maskView).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		} else {
			findViewById(R.id.maskView).setVisibility(View.GONE);
			findViewById(R.id.maskView).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_exit));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter keeps no data of its own and reads mChatList directly, so every change to
		// that list must be followed by notifyDataSetChanged.
		mAdapter = new CommentListAdapter();

		mDialog = new ProgressDialog(this);

		setContentView(R.layout.chat_list_layout);

		mBackBtn = findViewById(R.id.chatBackBtn); // 返回键
		contextMenu = findViewById(R.id.contextMenu);

		// Closes the report panel if it is showing, otherwise the long-press menu, the same choice
		// onBackPressed makes.
		findViewById(R.id.maskView).setOnClickListener(new OnClickListener() { // 设置遮罩层
			@Override
			public void onClick(View v) {
				if (backgroundEdit.isShown()) {
					hideBackgroundChoose();
				} else {
					hideChoose();
				}
			}
		});

		emptyView = (RelativeLayout) findViewById(R.id.emptyView);

		mBackBtn.setOnClickListener(this);

		mListView = (XListView) findViewById(R.id.chat_list_view);
		// Load-more stays off until a chat-list response comes back with at least one item.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// makeRequest(0) resets isLoadMore as well, so a refresh always restarts from
				// offset 0 and parseData replaces the whole list.
				isLoadMore = false;
				makeRequest(0);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onLoadMore() {
				// makeRequest recomputes isLoadMore: if offset is still 0, for example because the
				// server reported 0, the request counts as a first page and the list is replaced
				// rather than appended.
				isLoadMore = true;
				makeRequest(offset);
			}
		});

		baoli = (TextView) findViewById(R.id.background_baoli);
		gongji = (TextView) findViewById(R.id.background_gongji);
		weifa = (TextView) findViewById(R.id.background_weifa);
		guanggao = (TextView) findViewById(R.id.background_guanggao);
		yaoyan = (TextView) findViewById(R.id.background_yaoyan);
		qita = (TextView) findViewById(R.id.background_qita);
		backgroundEdit = (LinearLayout) findViewById(R.id.background_edit);
		cancel = (TextView) findViewById(R.id.background_cancel);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideBackgroundChoose();
			}
		});

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPostion = position; // 记下点击是在第几条.
				// The ListView position is one ahead of the data index, so tapping position 1
				// opens mChatList index 0.
				final ChatListModelItem item = (ChatListModelItem) mChatList.get(position - 1);
				item.setNum(0);     // 点击后设置未读信息为0
				mAdapter.notifyDataSetChanged();
				// 进入聊天界面
				ChatActivity.open(ChatListActivity.this, item.getTouid() , item.getAuthorName());
			}

		});

		// The three menu buttons get fresh listeners on every long press, each capturing this
		// row's item and position, so the menu always acts on the row most recently long-pressed.
		mListView.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                           final int position, long id) {
				// 弹出选菜单
				final ChatListModelItem item = (ChatListModelItem) mChatList.get(position - 1);
				showChoose();
				contextMenu.findViewById(R.id.contextMenuDel).setOnClickListener(new View.OnClickListener(){
					public void onClick(View view) {
						// The row leaves mChatList at once, without waiting for the delete
						// response; the delete branch of handleDataRequestTaskMessage only shows a
						// toast on success.
						mChatList.remove(position-1);
						request(new ChatListDeleteRequestModel(item.getId()));   // 删除接口
						mAdapter.notifyDataSetChanged();
						// 移除后要重新写ListView
						hideChoose(); // 对话框消失
					}
				});

				// Reporting closes this menu and opens the category panel; each category button is
				// rebound here so that it reports this row's touid with its own category text.
				contextMenu.findViewById(R.id.contextMenuJubao).setOnClickListener(new OnClickListener(){
					public void onClick(View view) { 
						hideChoose();
						showBackgroundChoose();
						baoli.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								request(new ChatReportRequestModel("暴力色情", item.getTouid()));
								hideBackgroundChoose();
							}
						});
						gongji.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								request(new ChatReportRequestModel("人身攻击", item.getTouid()));
								hideBackgroundChoose();
							}
						});
						weifa.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								request(new ChatReportRequestModel("违反法律法规", item.getTouid()));
								hideBackgroundChoose();
							}
						});
						guanggao.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								request(new ChatReportRequestModel("广告", item.getTouid()));
								hideBackgroundChoose();
							}
						});
						yaoyan.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								request(new ChatReportRequestModel("谣言及虚假信息", item.getTouid()));
								hideBackgroundChoose();
							}
						});
						qita.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								request(new ChatReportRequestModel("其他", item.getTouid()));
								hideBackgroundChoose();
							}
						});
					}
				});

				contextMenu.findViewById(R.id.contextMenuPingbi).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						// On API level 11 and above the dialog uses the device-default light
						// theme, and older versions use the plain builder; in both cases the block
						// request is sent only from the positive button.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
							// 屏蔽好友
							AlertDialog.Builder builder = new AlertDialog.Builder(ChatListActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
									.setTitle("确定要屏蔽该用户？").setMessage("屏蔽后，你们将无法用私信联系")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialogInterface,
														int which) {
													request(new ChatBlackRequestModel(item.getTouid()));
												}
											}).setNegativeButton("取消", null);
							builder.show();
						}else{
							//低版本
							AlertDialog.Builder builder = new AlertDialog.Builder(ChatListActivity.this)
									.setTitle("确定要屏蔽该用户？").setMessage("屏蔽后，你们将无法用私信联系")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialogInterface,
														int which) {
													request(new ChatBlackRequestModel(item.getTouid()));
												}
											}).setNegativeButton("取消", null);
							builder.show();
						}
						// The menu closes right after the dialog is shown, without waiting for the
						// user's answer.
						hideChoose();
					}
				});
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});

		// send request for chat list
		makeRequest(0);
	}

	public void makeRequest(int offset) {
		// Paging state follows the offset: 0 means a first page (isLoadMore false, second argument
		// 0), and any other value a follow-on page (isLoadMore true, argument 1).
		isLoadMore = offset != 0;
		ChatListRequestModel model = new ChatListRequestModel(offset);
		RequestController.requestData(model, offset == 0 ? 0 : 1, mDataRequestHandler);
	}

	// 状态 2 时解析返回的数据，3、4 时停止加载更多
	@Override 
	protected void handleDataRequestTaskMessage(int status, DataRequestTask dataRequestTask) {
		// Results for all four request kinds arrive here; each response is decoded and parsed only
		// on STATUS_SUCCESS.
		if (dataRequestTask.getModel() instanceof ChatListRequestModel){
			ChatListRequestModel model = (ChatListRequestModel) dataRequestTask.getModel();
			switch(status){
				case DataRequestTask.STATUS_SUCCESS:
				try {
					// UTF-8 is a charset every Java platform must support, so the catch below is
					// not reached in practice.
					model.parseJson(new String(dataRequestTask.getResponse(), "UTF-8"), dataRequestTask);
				} catch (UnsupportedEncodingException e) {
				}
				// 解析返回的数据
				firstOpen = false;
				// firstOpen is cleared just above, which lets onResume reload from now on; offset
				// becomes the next page start as the parsed response reports it.
				offset = model.getOffset();
				ArrayList<JsonModelItem> list = model.getModelItemList();
				parseData(list);
				mListView.stopRefresh();
				// Load-more stays enabled only while pages keep arriving with items, so a page of
				// size 0 turns it off.
				mListView.setPullLoadEnable(list.size() > 0);

				break;
				case DataRequestTask.STATUS_FAIL:
				case 4:
					// For every request type, statuses 3 and 4 turn off pull-to-load and end any
					// refresh or load-more spinner.
					mListView.setPullLoadEnable(false);
					mListView.stopLoadMore();		
					mListView.stopRefresh();
					break;
			}
		}else if (dataRequestTask.getModel() instanceof ChatListDeleteRequestModel){
			switch(status){
				case DataRequestTask.STATUS_SUCCESS:
				ChatListDeleteRequestModel model = (ChatListDeleteRequestModel) dataRequestTask.getModel();
				// This branch decodes with the platform default charset rather than UTF-8, and
				// only a succ value of 1 shows a toast.
				model.parseJson(new String(dataRequestTask.getResponse()), dataRequestTask);
				if (model.getSucc() == 1){
				   Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				}
				break;
				case DataRequestTask.STATUS_FAIL:
				case 4:
					// In the delete, report and block branches a failure stops only load-more, not
					// the refresh indicator.
					mListView.setPullLoadEnable(false);
					mListView.stopLoadMore();		
					break;
			}
		}else if (dataRequestTask.getModel() instanceof ChatReportRequestModel){
			ChatReportRequestModel model = (ChatReportRequestModel) dataRequestTask.getModel();
			switch(status){
				case DataRequestTask.STATUS_SUCCESS:
				try {
					model.parseJson(new String(dataRequestTask.getResponse(), "UTF-8"), dataRequestTask);
				} catch (UnsupportedEncodingException e) {
				}
				// Any succ value other than 1 passes without feedback.
				if (model.getSucc() == 1){
				   Toast.makeText(this, "举报成功", Toast.LENGTH_LONG).show();
				}
				break;
				case DataRequestTask.STATUS_FAIL:
				case 4:
					mListView.setPullLoadEnable(false);
					mListView.stopLoadMore();		
					break;
			}
		}else if (dataRequestTask.getModel() instanceof ChatBlackRequestModel){
			// Blocking neither removes the row from mChatList nor reloads the list here.
			ChatBlackRequestModel model = (ChatBlackRequestModel) dataRequestTask.getModel();
			switch(status){
				case DataRequestTask.STATUS_SUCCESS:
				try {
					model.parseJson(new String(dataRequestTask.getResponse(), "UTF-8"), dataRequestTask);
				} catch (UnsupportedEncodingException e) {
				}
				if (model.getSucc() == 1){
				   Toast.makeText(this, "屏蔽成功", Toast.LENGTH_LONG).show(); 
				}
				break;
				case DataRequestTask.STATUS_FAIL:
				case 4:
					mListView.setPullLoadEnable(false);
					mListView.stopLoadMore();		
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this activity as its click listener.
		if (v == mBackBtn) {
			finish();
		}
	}

	/**
	 * Slides the report-category panel up from the bottom and fades the mask in as the slide
	 * starts; whether backgroundEdit is shown is what the mask click and the back key test to
	 * decide which panel to close.
	 */
	private void showBackgroundChoose() {
		findViewById(R.id.background_edit).setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		anim.setAnimationListener(new AnimationListener() {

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
		backgroundEdit.startAnimation(anim);
	}

	/**
	 * Mirrors showBackgroundChoose: the mask hides at once, and the panel becomes GONE only after
	 * the slide-out ends.
	 */
	private void hideBackgroundChoose() {
		setMaskBackground(false);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				backgroundEdit.setVisibility(View.GONE);
			}
		});
		backgroundEdit.startAnimation(anim);
	}

	/**
	 * list adapter
	 */
	private class CommentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mChatList == null ? 0 : mChatList.size();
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

			View row = convertView;
			// Recycled rows are reused as they are; updateCommentItem rewrites every field,
			// including the badge visibility, so nothing stale carries over from the row's
			// previous item.
			if (row == null) {

				row = getLayoutInflater().inflate(R.layout.chat_list_item, null);
			}

			ChatListModelItem item = (ChatListModelItem) mChatList.get(position);
			updateCommentItem(ChatListActivity.this, row, item);
			return row;
		}
	}

	public void updateCommentItem(Context context, View row, ChatListModelItem item) {
		TextView authorName = (TextView) row.findViewById(R.id.authorName);
		TextView chatText = (TextView) row.findViewById(R.id.chat_text);
		TextView timeTv = (TextView) row.findViewById(R.id.time_tv);
		TextView numTv = (TextView) row.findViewById(R.id.chat_num);

		// Unread badge: hidden at 0, the digit for 1 to 9, and an ellipsis for 10 or more, so 12
		// shows as the ellipsis.
		if (item.getNum() == 0){
			numTv.setVisibility(View.GONE);
		}else{
			numTv.setVisibility(View.VISIBLE);
			if (item.getNum()>9){
				numTv.setText("…");
			}else{
				numTv.setText(String.valueOf(item.getNum()));
			}
		}

		// getTime is multiplied by 1000 in long arithmetic before DateTimeUtils formats it, so
		// 1500 becomes 1500000 with no int overflow.
		timeTv.setText(DateTimeUtils.getChatListTime(item.getTime().longValue() * 1000l));

		authorName.setText(item.getAuthorName());
		chatText.setText(item.getContent());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 解析返回的数据
	 */
	public void parseData(ArrayList<JsonModelItem> list) {
		// A first-page load replaces the rows and a follow-on page appends, so a page of 5 after
		// 20 rows gives 25.
		if (isLoadMore == false) {
			mChatList.clear();
		}
		mChatList.addAll(list);

		// With no rows the list is hidden and emptyView is shown; rows show the list again, hide
		// emptyView and notify the adapter.
		if (mChatList.size() == 0) {
			mListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// The mask is visible whenever either popup is up, so back closes the popup first and
		// leaves the screen only when neither is open.
		if (findViewById(R.id.maskView).isShown()) {
			if (backgroundEdit.isShown()) {
				hideBackgroundChoose();
			} else {
				hideChoose();
			}
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * 返回到列表是，刷新一下页面,
	 * 但是第一次打开页面的时候不用刷新，
	 * 由于是每次都放在onresume中执行的，需要一个判断值防止第一次刷新，造成多次的网路请求卡顿
	 * */
	private boolean firstOpen = true;
	@Override
	protected void onResume() {
		// firstOpen is cleared only by a successful chat-list response, so if the first load
		// fails, returning to this screen does not reload.
		if(!firstOpen){
			// 这里的作用是，每次从私信聊回来，就要刷新
			makeRequest(0);
			// This runs before the response arrives, so it redraws the current rows, such as an
			// unread count cleared by a tap.
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
