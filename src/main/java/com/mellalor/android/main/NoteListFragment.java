/*
 * Shows two note lists, a hot one and a new one, as the two pages of a pager, and keeps them
 * filled from request models of type 2 and type 3. init inflates both pages, wires pull-to-refresh
 * on each list to re-request its own type, and starts cached and network requests; onResume
 * requests both types again. Every reply passes through handleDataRequestTaskMessage, which parses
 * it and hands non-empty lists to parseCityListData, where the type picks the view to fill. A
 * failure, parse error or empty reply stops the refresh indicator on both lists.
 */
package com.mellalor.android.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseFragment;
import com.mellalor.android.model.BaseRequestModel;
import com.mellalor.android.model.NoteListRequestModel;
import com.mellalor.android.note.AddPhotoActivity;
import com.mellalor.android.note.NoteListView;
import com.mellalor.android.ui.NoteListViewPager;
import com.mellalor.android.ui.XListView;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;
import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import java.util.ArrayList;

public class NoteListFragment extends YuweiBaseFragment {

	/**
	 * Shared instance handed out by getInstance; it is created on the first call and never reset
	 * here.
	 */
	private static NoteListFragment mFragment = null;
	private NoteListViewPager viewPager;
	/**
	 * Tab labels in page order: index 0 is the hot page and index 1 the new page, matching the
	 * adapter's position mapping.
	 */
	private String tabNames[] = { "最热", "最新" };	//最热 和最新 指示

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

		//获得 最热和最新 的列表
		request(new NoteListRequestModel(3, ""));
		request(new NoteListRequestModel(2, ""));
	}

	@Override
	protected String getTitleText() {
		return super.getTitleText();
	}

	@Override
	protected DataRequestTask request(BaseRequestModel request) {
		return super.request(request);
	}

	@Override
	protected DataRequestTask requestCache(BaseRequestModel request) {
		return super.requestCache(request);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.notelist_page;
	}

	/**
	 * Creates the fragment on the first call and returns that same object on every later call.
	 */
	public static NoteListFragment getInstance() {
		if (mFragment == null) {
			mFragment = new NoteListFragment();
		}
		return mFragment;
	}

	private View hotPage;
	private NoteListView hotView;//最热

	private View newPage;
	private NoteListView newView;//最新

	//设置viewPager的adapter
	private PagerAdapter viewPagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page is identified by its view, because instantiateItem returns the page view
			// itself as the key object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Position 0 maps to hotPage and any other position to newPage. The view is removed
			// first if it is already a child, because adding a view that already has a parent
			// throws IllegalStateException.
			View view = position == 0 ? hotPage : newPage;
			if (container.indexOfChild(view) >= 0)
				container.removeView(view);
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Removes the view only if it is still attached, so a repeated destroy for the same
			// position does nothing.
			View view = position == 0 ? hotPage : newPage;
			if (container.indexOfChild(view) >= 0)
				container.removeView(view);
		}

	};

	@Override
	protected void init() {
	//设置 Viewpport
		viewPager = (NoteListViewPager) view.findViewById(R.id.viewPager);
		//指示设置
		viewPager.init(tabNames, new int[] { R.drawable.zuire, R.drawable.zuixin });
		viewPager.setAdapter(viewPagerAdapter);
	//最热的初始化
		hotPage = View.inflate(activity, R.layout.note_page_item, null);
		hotView = (NoteListView) hotPage.findViewById(R.id.note_listview);
		// Only pull-to-refresh is enabled, so the empty onLoadMore callbacks are not expected to
		// run.
		hotView.setPullLoadEnable(false);
		hotView.setPullRefreshEnable(true);
		// View types 0 and 1 are separate from request types 2 and 3.
		hotView.setType(0);
		hotView.setXListViewListener(new XListView.IXListViewListener() {
			// Refreshing the hot list requests type 2, the type that parseCityListData routes to
			// hotView.
			@Override
			public void onRefresh() {
		//重新请求数据
				request(new NoteListRequestModel(2, ""));
			}

			@Override
			public void onLoadMore() {
			}
		});
	//最新的初始化
		newPage = View.inflate(activity, R.layout.note_page_item, null);
		newView = (NoteListView) newPage.findViewById(R.id.note_listview);
		newView.setPullLoadEnable(false);
		newView.setPullRefreshEnable(true);
		newView.setType(1);
		newView.setXListViewListener(new XListView.IXListViewListener() {
			// Refreshing the new list requests type 3, which parseCityListData routes to newView.
			@Override
			public void onRefresh() {
		//重新请求数据
				request(new NoteListRequestModel(3, ""));
			}

			@Override
			public void onLoadMore() {
			}
		});
		viewPager.showBubbleText(0);
		viewPager.showBubbleText(1);
		makeRequest();
		view.findViewById(R.id.add_note).setOnClickListener(new View.OnClickListener() {//添加笔记

			@Override
			public void onClick(View v) {
				AddPhotoActivity.open(activity, 9, 2);
			}
		});
	}

	/**
	 * 解析 网络数据
	 */
	@Override
	protected void handleDataRequestTaskMessage(int status, DataRequestTask task) {
		// Replies for any other request model are ignored.
		if (task.getModel() instanceof NoteListRequestModel) {
			String response = null;

			switch (status) {
			case DataRequestTask.STATUS_SUCCESS://数据加载成功
				NoteListRequestModel model = (NoteListRequestModel) task
						.getModel();
				try {
					// The bytes are decoded as UTF-8. An unsupported encoding or a parse exception
					// lands in the catch block below.
					response = new String(task.getResponse(), "UTF-8");
					model.parseJson(response, task);
					ArrayList<JsonModelItem> list = model.getModelItemList();
					// A null or empty list leaves the current contents of the view unchanged and
					// only stops the refresh.
					if (list != null && list.size() > 0) {
						// The model's type chooses the list: 2 fills hotView and 3 fills newView.
						// Any other value leaves both lists untouched without stopping their
						// refresh.
						parseCityListData(model.getType(), list);
					} else {
						hotView.stopRefresh();
						newView.stopRefresh();
					}
				} catch (Exception e) {
					e.printStackTrace();
			//如果解析失败，listView停止刷新
					hotView.stopRefresh();
					newView.stopRefresh();
				}
				break;
			// Both lists stop refreshing whichever type failed. Any other status matches no case,
			// and nothing happens.
			case DataRequestTask.STATUS_FAIL://listView停止刷新
				hotView.stopRefresh();
				newView.stopRefresh();
				break;
			}

		}
	}

	/**
	 * Issues a cache request and then a network request for type 2, then the same pair for type 3,
	 * so within each pair the cached copy is asked for first.
	 */
	public void makeRequest() {
		requestCache(new NoteListRequestModel(2, ""));
		request(new NoteListRequestModel(2, ""));
		requestCache(new NoteListRequestModel(3, ""));
		request(new NoteListRequestModel(3, ""));
	}

	/**
	 * 获取数据
	 * 设置 listview的数据
	 * listView update
	 * @param list
	 */
	public void parseCityListData(int type, ArrayList<JsonModelItem> list) {

		// Each branch stops the refresh, swaps in the new list, and then redraws with update.
		if (type == 2) {
			this.hotView.stopRefresh();
			this.hotView.setNotelist(list);
			this.hotView.update();
		}

		else if (type == 3) {
			this.newView.stopRefresh();
			this.newView.setNotelist(list);
			this.newView.update();
		}
	}
}
