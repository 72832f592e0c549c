/*
 * Builds its own children: a horizontal row of tab TextViews on top and a ViewPager below that
 * takes the remaining height. A tab click sets the pager's current item, and the pager's
 * page-selected callback recolors the tabs, so both directions end in selectTab. init must get
 * names and icons of equal length, one per adapter page, before showBubbleText is called, because
 * showBubbleText reads mNames.
 */
package com.mellalor.android.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of tabs (icon, and the name once showBubbleText shows it) above a ViewPager. Tapping a tab
 * turns to its page; turning the page selects its tab.
 */
public class NoteListViewPager extends LinearLayout {

	/**
	 * ARGB text colors: orange for the selected tab, grey for the others.
	 */
	private static final int COLOR_SELECTED = 0xFFFF6600, COLOR_NORMAL = 0xFF999999;

	private LinearLayout mTabs;
	private ViewPager mPager;
	private String[] mNames;

	public NoteListViewPager(Context context) {
		super(context);
		setup(context);
	}

	public NoteListViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		setOrientation(VERTICAL);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mPager = new ViewPager(context);
		// A pager created in code has no id, and FragmentPagerAdapter, for one, tags its fragments
		// with the pager's id.
		mPager.setId(View.generateViewId());
		// Height 0 with weight 1 gives the pager all the height left below the tab row.
		addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	/** One tab per name, with its icon; the names show once showBubbleText is called. */
	public void init(String[] names, int[] icons) {
		mNames = names;
		mTabs.removeAllViews();
		// 8 dp in pixels; for example, density 2 gives 16 px of vertical padding and 8 px between
		// the icon and the text.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < names.length; i++) {
			android.widget.TextView tab = new android.widget.TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, pad, 0, pad);
			tab.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
			tab.setCompoundDrawablePadding(pad / 2);
			final int page = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(page);
				}
			});
			mTabs.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		// Colors the tabs for the page already shown, because no page-change callback fires for
		// it.
		selectTab(mPager.getCurrentItem());
	}

	public void setAdapter(PagerAdapter adapter) {
		mPager.setAdapter(adapter);
	}

	/**
	 * i must be a tab index created by init, and a tab's text stays empty until this call.
	 */
	public void showBubbleText(int i) {
		((android.widget.TextView) mTabs.getChildAt(i)).setText(mNames[i]);
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			android.widget.TextView tab = (android.widget.TextView) mTabs.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}
}
