/*
 * Stand-in for the LoadMoreListView library widget: a ListView that calls its OnLoadMoreListener
 * when the list is scrolled to its last row.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	private OnLoadMoreListener onLoadMoreListener;
	private int lastLoadedAt = -1;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Once for each length the list reaches, so that one page is asked for only once.
		if (onLoadMoreListener != null && totalItemCount > 0 && totalItemCount != lastLoadedAt
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			lastLoadedAt = totalItemCount;
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
