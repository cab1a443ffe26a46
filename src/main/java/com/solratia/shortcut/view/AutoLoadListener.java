/*
 * Calls back with the next page number each time scrolling stops with the list's last item
 * visible.
 */
package com.solratia.shortcut.view;

import android.widget.AbsListView;

/**
 * 列表滚动到底部时回调，加载下一页
 */
public class AutoLoadListener implements AbsListView.OnScrollListener {
	public interface AutoLoadCallBack {
		void execute(int page);
	}

	private final AutoLoadCallBack mCallBack;
	private int page;

	public AutoLoadListener(AutoLoadCallBack callBack, int page) {
		mCallBack = callBack;
		this.page = page;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			// Pre-increment: built with page 1, the first call passes 2 and the next 3, whether or
			// not the previous load added rows.
			mCallBack.execute(++page);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
