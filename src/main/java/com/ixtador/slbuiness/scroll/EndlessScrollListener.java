/*
 * Scroll listener for list views: onScroll stores the latest visible range, and when scrolling
 * stops with the last item's bottom at or above the bottom padding, loadMore runs; it does nothing
 * unless overridden. Every onScroll also tells onFitChanged whether the list sits at its very top.
 */
package com.ixtador.slbuiness.scroll;

import android.widget.AbsListView;

/**
 * Endless scroll listener
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener{
	private int visibleCount,lastVisiblePosition,totalCount,firstVisible;
	private boolean allVisible = false;
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		try {
			// For example, with totalCount 20, a stop with lastVisiblePosition 19 and the last
			// child's bottom within height minus paddingBottom calls loadMore; visibleCount 0
			// skips the check.
			if(visibleCount > 0 && scrollState == SCROLL_STATE_IDLE && lastVisiblePosition >= totalCount-1 && absListView.getChildAt(visibleCount-1).getBottom()<=absListView.getHeight() - absListView.getPaddingBottom()){
				loadMore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			visibleCount = visibleItemCount;
			totalCount = totalItemCount;
			firstVisible = firstVisibleItem;
			lastVisiblePosition = absListView.getLastVisiblePosition();
			//判断是不是所有Item都全部显示
			boolean firstItemShown = absListView.getFirstVisiblePosition() == 0;
			// A list with no child at index 0 counts as being at the top.
			boolean firstItemAtTop = absListView.getChildAt(0) == null || absListView.getChildAt(0).getTop() == 0;
			allVisible = firstItemShown && firstItemAtTop;
			onFitChanged(allVisible);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadMore(){

	}

	public abstract void onFitChanged(boolean fit);
}
