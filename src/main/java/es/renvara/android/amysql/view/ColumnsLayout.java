/*
 * Draws a red horizontal line through the middle of the row, on top of the normal LinearLayout
 * drawing, whenever the deleted flag is set, and always in the layout editor preview. Both
 * constructors share init, which builds the paint once per instance with a stroke width of 2 dp
 * converted to pixels.
 */
package es.renvara.android.amysql.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import es.renvara.android.amysql.ProSqlApp;

/**
 * A column row layout that is drawn struck through
 * when it is marked as deleted
 */
public class ColumnsLayout extends LinearLayout {

	private Paint deletePaint;
	private boolean deleted;
	
	public ColumnsLayout(Context context) {
		super(context);
		init(context);
	}
	
	public ColumnsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context)
	{
		// LinearLayout skips onDraw by default, so without clearing this flag the strike-through
		// line would never be painted.
		setWillNotDraw(false);
		deletePaint = new Paint();
		deletePaint.setColor(Color.RED);
		deletePaint.setStrokeWidth(ProSqlApp.dpToPixel(getContext(), 2));
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		Rect r = canvas.getClipBounds();
		// The line starts 10 px from the left and runs to the clip width at its vertical centre,
		// e.g. a 400x60 clip from the origin gives (10,30) to (400,30).
		float x1 = 10;
		float x2 = r.width();
		float y = r.centerY();
		if (deleted || isInEditMode())
			canvas.drawLine(x1, y, x2, y, deletePaint);
		
		
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Nothing here calls invalidate, so the line only appears or disappears on the row's next
	 * redraw.
	 */
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
}
