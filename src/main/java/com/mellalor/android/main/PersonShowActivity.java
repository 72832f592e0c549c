/*
 * Shows one user's profile: a header with avatar, name, place, counts, gender and level above a
 * list of that user's notes, plus follow and message buttons. onCreate reads the "id" extra, init
 * wires the views, and makeRequest asks for the cached profile and then a fresh one.
 * handleDataRequestTaskMessage routes each reply by its request model type. A profile reply goes
 * through parseData, which refills the shared notelist, fans and isFans and then redraws the
 * header and list. A follow or unfollow reply changes the local fans count and flips the button
 * through updateFansBtn.
 */
package com.mellalor.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseActivity;
import com.mellalor.android.chat.ChatActivity;
import com.mellalor.android.common.Common;
import com.mellalor.android.model.FavHttpDelRequestModel;
import com.mellalor.android.model.Item.FavHttpModelItem;
import com.mellalor.android.model.Item.FavHttpRequestModel;
import com.mellalor.android.model.Item.OtherUserModelItem;
import com.mellalor.android.model.Item.PersonNoteModelItem;
import com.mellalor.android.model.PersonShowRequestModel;
import com.mellalor.android.personal.FanListActivity;
import com.mellalor.android.personal.PersonalActivity;
import com.mellalor.android.personal.account.AccountActivity;
import com.mellalor.android.request.RequestController;
import com.mellalor.android.ui.TextView;
import com.mellalor.android.ui.XListView;
import com.mellalor.android.utils.UrlConnect;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;
import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;
import com.mellalor.android.yuwei_sdk.base.utils.DPIUtil;
import com.mellalor.android.yuwei_sdk.base.utils.DateTimeUtils;
import com.mellalor.android.yuwei_sdk.base.widget.WebImageView;

import java.util.ArrayList;

public class PersonShowActivity extends YuweiBaseActivity {

	/**
	 * User id taken from the intent's "id" extra. It is compared with the logged-in uid to tell
	 * the viewer's own profile from someone else's, and is sent with the follow, unfollow, fan
	 * list and chat calls.
	 */
	private String id;
	/**
	 * Last parsed profile, null until the first successful reply. Adapter rows, the chat button
	 * and the scrolled title bar all read it.
	 */
	private OtherUserModelItem item;
	/**
	 * Follower count shown in the header, changed by one locally after each successful follow or
	 * unfollow instead of being fetched again.
	 */
	private int fans;
	/**
	 * Whether the viewer follows this user; updateFansBtn reads it to pick the visible label and
	 * the click action.
	 */
	private boolean isFans;
	/**
	 * The adapter holds this same list object, so parseData clears and refills it in place and
	 * then calls notifyDataSetChanged.
	 */
	private ArrayList<JsonModelItem> notelist = new ArrayList<JsonModelItem>();
	private XListView listView;
	private View headerView;
	private PersonShowAdapter adapter;
	/**
	 * Request code given to PersonalActivity.open; onActivityResult closes this screen when that
	 * call comes back with RESULT_OK.
	 */
	private static final int PERSON_EDIT = 0X01;
	private RelativeLayout imageLayout;

	/**
	 * Starts the profile screen for the given user id, passed as the "id" extra.
	 */
	public static void open(Context context, String id) {
		Intent intent = new Intent(context, PersonShowActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	/**
	 * Same as open but adds FLAG_ACTIVITY_NEW_TASK to the intent.
	 */
	public static void open2NewTask(Activity context, String id) {
		Intent intent = new Intent(context, PersonShowActivity.class);
		intent.putExtra("id", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Asks for the cached copy first with one model, then makes a new model for the network
	 * request. The second argument is 0 when what is 0 and 1 for any other value; both replies
	 * arrive in handleDataRequestTaskMessage.
	 */
	public void makeRequest(int what) {
		PersonShowRequestModel model = new PersonShowRequestModel(id);
		requestCache(model);
		model = new PersonShowRequestModel(id);
		RequestController.requestData(model, what == 0 ? 0 : 1,
				mDataRequestHandler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id must be read before init, because init compares it with the logged-in uid.
		id = getIntent().getStringExtra("id");
		setContentView(R.layout.person_show_layout);
		// init runs before makeRequest so that headerView, listView and adapter exist before any
		// reply is handled.
		init();
		makeRequest(0);
	}

	/**
	 * Makes the full-size avatar overlay visible first and then plays the enter animation on it;
	 * the listener does nothing.
	 */
	private void showImage() {
		findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
		Animation popenter = AnimationUtils.loadAnimation(this,
				R.anim.popup_enter);
		popenter.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		findViewById(R.id.image_layout).startAnimation(popenter);
	}

	/**
	 * The overlay is set to GONE only when the exit animation ends; hiding it at once would cut
	 * the animation off.
	 */
	private void hideImage() {

		Animation popexit = AnimationUtils.loadAnimation(this, R.anim.popup_exit);
		popexit.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.image_layout).setVisibility(View.GONE);
			}
		});
		findViewById(R.id.image_layout).startAnimation(popexit);

	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void handleDataRequestTaskMessage(int status, DataRequestTask task) {

		// Only status 2 is handled for each model type, and other codes are ignored. An empty
		// item list makes get(0) throw, which the catch below swallows, leaving the screen
		// unchanged.
		if (task.getModel() instanceof PersonShowRequestModel) {
			switch (status) {
				case DataRequestTask.STATUS_SUCCESS: {
					PersonShowRequestModel reqModel = (PersonShowRequestModel) task
							.getModel();
					try {
						reqModel.parseJson(
								new String(task.getResponse(), "UTF-8"), task);
						OtherUserModelItem item = (OtherUserModelItem) reqModel
								.getModelItemList().get(0);
						// The profile is stored before parseData so that the adapter rows and the
						// chat button see it.
						PersonShowActivity.this.item = item;
						parseData(item);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			}
		} else if (task.getModel() instanceof FavHttpRequestModel) {
			switch (status) {
				case DataRequestTask.STATUS_SUCCESS: {
					task.getModel().parseJson(new String(task.getResponse()),
												task);
					ArrayList<JsonModelItem> reqItems = task.getModel()
							.getModelItemList();

					// The follow counts as done only when the first item's success flag is exactly
					// "1". An empty list or any other value leaves the count and the button as
					// they were.
					if (reqItems.size() > 0) {
						FavHttpModelItem item = (FavHttpModelItem) reqItems
								.get(0);
						// After a success the count is raised before it is shown, e.g. 12 becomes
						// 13, and the button flips to its unfollow state.
						if (item.getIsSucess().equals("1")) {
							Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT)
									.show();
							((TextView) headerView
									.findViewById(R.id.mine_fans_tv_num))
									.setText(String.valueOf(++fans));
							isFans = true;
							updateFansBtn();
						}
					}
				}
				break;
			}
		} else if (task.getModel() instanceof FavHttpDelRequestModel) {
			switch (status) {
				case DataRequestTask.STATUS_SUCCESS:
					task.getModel().parseJson(new String(task.getResponse()),
												task);
					ArrayList<JsonModelItem> reqItems = task.getModel()
							.getModelItemList();
					if (reqItems.size() > 0) {
						FavHttpModelItem item = (FavHttpModelItem) reqItems.get(0);
						// After an unfollow success the button flips back first, then the count is
						// lowered and shown, e.g. 13 becomes 12.
						if (item.getIsSucess().equals("1")) {

							Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
							isFans = false;
							updateFansBtn();
							((TextView) headerView
									.findViewById(R.id.mine_fans_tv_num))
									.setText(String.valueOf(--fans));
						}
					}
					break;
			}
		}
	}

	/**
	 * A null item returns without changing anything. isFans is false when the item's flag is "0"
	 * and true for any other value. When a logged-in viewer opens their own profile, isFans and
	 * the button are left untouched.
	 */
	public void parseData(OtherUserModelItem item) {

		if (item == null) {
			return;
		} else {
			notelist.clear();
			listView.setVisibility(View.VISIBLE);
			// The new notes replace the old ones, since the list is cleared just above; calling
			// twice does not duplicate rows.
			notelist.addAll(item.getNotes());
			fans = Integer.valueOf(item.getuFans());
			updateHeaderView(item);
			if (Common.getLoginState()) {
				if (!Common._AccountInfo.getUid().equals(id)) {
					if (item.getIsFans().equals("0")) {
						isFans = false;
					} else {
						isFans = true;
					}
					updateFansBtn();
				}
			} else {
				if (item.getIsFans().equals("0")) {
					isFans = false;
				} else {
					isFans = true;
				}
				updateFansBtn();
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each call replaces the one click listener on guanzhu_layout. While following, a click sends
	 * an unfollow request; otherwise it sends a follow request. A viewer who is not logged in gets
	 * a toast and the account screen instead, and the follow request is sent only from onSuccess.
	 */
	public void updateFansBtn() {
		if (isFans) {
			findViewById(R.id.quxiaoguanzhu_tv).setVisibility(View.VISIBLE);
			findViewById(R.id.guanzhu_tv).setVisibility(View.GONE);
			findViewById(R.id.guanzhu_layout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							request(new FavHttpDelRequestModel(
									5,
									PersonShowActivity.this.id));
						}
					});
		} else {
			findViewById(R.id.quxiaoguanzhu_tv).setVisibility(View.GONE);
			findViewById(R.id.guanzhu_tv).setVisibility(View.VISIBLE);
			findViewById(R.id.guanzhu_layout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Common.getLoginState()) {
								Toast.makeText(PersonShowActivity.this,
												"请先登录", Toast.LENGTH_SHORT)
										.show();
								AccountActivity
										.open(
												PersonShowActivity.this,
												new AccountActivity.LoginListener() {
													@Override
													public void onFailed(
															String message) {
													}

													@Override
													public void onSuccess() {
														request(new FavHttpRequestModel(
																5,
																PersonShowActivity.this.id));
													}
												});
							} else {
								request(new FavHttpRequestModel(
										5,
										PersonShowActivity.this.id));
							}
						}
					});
		}
	}

	/**
	 * Fills the header in one of three ways: logged in viewing someone else, logged in viewing
	 * oneself, or logged out. The avatar URL is set on both the header view and the full-size
	 * overlay.
	 */
	public void updateHeaderView(OtherUserModelItem item) {
		((WebImageView) headerView.findViewById(R.id.person_header))
				.setImageUrl(item.getuHeader());
		((WebImageView) headerView.findViewById(R.id.person_header))
				.setDefaultBitmap(R.drawable.default_header);
		((WebImageView) findViewById(R.id.image_content))
				.setImageUrl(item.getuHeader());
		((WebImageView) headerView.findViewById(R.id.person_header1))
				.setBackgroundColor(getResources().getColor(R.color.white));

		((TextView) headerView.findViewById(R.id.person_name)).setText(item
				.getuName());
		((TextView) headerView.findViewById(R.id.person_location)).setText(item
				.getuLocation());
		((TextView) headerView.findViewById(R.id.person_desc)).setText(item
				.getuDesc());
		if (Common.getLoginState()) {
			if (!Common._AccountInfo.getUid().equals(id)) {
				headerView.findViewById(R.id.fans_divider_layout).setVisibility(
						View.VISIBLE);
				headerView.findViewById(R.id.mine_fans_tv_layout)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								FanListActivity
										.open(PersonShowActivity.this, 0, id);
							}
						});

                headerView.findViewById(R.id.mine_concern_tv_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FanListActivity.open(PersonShowActivity.this, 1, id);
                    }
                });
				headerView.findViewById(R.id.other_gender).setVisibility(
						View.VISIBLE);
				headerView.findViewById(R.id.otherlv)
						.setVisibility(View.VISIBLE);
				headerView.findViewById(R.id.person_gender).setVisibility(
						View.GONE);
				// In this branch the gender comes from the profile string: "1" shows the man icon,
				// "2" the woman icon, and any other value hides the icon.
				if (item.getuGender().equals("1")) {
					headerView.findViewById(R.id.other_gender).setVisibility(
							View.VISIBLE);
					((ImageView) headerView.findViewById(R.id.other_gender))
							.setImageResource(R.drawable.sex_man);
				} else if (item.getuGender().equals("2")) {
					headerView.findViewById(R.id.other_gender).setVisibility(
							View.VISIBLE);
					((ImageView) headerView.findViewById(R.id.other_gender))
							.setImageResource(R.drawable.sex_woman);
				} else {
					headerView.findViewById(R.id.other_gender).setVisibility(
							View.GONE);
				}

				((TextView) headerView.findViewById(R.id.otherlv))
						.setText("LV" + item.getLv());
				((TextView) headerView.findViewById(R.id.mine_notes_tv_num))
						.setText(String.valueOf(item.getNoteNum()));
				// A concern count of -1 is shown as "0" in this branch.
				if (item.getuConcern() == -1) {
					((TextView) headerView.findViewById(R.id.mine_concern_tv_num))
							.setText("0");
				} else {

					((TextView) headerView.findViewById(R.id.mine_concern_tv_num))
							.setText(String.valueOf(item.getuConcern()));
				}

				// A fan count of -1 is shown as "8888+" in this branch, but the fans field keeps
				// the value parsed in parseData.
				if (item.getuFans() == -1) {
					((TextView) headerView.findViewById(R.id.mine_fans_tv_num))
							.setText("8888+");
				} else {

					((TextView) headerView.findViewById(R.id.mine_fans_tv_num))
							.setText(String.valueOf(item.getuFans()));
				}
			} else {
				// On one's own profile, the divider layout and the other-user gender and level
				// views are hidden. Gender then comes from the account info as an int, 1 or 2, not
				// from the profile strings.
				headerView.findViewById(R.id.fans_divider_layout).setVisibility(
						View.GONE);
				headerView.findViewById(R.id.other_gender).setVisibility(
						View.GONE);
				headerView.findViewById(R.id.otherlv).setVisibility(View.GONE);
				headerView.findViewById(R.id.person_gender).setVisibility(
						View.VISIBLE);
				if (Common._AccountInfo.getGender() == 1) {
					headerView.findViewById(R.id.person_gender).setVisibility(
							View.VISIBLE);
					((ImageView) headerView.findViewById(R.id.person_gender))
							.setImageResource(R.drawable.sex_man);
				} else if (Common._AccountInfo.getGender() == 2) {
					headerView.findViewById(R.id.person_gender).setVisibility(
							View.VISIBLE);
					((ImageView) headerView.findViewById(R.id.person_gender))
							.setImageResource(R.drawable.sex_woman);
				} else {
					headerView.findViewById(R.id.person_gender).setVisibility(
							View.GONE);
				}
				// The empty-notes view is switched only in the own-profile branch.
				if (item.getNotes().size() == 0) {
					headerView.findViewById(R.id.emptyView).setVisibility(
							View.VISIBLE);
				} else {
					headerView.findViewById(R.id.emptyView).setVisibility(
							View.GONE);
				}
			}
		} else {
			// Logged-out viewers get the other-user layout, but no fan or concern list listeners
			// are set and the counts are shown as they come, so -1 appears as "-1".
			headerView.findViewById(R.id.fans_divider_layout).setVisibility(
					View.VISIBLE);
			headerView.findViewById(R.id.other_gender).setVisibility(
					View.VISIBLE);
			headerView.findViewById(R.id.otherlv).setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.person_gender).setVisibility(
					View.GONE);
			if (item.getuGender().equals("1")) {
				headerView.findViewById(R.id.other_gender).setVisibility(
						View.VISIBLE);
				((ImageView) headerView.findViewById(R.id.other_gender))
						.setImageResource(R.drawable.sex_man);
			} else if (item.getuGender().equals("2")) {
				headerView.findViewById(R.id.other_gender).setVisibility(
						View.VISIBLE);
				((ImageView) headerView.findViewById(R.id.other_gender))
						.setImageResource(R.drawable.sex_woman);
			} else {
				headerView.findViewById(R.id.other_gender).setVisibility(
						View.GONE);
			}

			((TextView) headerView.findViewById(R.id.otherlv)).setText("LV"
					+ item.getLv());

			((TextView) headerView.findViewById(R.id.mine_notes_tv_num))
					.setText(String.valueOf(item.getNoteNum()));
			((TextView) headerView.findViewById(R.id.mine_concern_tv_num))
					.setText(String.valueOf(item.getuConcern()));

			((TextView) headerView.findViewById(R.id.mine_fans_tv_num))
					.setText(String.valueOf(item.getuFans()));
		}
	}

	/**
	 * Wires the views before any data arrives. Here fans_divider_layout is looked up through the
	 * activity, while updateHeaderView looks it up inside headerView.
	 */
	protected void init() {

		listView = (XListView) findViewById(R.id.person_note_list);
		// The header is inflated with no parent and is attached to the list further down, before
		// setAdapter. Older Android versions need addHeaderView to come before setAdapter.
		headerView = View.inflate(this, R.layout.person_show_header, null);

		if (Common.getLoginState()) {
			if (!Common._AccountInfo.getUid().equals(id)) {
				findViewById(R.id.fans_divider_layout).setVisibility(
						View.VISIBLE);
			} else {
				findViewById(R.id.fans_divider_layout).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.fans_divider_layout).setVisibility(View.VISIBLE);
		}

		findViewById(R.id.personShowBackBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});

		// isFans is still false at this point, so the button starts in its follow state until the
		// profile arrives.
		updateFansBtn();

		headerView.findViewById(R.id.person_header).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImage();
					}
				});

		findViewById(R.id.image_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideImage();
					}
				});

		((RelativeLayout) findViewById(R.id.image_layout))
				.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		// Messaging needs a login; if the user is not logged in, the chat opens only after login
		// succeeds. The name passed is null when the profile has not loaded yet.
		findViewById(R.id.sixin_tv_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!Common.getLoginState()) {
							Toast.makeText(PersonShowActivity.this, "请先登录",
									Toast.LENGTH_SHORT).show();
							AccountActivity.open(
									PersonShowActivity.this,
									new AccountActivity.LoginListener() {

										@Override
										public void onSuccess() {
											ChatActivity.open(
													PersonShowActivity.this,
													id, item == null ? null : item.getuName());
										}

										@Override
										public void onFailed(String message) {
										}
									});
						} else {
							ChatActivity.open(PersonShowActivity.this, id,
									item == null ? null : item.getuName());
						}

					}
				});

		adapter = new PersonShowAdapter(this, notelist);
		// Both pull-to-refresh and pull-to-load are turned off, because the whole profile and its
		// notes come from the one request.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXScrollListener(new XListView.OnXScrollListener() {
			@Override
			public void onXScrolling(View view) {

			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Fade the title bar in as the header scrolls out of view
				if (firstVisibleItem == 0) {
					findViewById(R.id.titleLayout).setBackgroundColor(
							Color.argb(0, 16, 16, 16));
					((TextView) findViewById(R.id.titleTv)).setText("");
				} else if (firstVisibleItem == 1) {
					// top is how far the first visible child has scrolled above the list's top
					// edge, and it is scaled to an alpha from 0 to 230 over dip2px(270). For
					// example, if dip2px(270) returned 540, a top of 270 would give an alpha of
					// 115.
					int top = -absListView.getChildAt(0).getTop();
					int alpha = (int) (top * 230 / Float.valueOf(DPIUtil
							.dip2px(270)));

					findViewById(R.id.titleLayout).setBackgroundColor(
							Color.argb(alpha, 16, 16, 16));
					((TextView) findViewById(R.id.titleTv)).setText("");
					Log.d("scrollYYY",
							"yyyyyyyy"
									+ (int) (top * 230 / Float.valueOf(DPIUtil
											.dip2px(270))));

				} else if (firstVisibleItem > 1) {
					findViewById(R.id.titleLayout).setBackgroundColor(
							Color.argb(230, 16, 16, 16));
					if (item != null) {
						((TextView) findViewById(R.id.titleTv))
								.setText(item.getuName());
					}
				}
			}
		});
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);

		// The edit button is shown only to a logged-in viewer on their own profile. When no one is
		// logged in, its visibility is left as the layout defines it.
		if (Common.getLoginState()) {
			if (Common._AccountInfo.getUid().equals(id)) {
				findViewById(R.id.bianjiTv).setVisibility(View.VISIBLE);
				findViewById(R.id.bianjiTv).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PersonalActivity.open(PersonShowActivity.this,
										PERSON_EDIT);
							}
						});
			} else {
				findViewById(R.id.bianjiTv).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Cancelled results return without calling super. A PERSON_EDIT result of RESULT_OK closes
	 * this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == PERSON_EDIT && resultCode == RESULT_OK) {
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Back closes the full-size avatar overlay if it is on screen; only when the overlay is gone
	 * does back leave the activity.
	 */
	@Override
	public void onBackPressed() {
		if (findViewById(R.id.image_layout).isShown()) {
			hideImage();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Builds one row per note from the shared notelist. The author avatar, level and name come
	 * from the outer item, so every row shows the profile owner, and item is set before notelist
	 * is filled.
	 */
	public class PersonShowAdapter extends BaseAdapter {

		private ArrayList<JsonModelItem> mDatas;
		private Context mContext;
		private LayoutInflater mInflater;

		public PersonShowAdapter(Context context,
				ArrayList<JsonModelItem> mDatas) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			this.mDatas = mDatas;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return mDatas == null ? 0 : mDatas.size();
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
			View view;
			// Rows are reused from convertView, so every view in the row, including the city and
			// place parts, is set again on each bind to avoid showing old data.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.person_show_item, null);
			} else {
				view = convertView;
			}

			// Every entry in notelist is expected to be a PersonNoteModelItem; any other type
			// throws ClassCastException here.
			final PersonNoteModelItem note = (PersonNoteModelItem) mDatas
					.get(position);

			RelativeLayout titleLayout = (RelativeLayout) view
					.findViewById(R.id.homeNoteItemTitleLayout);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UrlConnect.parseUrl(PersonShowActivity.this, "yuwei://note/" + note.getId());
				}
			});

			TextView mNoteName = (TextView) view.findViewById(R.id.NoteName);
			TextView mRestName = (TextView) view
					.findViewById(R.id.NoteRestName);
			TextView mCityName = (TextView) view
					.findViewById(R.id.NoteCityName);
			TextView mNoteDate = (TextView) view.findViewById(R.id.NoteDate);
			TextView mAuthorName = (TextView) view
					.findViewById(R.id.NoteAruther);
			TextView mNoteLikeNum = (TextView) view.findViewById(R.id.likeNum);
			TextView mNoteFavNum = (TextView) view.findViewById(R.id.favNum);

			((WebImageView) view.findViewById(R.id.homeNoteItemImage))
					.setImageUrl(note.getCover());
			((WebImageView) view.findViewById(R.id.authorHeader))
					.setImageUrl(item.getuHeader());
			((WebImageView) view.findViewById(R.id.authorHeader))
					.setDefaultBitmap(R.drawable.default_header);
			((TextView) view.findViewById(R.id.authorLv)).setText("LV"
					+ item.getLv());
			view.findViewById(R.id.authorLv).setVisibility(View.VISIBLE);
			((WebImageView) view.findViewById(R.id.authorHeader1))
					.setBackgroundColor(getResources().getColor(R.color.white));
			// The note date is a string holding a number that is parsed as a long; a value that is
			// not a number throws NumberFormatException.
			mNoteDate.setText(DateTimeUtils.getDate(Long.valueOf(note.getDate())));
			mNoteName.setText(note.getName());
			// The pin icon and the city text appear only when a city is present; otherwise the
			// text is cleared and the icon hidden.
			if (!TextUtils.isEmpty(note.getCity())) {
				((ImageView) view.findViewById(R.id.NoteCityNameImage))
						.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.NoteCityName))
						.setText(note.getCity());
			} else {
				((TextView) view.findViewById(R.id.NoteCityName)).setText("");
				((ImageView) view.findViewById(R.id.NoteCityNameImage))
						.setVisibility(View.GONE);
			}

			// The place name is hidden when empty; its old text stays but cannot be seen while the
			// view is GONE.
			if (!TextUtils.isEmpty(note.getRest())) {
				view.findViewById(R.id.NoteRestName).setVisibility(
						View.VISIBLE);
				((TextView) view.findViewById(R.id.NoteRestName)).setText(note
						.getRest());
			} else {
				view.findViewById(R.id.NoteRestName).setVisibility(View.GONE);
			}
			mAuthorName.setText(item.getuName());
			mNoteFavNum.setText(note.getFav());
			mNoteLikeNum.setText(note.getVote());
			return view;
		}
	}
}
