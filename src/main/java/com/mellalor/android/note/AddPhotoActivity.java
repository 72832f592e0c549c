/*
 * Lets the user choose up to a maximum number of device photos, or take a new one, and returns
 * their file paths to the caller. A background thread reads JPEG and PNG rows from the media store
 * into per-folder lists, then posts a message so the main thread picks a starting folder and wires
 * the folder picker. Picking a folder refills the shared photoModel and photoPath lists that the
 * grid adapter and the full-screen pager both read, so each change notifies both. Checked photos
 * gather in photoModelSelect, which setCallBack turns into the "select" string array of the
 * result.
 */
package com.mellalor.android.note;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseActivity;
import com.mellalor.android.adapter.BeanAdapter;
import com.mellalor.android.common.Common;
import com.mellalor.android.ui.ShowImagePage;
import com.mellalor.android.ui.TextView;
import com.mellalor.android.yuwei_sdk.base.utils.DPIUtil;
import com.mellalor.android.yuwei_sdk.base.utils.ImageUtils;
import com.mellalor.android.yuwei_sdk.base.widget.WebImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AddPhotoActivity extends YuweiBaseActivity {
	/**
	 * Marker URL for a leading camera tile. When the first model of the shown list carries it,
	 * grid position 0 opens the camera and any other position maps to pager index position minus
	 * one.
	 */
	private static final String ADD_URL = "yw.add";
	/**
	 * Models of the folder now shown. The grid adapter is bound to this same list object, so it is
	 * refilled in place and never replaced.
	 */
	private ArrayList<PhotoModel> photoModel = new ArrayList<PhotoModel>();
	/**
	 * Checked photos in the order they were checked. This order becomes the order of the returned
	 * paths.
	 */
	private ArrayList<PhotoModel> photoModelSelect = new ArrayList<PhotoModel>();
	/**
	 * Paths of the shown folder without the marker entry, passed by reference to the image pager.
	 */
	private ArrayList<String> photoPath = new ArrayList<String>();
	/**
	 * Folder name to its photos, newest first: rows arrive in ascending date_modified order and
	 * each photo after a folder's first is inserted at the front.
	 */
	private HashMap<String, ArrayList<PhotoModel>> photoMap = new HashMap<String, ArrayList<PhotoModel>>();
	/**
	 * One entry per folder, holding the folder name and its first-read (oldest) photo as cover.
	 * Camera, AnnualMeeting and Screenshots folders are moved to the front.
	 */
	private ArrayList<PhotoModel> photoGroup = new ArrayList<PhotoModel>();
	private ShowImagePage mImagePagerPopupWindow;
	private TextView finish;
	private BeanAdapter photoNewAdapter;
	private BeanAdapter photoGroupAdapter;
	private String[] returnUrl;
	private GridView addPoiPhoto;
	private ListView photoGroupListView;
	private View photoGroupListLayout;
	private TextView groupNameText;
	private View groupNameLayout;
	/**
	 * Folder shown first when the scan ends. If it is absent, the handler falls back to the first
	 * key of photoMap, whose iteration order HashMap does not define.
	 */
	private String groupName = "Camera";
	private PhotoModel selectedGroup;
	/**
	 * Selection limit taken from the "max" extra, 9 when the extra is missing.
	 */
	private int maxPhoto;
	/**
	 * File the camera app is asked to write to. onActivityResult reads it back when the capture
	 * succeeds.
	 */
	private String tempPath;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 414;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it. Here that is the
	 * main thread, during activity construction, so this code may touch views after the background
	 * scan.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// no images found: nothing to select
				if (photoMap.isEmpty())
					break;
				// Example: with only "DCIM" and "Download" folders and no "Camera", whichever key
				// the HashMap yields first is shown.
				if (!photoMap.containsKey(groupName)) {
					Iterator<String> it = photoMap.keySet().iterator();
					groupName = it.next();
				}
				// Each photoMap key has a matching group entry, because the scan adds both
				// together.
				for (PhotoModel g : photoGroup) {
					if (g.getName().equals(groupName)) {
						selectedGroup = g;
						g.setSelected(true);
						break;
					}
				}
				// onGroupSelected clears and then sets the flag on the same group again, so this
				// group ends up selected and its photos fill the grid.
				onGroupSelected(selectedGroup);
				photoNewAdapter.notifyDataSetChanged();
				// The folder-picker adapter is built lazily on the first header tap, after the
				// group list is complete.
				groupNameLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (photoGroupAdapter == null) {
							photoGroupAdapter = new BeanAdapter(AddPhotoActivity.this,
									photoGroup, R.layout.photo_group_item,
									new String[] {}, new int[] {}) {

								@Override
								public View getView(final int position,
										View convertView, ViewGroup parent) {
									View view = super.getView(position,
											convertView, parent);

									final PhotoModel item = (PhotoModel) getItem(position);
									WebImageView firstPhoto = (WebImageView) view
											.findViewById(R.id.firstPhoto);
									TextView groupName = (TextView) view
											.findViewById(R.id.groupName);
									TextView groupCount = (TextView) view
											.findViewById(R.id.groupCount);
									View selectedFlag = view
											.findViewById(R.id.selectedFlag);
									if (item.isSelected)
										selectedFlag.setVisibility(View.VISIBLE);
									else
										selectedFlag.setVisibility(View.GONE);

									firstPhoto.setImageFile(item.getUrl(),
											DPIUtil.dip2px(60));
									groupName.setText(item.getName());
									// Count comes from the folder's list in photoMap. For example,
									// 12 photos show "12张".
									groupCount.setText(photoMap.get(
											item.getName()).size()
											+ "张");

									// Tapping anywhere on a row closes the picker and switches
									// folder.
									view.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											hideGroup();
											onGroupSelected(item);
										}
									});
									return view;
								}
							};
							photoGroupListView
									.setAdapter(photoGroupAdapter);
						}
						if (photoGroupListLayout.getVisibility() == View.VISIBLE)
							hideGroup();
						else
							showGroup();
					}
				});
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Starts the picker for a result. The caller reads the chosen paths from the "select" extra.
	 */
	public static void open(Activity context, int max, int requestCode) {
		Intent intent = new Intent(context, AddPhotoActivity.class);
		intent.putExtra("max", max);

		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_photo);
		findViewById(R.id.note_back_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						AddPhotoActivity.this.finish();
					}
				});
		// The limit must be read before initView, because the checkbox listeners and the pager
		// compare against it.
		maxPhoto = getIntent().getIntExtra("max", 9);
		initView();
		updateData();

	}

	private void updateData() {

		// Reads the media store off the main thread, ordered by date_modified ascending. Rows
		// without a path or folder, and files inside .thumbnails folders, are skipped.
		new Thread() {
			@Override
			public void run() {

				try {
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = AddPhotoActivity.this
							.getContentResolver();

					Cursor cursor = mContentResolver.query(mImageUri, null,
							"mime_type=? or mime_type=?", new String[] {
									"image/jpeg", "image/png"
							}, "date_modified");
					// With a null cursor no message is posted, so the grid stays empty and the
					// folder header gets no click listener.
					if (cursor != null) {
						while (cursor.moveToNext()) {
							String path = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							if (path == null || new File(path).getParentFile() == null)
								continue;
							String parentName = new File(path).getParentFile()
									.getName();
							if (parentName.equals(".thumbnails"))
								continue;
							// The first photo of a new folder also becomes that folder's group
							// cover.
							if (!photoMap.containsKey(parentName)) {
								ArrayList<PhotoModel> childList = new ArrayList<PhotoModel>();
								childList.add(new PhotoModel(path, false));
								// Each match is inserted at index 0, so among these folders the
								// one found last ends up first. Screenshots is matched in any
								// letter case.
								if (parentName.equals("Camera")
										|| parentName.equals("AnnualMeeting")
										|| parentName
												.equalsIgnoreCase("Screenshots"))
									photoGroup.add(0, new PhotoModel(path,
											parentName, false));
								else
									photoGroup.add(new PhotoModel(path,
											parentName, false));
								photoMap.put(parentName, childList);
							} else
								photoMap.get(parentName).add(0,
										new PhotoModel(path,

										false));
						}

						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
						Message msg = new Message();
						msg.what = 0;
						// Hands off to the main thread only after every row has been added, so the
						// handler sees complete lists.
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Builds the pager once and reuses it, so later calls only show it at index. Its data is
	 * photoPath, which onGroupSelected refills in place before notifying it.
	 */
	private void showImagePagerPopupWindow(int index) {
		if (mImagePagerPopupWindow == null) {
			mImagePagerPopupWindow = new ShowImagePage(this, photoPath, 2);
			mImagePagerPopupWindow
					.setOnRightClickListener(new ShowImagePage.OnRightClickListener() {

						@Override
						public void onClick(int index, String s) {
							// The pager's right button returns the current selection at once, even
							// when nothing is checked.
							setCallBack();
						}
					});
			mImagePagerPopupWindow
					.setOnItemSelectedListener(new ShowImagePage.onItemSelectedListener() {

						@Override
						public void onItemSelected(int index,
								boolean isSelected) {
							PhotoModel item = photoModel.get(index);
							item.setSelected(isSelected);
							// Keeps the model flag and the selection list in step, then refreshes
							// the pager count and the grid tiles.
							if (isSelected) {
								photoModelSelect.add(item);
							} else {
								photoModelSelect.remove(item);
							}
							mImagePagerPopupWindow
									.setCurrentNum(photoModelSelect.size());
							photoNewAdapter.notifyDataSetChanged();
						}
					});
			mImagePagerPopupWindow
					.setOnPageSelectedListener(new ShowImagePage.OnPageSelectedListener() {

						@Override
						public void onPageSelected(int index) {
							// Skips the marker entry when present. For example, pager index 0 then
							// maps to model index 1.
							PhotoModel model = photoModel.get(0);
							PhotoModel item;
							if (model.getUrl().equals(ADD_URL)) {
								item = photoModel.get(index + 1);
							} else {
								item = photoModel.get(index);
							}
							mImagePagerPopupWindow.setItemSelected(item
									.getSelected());
						}
					});
			// The limit and every listener must be set before init.
			mImagePagerPopupWindow.setMaxNum(maxPhoto);
			mImagePagerPopupWindow.init();
		}
		mImagePagerPopupWindow.show(this, index);
		// Count is refreshed on every show, because grid taps may have changed the selection while
		// the pager was hidden.
		mImagePagerPopupWindow.setCurrentNum(photoModelSelect.size());

	}

	private void showGroup() {
		photoGroupListLayout.setVisibility(View.VISIBLE);
		Animation inFromBottom = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_from_bottom);
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		// Both animations are forced to 300 ms, whatever the animation resources declare.
		inFromBottom.setDuration(300);
		fadeIn.setDuration(300);
		photoGroupListView.startAnimation(inFromBottom);
		photoGroupListLayout.startAnimation(fadeIn);
	}

	private void hideGroup() {
		Animation outFromBottom = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_to_bottom);
		Animation fadeIn = AnimationUtils.loadAnimation(this,
				R.anim.fade_out_exit);
		outFromBottom.setDuration(300);
		fadeIn.setDuration(300);
		photoGroupListView.startAnimation(outFromBottom);
		photoGroupListLayout.startAnimation(fadeIn);
		photoGroupListLayout.setVisibility(View.GONE);
	}

	/**
	 * Clears the previous group's flag before flagging the new one, so only one row of the picker
	 * shows the mark. Checked photos in other folders stay in photoModelSelect, because only the
	 * shown lists are rebuilt.
	 */
	private void onGroupSelected(PhotoModel group) {
		if (selectedGroup != null)
			selectedGroup.setSelected(false);
		selectedGroup = group;
		selectedGroup.setSelected(true);
		if (photoGroupAdapter != null)
			photoGroupAdapter.notifyDataSetChanged();
		groupNameText.setText(group.getName());
		photoModel.clear();
		// Group names come from the same scan that filled photoMap, so the lookup finds a list.
		photoModel.addAll(photoMap.get(group.getName()));
		photoPath.clear();
		for (PhotoModel p : photoModel) {
			// The marker entry has no file behind it, so it is left out of the pager paths.
			if (!p.getUrl().equals(ADD_URL))
				photoPath.add(p.getUrl());
		}
		if (mImagePagerPopupWindow != null)
			mImagePagerPopupWindow.notifyDataSetChanged();
		photoNewAdapter.notifyDataSetChanged();
	}

	private void initView() {
		View photoPickUpBottom = findViewById(R.id.photoPickUpBottom);
		// A listener that does nothing still makes the bar clickable, so taps on it are consumed
		// and do not reach views beneath.
		photoPickUpBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		groupNameLayout = findViewById(R.id.groupNameLayout);
		groupNameText = (TextView) findViewById(R.id.groupName);
		photoGroupListLayout = findViewById(R.id.photoGroupListLayout);
		// Tapping the dimmed backdrop outside the list closes the picker.
		photoGroupListLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideGroup();
			}
		});
		photoGroupListView = (ListView) findViewById(R.id.photoGroupListView);
		addPoiPhoto = (GridView) findViewById(R.id.poi_gridview);
		addPoiPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Example with the marker first: position 0 starts the camera and position 3 opens
				// pager index 2. Without it, position 3 opens index 3.
				PhotoModel model = photoModel.get(0);
				if (model.getUrl().equals(ADD_URL)) {
					if (i > 0) {
						showImagePagerPopupWindow(i - 1);
					} else {
						// Names the capture after the current time in milliseconds, under
						// ImageUtils.ALBUM_PATH.
						tempPath = ImageUtils.ALBUM_PATH
								+ System.currentTimeMillis() + ".jpg";
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(tempPath)));
						startActivityForResult(cameraIntent,
								PHOTO_REQUEST_TAKEPHOTO);
					}
				} else {
					showImagePagerPopupWindow(i);
				}
			}

		});
		finish = (TextView) findViewById(R.id.noteFinish);
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				int size = photoModelSelect.size();
				// An empty selection only shows a prompt and keeps the picker open.
				if (size > 0) {
					setCallBack();
				} else {
					Toast.makeText(AddPhotoActivity.this, "请选择照片",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		photoNewAdapter = new BeanAdapter(this, photoModel,
				R.layout.poi_select_photo, new String[] {}, new int[] {}) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				final View view = super.getView(position, convertView, parent);
				final WebImageView webImageView = (WebImageView) view
						.findViewById(R.id.nativePhoto);
				final ImageView checkPhoto = (ImageView) view
						.findViewById(R.id.checkPhoto);
				final View poiPhotoForeground = view
						.findViewById(R.id.poiPhotoForeground);

				PhotoModel item = photoModel.get(position);
				checkPhoto.setSelected(item.getSelected());
				poiPhotoForeground
						.setVisibility((item.getSelected()) ? View.VISIBLE
								: View.GONE);
				// Cells are square, a quarter of the screen width after 40dp of spacing. For
				// example, 1080 px at density 3 gives (1080 - 120) / 4 = 240 px.
				int w = (Common._ScreenWidth - DPIUtil.dip2px(40)) / 4;
				view.setLayoutParams(new AbsListView.LayoutParams(w, w));

				String url = item.getUrl();

				webImageView.setNeedFadeIn(true);
				webImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				webImageView.setBackgroundColor(getResources().getColor(
						R.color.touming));
				webImageView.setImageFile(url, w);

				checkPhoto.setVisibility(View.VISIBLE);
				// The check hit area is half a cell per side, 120 px in the example above.
				checkPhoto
						.setLayoutParams(new RelativeLayout.LayoutParams(w / 2,
								w / 2));
				checkPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoModel item = photoModel.get(position);
						boolean select = !item.getSelected();
						// The limit blocks only new selections, so unchecking is always allowed.
						if (select
								&& photoModelSelect.size() >= maxPhoto) {
							Toast.makeText(AddPhotoActivity.this,
									"最多选择" + maxPhoto + "张图片",
									Toast.LENGTH_SHORT).show();
						} else {
							// Updates only the views of this tile, with no adapter refresh.
							View poiPhotoForeground = view
									.findViewById(R.id.poiPhotoForeground);
							ImageView checkPhoto = (ImageView) view
									.findViewById(R.id.checkPhoto);
							poiPhotoForeground
									.setVisibility((select) ? View.VISIBLE
											: View.GONE);
							checkPhoto.setSelected(select);
							item.setSelected(select);
							if (select) {
								photoModelSelect.add(item);
							} else {
								photoModelSelect.remove(item);
							}
						}
					}
				});
				return view;
			}
		};
		addPoiPhoto.setAdapter(photoNewAdapter);

	}

	/**
	 * Copies the selected paths, in selection order, into the "select" extra and closes with
	 * RESULT_OK. For example, checking b and then a returns {b, a}.
	 */
	private void setCallBack() {
		int size = photoModelSelect.size();
		returnUrl = new String[size];
		for (int i = 0; i < size; i++) {
			returnUrl[i] = photoModelSelect.get(i).getUrl();
		}
		Intent intent = new Intent();
		intent.putExtra("select", returnUrl);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Serves both as a photo and as a folder entry. photoUrl is the file or cover path, name is
	 * set only for folders, and isSelected means checked for photos and currently shown for
	 * folders.
	 */
	public class PhotoModel {
		private String photoUrl;
		private String name;
		private boolean isSelected;

		public PhotoModel(String photoUrl, boolean isSelected) {
			this.photoUrl = photoUrl;
			this.isSelected = isSelected;
		}

		public PhotoModel(String photoUrl, String name, boolean isSelected) {
			this.photoUrl = photoUrl;
			this.name = name;
			this.isSelected = isSelected;
		}

		public void setUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public String getUrl() {
			return photoUrl;
		}

		public boolean getSelected() {
			return isSelected;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open folder picker. It leaves the activity only when the picker is
		// hidden.
		if (photoGroupListLayout != null
				&& photoGroupListLayout.getVisibility() == View.VISIBLE)
			hideGroup();
		else
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful capture replaces any gallery selection with the new file alone and returns
		// it at once.
		if (requestCode == PHOTO_REQUEST_TAKEPHOTO && resultCode == RESULT_OK) {
			photoModelSelect.clear();
			photoModelSelect.add(new PhotoModel(tempPath, true));
			setCallBack();
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}
}
