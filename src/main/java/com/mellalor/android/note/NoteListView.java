/*
 * Shows NoteInfoModelItem rows in an XListView. An inline BeanAdapter binds each row by hand,
 * setNotelist swaps in the data, update redraws the rows, and a tap on a row hands that note's url
 * to UrlConnect. The click listener reads the notelist field, so it always matches the list last
 * given to setNotelist.
 */
package com.mellalor.android.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mellalor.android.R;
import com.mellalor.android.adapter.BeanAdapter;
import com.mellalor.android.model.Item.NoteInfoModelItem;
import com.mellalor.android.ui.XListView;
import com.mellalor.android.utils.UrlConnect;
import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;
import com.mellalor.android.yuwei_sdk.base.widget.WebImageView;

import java.util.ArrayList;

/**
 * A pull-to-refresh list of notes (NoteInfoModelItem); a tap opens the note through its url.
 */
public class NoteListView extends XListView {

	private ArrayList<JsonModelItem> notelist = new ArrayList<JsonModelItem>();
	private int type;

	/**
	 * Field initializers run after the XListView constructor, so getContext is already set here;
	 * the empty from and to arrays leave all binding to getView.
	 */
	private BeanAdapter adapter = new BeanAdapter(getContext(), notelist, R.layout.note_list_item, new String[] {}, new int[] {}) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = super.getView(position, convertView, parent);
			NoteInfoModelItem item = (NoteInfoModelItem) getItem(position);
			((WebImageView) convertView.findViewById(R.id.homeNoteItemImage)).setImageUrl(item.getCover());
			setText(convertView, R.id.NoteName, item.getName());
			setText(convertView, R.id.NoteCityName, item.getCity());
			setText(convertView, R.id.NoteRestName, item.getRest());
			// The author name comes from the note's UserInfoModelItem, which gives an empty string
			// when the name is missing.
			setText(convertView, R.id.NoteAruther, item.getUser().getUname());
			setText(convertView, R.id.likeNum, String.valueOf(item.getVote()));
			setText(convertView, R.id.favNum, String.valueOf(item.getFav()));
			return convertView;
		}
	};

	public NoteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(adapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include the list's header views, so the header count is subtracted
				// first: with one header, position 3 maps to note 2.
				int index = position - getHeaderViewsCount();
				// Taps on headers or footers fall outside the list and are ignored.
				if (index >= 0 && index < notelist.size()) {
					UrlConnect.parseUrl(getContext(), ((NoteInfoModelItem) notelist.get(index)).getUrl());
				}
			}
		});
	}

	private static void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	public void setNotelist(ArrayList<JsonModelItem> list) {
		// A null list is replaced by an empty one, so neither the adapter nor the click check ever
		// sees null.
		notelist = list == null ? new ArrayList<JsonModelItem>() : list;
		adapter.setData(notelist);
	}

	public void update() {
		// Redraws the rows after the list given to setNotelist has been changed in place.
		adapter.notifyDataSetChanged();
	}

	/** 0 for the hottest notes, 1 for the newest. */
	public void setType(int type) {
		this.type = type;
	}
}
