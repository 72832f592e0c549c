/*
 * Backs a list view with any list. getCount treats a null list as empty, getItemId is the row
 * position, and getView reuses the recycled row or inflates the one layout. setData swaps in the
 * whole list and triggers a redraw.
 */
package com.mellalor.android.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter over a list whose rows are inflated from one layout; subclasses fill the row in
 * getView after calling super.getView. (from/to, bean fields bound to row views, are always empty.)
 */
public class BeanAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<?> mData;
	private int mLayoutId;

	public BeanAdapter(Context context, List<?> data, int layoutId, String[] from, int[] to) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mLayoutId = layoutId;
	}

	public void setData(List<?> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not check for null; the list view asks only for positions
		// below getCount.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(mLayoutId, parent, false);
		return convertView;
	}
}
