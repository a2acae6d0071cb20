package es.renvara.android.tilib.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import es.renvara.android.amysql.R;

/**
 * Lays out its children left to right and starts a new row where the next child doesn't fit.
 */
public class FlowLayout extends ViewGroup {

	private int horizontalSpacing;
	private int verticalSpacing;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
		verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
		a.recycle();
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
		requestLayout();
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
		requestLayout();
	}

	/**
	 * Places the measured children in rows of at most the given width (from the padding on);
	 * with layout set, it also lays them out. Returns the width and height used, padding included.
	 */
	private int[] placeChildren(int maxWidth, boolean layout) {
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			if (layout) {
				int left = getPaddingLeft() + x;
				int top = getPaddingTop() + y;
				child.layout(left, top, left + w, top + h);
			}
			usedWidth = Math.max(usedWidth, x + w);
			rowHeight = Math.max(rowHeight, h);
			x += w + horizontalSpacing;
		}
		return new int[] { usedWidth + getPaddingLeft() + getPaddingRight(), y + rowHeight + getPaddingTop() + getPaddingBottom() };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int[] size = placeChildren(maxWidth, false);
		setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(r - l - getPaddingLeft() - getPaddingRight(), true);
	}
}
