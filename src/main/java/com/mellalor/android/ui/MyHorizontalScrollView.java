/*
 * Fills an inner LinearLayout with one view per adapter position and stays in step with the
 * adapter through a DataSetObserver, so notifyDataSetChanged rebuilds the whole row. Each view's
 * click goes to the item listener with its adapter position. onScrollChanged maps the scroll
 * offset to an index using the first child's width and reports only when that index changes.
 * Nothing is shown or reported until initDatas has run.
 */
package com.mellalor.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal row of the views of an adapter: initDatas puts every adapter view into the inner
 * horizontal LinearLayout (the XML's, or one made here). A tap reports the view and its position;
 * scrolling reports the first visible item.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface CurrentImageChangeListener {
		void onCurrentImgChanged(int position, View viewIndicator);
	}

	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

	private CurrentImageChangeListener mChangeListener;
	private OnItemClickListener mClickListener;
	private LinearLayout mContainer;
	/**
	 * -1 means nothing has been reported yet, so the first scroll after a fill always reports,
	 * even for index 0.
	 */
	private int mCurrent = -1;
	private BaseAdapter mAdapter;
	/** A change of the adapter's data fills the row again. */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			initDatas(mAdapter);
		}
	};

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
		mChangeListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mClickListener = listener;
	}

	public void initDatas(BaseAdapter adapter) {
		// The observer is registered once per adapter, and calling again with the same adapter
		// only rebuilds the row.
		if (adapter != mAdapter) {
			if (mAdapter != null)
				mAdapter.unregisterDataSetObserver(mObserver);
			mAdapter = adapter;
			adapter.registerDataSetObserver(mObserver);
		}
		if (mContainer == null) {
			// A LinearLayout child declared in XML is reused, keeping its own layout params and
			// styling.
			if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
				mContainer = (LinearLayout) getChildAt(0);
			} else {
				mContainer = new LinearLayout(getContext());
				addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			mContainer.setOrientation(LinearLayout.HORIZONTAL);
		}
		mContainer.removeAllViews();
		// Reset so the next scroll reports the current item again after a rebuild.
		mCurrent = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is always null, so every rebuild creates fresh views. A null view is
			// skipped, while later views keep their adapter index for clicks.
			final View view = adapter.getView(i, null, mContainer);
			if (view == null)
				continue;
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null)
						mClickListener.onClick(view, position);
				}
			});
			mContainer.addView(view);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mContainer == null || mContainer.getChildCount() == 0)
			return;
		View first = mContainer.getChildAt(0);
		// Assumes every child is as wide as the first. For example, width 200 and offset 450 give
		// index 2, capped at the last child. A first child not yet laid out (width 0) gives 0.
		int position = first.getWidth() > 0 ? Math.min(l / first.getWidth(), mContainer.getChildCount() - 1) : 0;
		if (position != mCurrent) {
			mCurrent = position;
			if (mChangeListener != null)
				mChangeListener.onCurrentImgChanged(position, mContainer.getChildAt(position));
		}
	}
}
