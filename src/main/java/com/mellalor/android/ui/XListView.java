/*
 * While the list is at its top, touch moves grow the header by setting the header content's layout
 * height to the finger's travel divided by 1.8, and onTouchEvent consumes those moves. On release,
 * a header taller than mRefreshHeight (60 dp) enters the refreshing state and stays at that height
 * until stopRefresh; a shorter one collapses to 0. Load-more is guarded by mPullLoad and mLoading,
 * so it fires once until stopLoadMore, whether from the footer tap or from onScroll. The list is
 * its own scroll listener and forwards every event to the OnXScrollListener.
 */
package com.mellalor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mellalor.android.R;

/**
 * A ListView with pull-to-refresh and load-more. Its refresh header is always the list's
 * position 0 (callers subtract 1 from positions); the load-more footer is in the list only while
 * pull-load is enabled. Pulling down at the top and releasing past the threshold calls onRefresh;
 * tapping the footer or scrolling to the end calls onLoadMore. stopRefresh/stopLoadMore end them.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Gets the list's scroll events, and onXScrolling while the header is pulled. */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		void onXScrolling(View view);
	}

	private IXListViewListener mListener;
	private OnXScrollListener mScrollListener;
	private View mHeaderContent;
	private android.widget.TextView mHeaderHint;
	private View mFooterView;
	private android.widget.TextView mFooterHint;
	/**
	 * Refresh starts enabled and load-more disabled, with no footer. mRefreshing and mLoading
	 * block a second refresh or load until the stop methods reset them.
	 */
	private boolean mPullRefresh = true, mPullLoad, mRefreshing, mLoading, mHandleMeasure;
	private int mScrollState = SCROLL_STATE_IDLE;
	/**
	 * -1 means no move has been seen since the last press or release.
	 */
	private float mLastY = -1;
	private int mRefreshHeight;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header content's height is the pulled distance.
		View header = inflate(context, R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (android.widget.TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderContent.getLayoutParams().height = 0;
		// Added as a non-selectable header with no data, so it takes position 0 without being
		// clickable.
		addHeaderView(header, null, false);
		mFooterView = inflate(context, R.layout.xlistview_footer, null);
		mFooterHint = (android.widget.TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Goes to super so the list receives its own scroll events for load-more, and callers get
		// them through setXScrollListener.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setXScrollListener(OnXScrollListener listener) {
		mScrollListener = listener;
	}

	/** true: measure the whole list's height (for a list inside a ScrollView). */
	public void setHandleMeasure(boolean handleMeasure) {
		mHandleMeasure = handleMeasure;
		requestLayout();
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		// Disabling also collapses a header that is pulled open.
		if (!enable)
			setHeaderHeight(0);
	}

	/** Also ends a load-more in progress. */
	public void setPullLoadEnable(boolean enable) {
		stopLoadMore();
		// Compares with the current state so the footer is never added twice or removed when
		// absent.
		if (enable != mPullLoad) {
			if (enable)
				addFooterView(mFooterView, null, false);
			else
				removeFooterView(mFooterView);
		}
		mPullLoad = enable;
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText("查看更多");
	}

	private void startLoadMore() {
		if (!mPullLoad || mLoading)
			return;
		mLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null)
			mListener.onLoadMore();
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0. The hint compares the requested height with mRefreshHeight;
		// for example, at density 2 the threshold is 120 px, so a height of 130 shows the release
		// hint.
		mHeaderContent.getLayoutParams().height = Math.max(height, 0);
		mHeaderContent.requestLayout();
		if (mHeaderHint != null)
			mHeaderHint.setText(mRefreshing ? "正在刷新..." : height > mRefreshHeight ? "松开刷新" : "下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// With no baseline, for example when the down event went elsewhere, dy is 0 and this
			// move only records the position.
			float dy = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only at the top of the list. While the header is open, upward moves are still
			// handled so it can shrink. Dividing by 1.8 makes the header trail the finger; for
			// example, a 90 px drag adds 50 px.
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (dy / 1.8f));
				if (mScrollListener != null)
					mScrollListener.onXScrolling(this);
				// Consuming the move keeps ListView from scrolling the rows during a pull.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && getHeaderHeight() > 0) {
				// The release ends a pull: ListView gets it as a cancel, not as a tap on a row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				// While refreshing, the header stays at exactly mRefreshHeight until stopRefresh
				// collapses it.
				if (mPullRefresh && getHeaderHeight() > mRefreshHeight) {
					mRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					if (mListener != null)
						mListener.onRefresh();
				} else
					setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mHandleMeasure)
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored for onScroll, then passed on to the caller's listener.
		mScrollState = scrollState;
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(view, scrollState);
	}

	/**
	 * The end test is first plus visible reaching total; for example, 10 + 5 >= 15 means the last
	 * row, which is the footer when load-more is on, is on screen.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a user's scroll reaching the footer loads more, not a layout pass.
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount)
			startLoadMore();
		if (mScrollListener != null)
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
