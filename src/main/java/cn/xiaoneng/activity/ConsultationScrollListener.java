/*
 * Keeps the consultation list's adapter in step with scrolling. Every scroll passes the first
 * visible index to the list view. While the user drags or flings, the adapter is marked busy. When
 * scrolling stops, busy is cleared, the first and last visible positions are handed to the
 * adapter, and the adapter is refreshed so the rows on screen are redrawn.
 */
package cn.xiaoneng.activity;

import android.widget.AbsListView;

/**
 * 会话列表的滑动状态变化监听处理的 Listener
 */
class ConsultationScrollListener implements AbsListView.OnScrollListener {
    final ConsultationActivity activity;

    ConsultationScrollListener(ConsultationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        activity.listView.setFirstItemIndex(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // On idle, the visible range is read before notifyDataSetChanged, so the adapter
            // redraws with the current bounds. With rows 3 to 9 on screen, it gets
            // setFirstVisible(3) and setLastVisible(9). Any error is printed and the list stays as
            // it is.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                try {
                    int start = activity.listView.getFirstVisiblePosition();
                    int end = activity.listView.getLastVisiblePosition();
                    if (ConsultationActivity.consultManager.adapter != null) {
                        ConsultationActivity.consultManager.adapter.setBusy(false);
                        ConsultationActivity.consultManager.adapter.setFirstVisible(start);
                        ConsultationActivity.consultManager.adapter.setLastVisible(end);
                        ConsultationActivity.consultManager.adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                try {
                    if (ConsultationActivity.consultManager.adapter != null) {
                        ConsultationActivity.consultManager.adapter.setBusy(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // A fling is handled the same way as a touch scroll and only sets busy.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                try {
                    if (ConsultationActivity.consultManager.adapter != null) {
                        ConsultationActivity.consultManager.adapter.setBusy(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
