package com.calnevel.hipminet.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that asks its listener for more rows when its last row comes into view, and shows a
 * progress footer while they load.
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Return true if a load started, and the view then waits for loadMoreCompleat. After false,
	 * this end is not asked again until the row count changes or the user scrolls away.
	 */
	public interface OnLoadMoreListener {
		boolean onLoadMore();
	}

	private OnLoadMoreListener loadMoreListener;
	private ProgressBar footerProgress;
	private boolean isLoading;
	// the row count at which the end was last reached, so each end is asked for once
	private int endCount = -1;
	// only a scroll by the user asks for more, not the layout of a short list
	private int scrollState = SCROLL_STATE_IDLE;

	public EndlessListView(Context context) {
		super(context);
		init();
	}

	public EndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// the footer is added before any setAdapter; its empty frame takes no room while hidden
		FrameLayout footer = new FrameLayout(getContext());
		footerProgress = new ProgressBar(getContext());
		footerProgress.setVisibility(GONE);
		footer.addView(footerProgress, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	/**
	 * Call this after every load that onLoadMore returned true for, even a failed one; otherwise
	 * no further load is asked for.
	 */
	public void loadMoreCompleat() {
		isLoading = false;
		footerProgress.setVisibility(GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// the last row is the one just above the footer
		if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount - 1) {
			// Leaving the end resets endCount, so coming back asks again.
			endCount = -1;
			return;
		}
		if (loadMoreListener == null || isLoading || totalItemCount == endCount || scrollState == SCROLL_STATE_IDLE) {
			return;
		}
		// This is set before the call, so a false result is not retried on every scroll event.
		endCount = totalItemCount;
		if (loadMoreListener.onLoadMore()) {
			isLoading = true;
			footerProgress.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}
}
