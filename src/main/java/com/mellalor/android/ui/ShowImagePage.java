/*
 * init builds a full-screen Dialog holding a ViewPager of the photos, with a top bar of back,
 * count, select and right buttons; init must run before show. The class keeps no selection list of
 * its own. The caller pushes the selected count with setCurrentNum and the shown photo's state
 * with setItemSelected, and hears taps through the three listeners. The select button appears only
 * for type 2, and selecting is refused once currentNum reaches maxNum.
 */
package com.mellalor.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mellalor.android.common.Common;

import java.util.ArrayList;

/**
 * Full-screen preview of the picker's photos: pages through the paths, with a select toggle for
 * the shown photo, the number selected of the limit, and a right button that ends the choice.
 */
public class ShowImagePage {

	public interface OnRightClickListener {
		void onClick(int index, String s);
	}

	public interface onItemSelectedListener {
		void onItemSelected(int index, boolean isSelected);
	}

	public interface OnPageSelectedListener {
		void onPageSelected(int index);
	}

	private final Context context;
	private final ArrayList<String> paths;
	/** 2: local photos that can be selected. */
	private final int type;
	private Dialog dialog;
	private ViewPager pager;
	private PagerAdapter adapter;
	private android.widget.TextView count, select, right;
	/**
	 * The limit defaults to 9, and a later setMaxNum shows only at the next setCurrentNum.
	 */
	private int currentNum, maxNum = 9;
	private boolean itemSelected;
	private OnRightClickListener rightListener;
	private onItemSelectedListener selectedListener;
	private OnPageSelectedListener pageListener;

	public ShowImagePage(Context context, ArrayList<String> paths, int type) {
		this.context = context;
		this.paths = paths;
		this.type = type;
	}

	public void setOnRightClickListener(OnRightClickListener l) {
		rightListener = l;
	}

	public void setOnItemSelectedListener(onItemSelectedListener l) {
		selectedListener = l;
	}

	public void setOnPageSelectedListener(OnPageSelectedListener l) {
		pageListener = l;
	}

	public void setMaxNum(int max) {
		maxNum = max;
	}

	public void setCurrentNum(int num) {
		currentNum = num;
		// Before init the views do not exist yet, so the value is only stored, and init shows it
		// by calling this method at its end.
		if (count != null) {
			count.setText(currentNum + "/" + maxNum);
			right.setText("完成(" + currentNum + ")");
		}
	}

	public void setItemSelected(boolean selected) {
		itemSelected = selected;
		if (select != null) {
			select.setSelected(selected);
			select.setText(selected ? "已选择" : "选择");
		}
	}

	public void init() {
		dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(Color.BLACK);
		pager = new ViewPager(context);
		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object o) {
				return view == o;
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes notifyDataSetChanged recreate every page, so changes to
				// paths appear.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(context);
				BitmapFactory.Options o = new BitmapFactory.Options();
				// Decodes at half the width and half the height, a quarter of the pixels. A path
				// that fails to decode gives a null bitmap and an empty page.
				o.inSampleSize = 2;
				image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), o));
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		};
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (pageListener != null) {
					pageListener.onPageSelected(position);
				}
			}
		});
		root.addView(pager);
		LinearLayout bar = new LinearLayout(context);
		bar.setBackgroundColor(0x99000000);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		android.widget.TextView back = button("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		count = button("");
		select = button("");
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only selecting is checked against the limit. At 9 of 9 another photo can't be
				// selected, but a selected one can still be unselected. currentNum is not changed
				// here, so the caller must push the new count.
				boolean selected = !itemSelected;
				if (selected && currentNum >= maxNum) {
					Toast.makeText(context, "最多选择" + maxNum + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				setItemSelected(selected);
				if (selectedListener != null) {
					selectedListener.onItemSelected(pager.getCurrentItem(), selected);
				}
			}
		});
		right = button("");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling the listener; an index outside paths, as with empty
				// paths, passes a null path.
				dialog.dismiss();
				if (rightListener != null) {
					int i = pager.getCurrentItem();
					rightListener.onClick(i, i < paths.size() ? paths.get(i) : null);
				}
			}
		});
		bar.addView(back, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(count, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (type == 2) {
			bar.addView(select, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		bar.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		// The bar overlays the top of the pager inside the FrameLayout.
		root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		dialog.setContentView(root);
		// Shows the count and selection values that were set before init.
		setCurrentNum(currentNum);
		setItemSelected(itemSelected);
	}

	private android.widget.TextView button(String text) {
		android.widget.TextView t = new android.widget.TextView(context);
		t.setText(text);
		t.setTextColor(Color.WHITE);
		t.setGravity(Gravity.CENTER);
		// 12 dp using Common._Density; for example, 1.5 gives 18 px on every side.
		int pad = (int) (12 * Common._Density);
		t.setPadding(pad, pad, pad, pad);
		return t;
	}

	/** Shows the photo at index of the paths. */
	public void show(Activity activity, int index) {
		// The page listener is called here directly, because setCurrentItem on the page already
		// shown, such as 0 on a fresh pager, fires no onPageSelected.
		dialog.show();
		pager.setCurrentItem(index, false);
		if (pageListener != null) {
			pageListener.onPageSelected(index);
		}
	}

	public void notifyDataSetChanged() {
		// Does nothing before init, since the adapter is created there.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
