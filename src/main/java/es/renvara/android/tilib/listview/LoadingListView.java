package es.renvara.android.tilib.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ListView;

import es.renvara.android.amysql.R;

/**
 * A list that, while it has no rows, says that its data loads (between onTaskStarted and
 * onTaskFinished of the loading task) or that there is none.
 */
public class LoadingListView extends ListView {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String noDataText = "";
	private String loadingText;

	public LoadingListView(Context context) {
		super(context);
		init();
	}

	public LoadingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		textPaint.setColor(Color.GRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
	}

	public void setNoDataText(int resId) {
		noDataText = getResources().getString(resId);
		invalidate();
	}

	/** The task's message (a string resource, 0 for the default one) shows until it finishes. */
	public void onTaskStarted(int which, int param) {
		loadingText = getResources().getString(param != 0 ? param : R.string.action_default);
		invalidate();
	}

	public void onTaskFinished(int which, int param, Object data) {
		loadingText = null;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getCount() == 0) {
			canvas.drawText(loadingText != null ? loadingText : noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
		}
	}
}
