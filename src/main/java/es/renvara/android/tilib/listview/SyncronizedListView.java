package es.renvara.android.tilib.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that makes its slave list show the same rows whenever it scrolls, e.g. the fixed
 * and the scrolling columns of a table. Two lists can be each other's slave.
 */
public class SyncronizedListView extends ListView {

	private SyncronizedListView slaveListView;

	public SyncronizedListView(Context context) {
		super(context);
		init();
	}

	public SyncronizedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (slaveListView != null && getChildCount() > 0) {
					int top = getChildAt(0).getTop();
					View slaveFirst = slaveListView.getChildAt(0);
					// only when the slave shows something else, so that two lists that follow
					// each other come to rest
					if (slaveListView.getFirstVisiblePosition() != firstVisibleItem || slaveFirst == null
							|| slaveFirst.getTop() != top) {
						slaveListView.setSelectionFromTop(firstVisibleItem, top);
					}
				}
			}
		});
	}

	public void setSlaveListView(SyncronizedListView slaveListView) {
		this.slaveListView = slaveListView;
	}
}
