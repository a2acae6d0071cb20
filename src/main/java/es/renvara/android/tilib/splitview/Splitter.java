/*
 * Splits its area into two side-by-side panes at a horizontal pixel offset held in position: the
 * first child fills the left side and the second child fills the rest. A divider line with a small
 * triangular notch is drawn over the children at that offset. Touches within 20 px of the divider
 * are intercepted and let the user drag it, with a 150 px floor. hideLeft and showLeft animate the
 * offset through MyScaler, and hideLeft remembers the old offset so showLeft can restore it.
 */
package es.renvara.android.tilib.splitview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class Splitter extends RelativeLayout {

	private static final String TAG = "TiList";

	/**
	 * Divider x offset in pixels: the right edge of child 0 and the left edge of child 1.
	 */
	private int position;

	private Paint linePaint;
	private Paint hoverPaint;
	private Paint fillPaint;

	/**
	 * Starting divider offset. hideLeft overwrites it with the offset in use so showLeft can
	 * reopen to the same place.
	 */
	private int defaultPos = 200;

	public Splitter(Context context) {
		super(context);
		setWillNotDraw(false);

		initSplitter(context);
	}

	public Splitter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		initSplitter(context);
	}

	public void setLeftChildColor(int color) {
		// Fills the divider's triangular notch; it does not paint the left child itself.
		fillPaint.setColor(color);
	}

	protected void initSplitter(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			init11();
		}

		linePaint = new Paint();
		linePaint.setStrokeWidth(2);
		linePaint.setColor(Color.BLACK);
		linePaint.setAntiAlias(true);
		linePaint.setShadowLayer(2, 2, 2, Color.WHITE);

		hoverPaint = new Paint();
		hoverPaint.setStrokeWidth(3);
		hoverPaint.setColor(Color.BLUE);
		hoverPaint.setAntiAlias(true);
		hoverPaint.setShadowLayer(2, 2, 2, Color.WHITE);

		fillPaint = new Paint();
		fillPaint.setColor(0xffeeeeee);
		fillPaint.setStyle(Paint.Style.FILL);

		// When the constructors reach this, the view normally has no children yet, so only the
		// field is set.
		setPosition(defaultPos);
	}

	@SuppressLint("NewApi")
	protected void init11() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.i("tilib", "Splitter::onLayout: " + l);

		if (getChildCount() != 0) {
			View c1 = getChildAt(0);
			// Child 0 spans [0, position) and child 1 spans [position, width), both at full
			// height.
			c1.layout(0, 0, position, getHeight());
			if (getChildCount() >= 2) {
				View c2 = getChildAt(1);
				c2.layout(position, 0, getWidth(), getHeight());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		Log.i("tilib", "Splitter::onMeasure: " + getMeasuredWidth());

		if (getChildCount() != 0) {
			View c1 = getChildAt(0);
			// Both children get EXACTLY specs, so they cannot choose their own width. At a
			// measured width of 800 with position 200, child 0 is 200 wide and child 1 is 600.
			int wspec = MeasureSpec.makeMeasureSpec(position,
					MeasureSpec.EXACTLY);
			int hspec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
					MeasureSpec.EXACTLY);
			c1.measure(wspec, hspec);

			wspec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - position,
					MeasureSpec.EXACTLY);
			if (getChildCount() >= 2) {
				View c2 = getChildAt(1);
				c2.measure(wspec, hspec);
			}
		}
	}

	protected void setPosition(int pos) {
		Log.d("tilib", "position:" + pos);
		position = pos;

		if (getChildCount() != 0) {
			View c1 = getChildAt(0);
			c1.layout(0, 0, position, getHeight());
			if (getChildCount() >= 2) {
				View c2 = getChildAt(1);
				c2.layout(position, 0, getWidth(), getHeight());
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the divider sits on top of them.
		drawSplitter(canvas);
	}

	protected void drawSplitter(Canvas canvas) {
		int height = canvas.getHeight();

		// The notch is a 20 px tall triangle centred vertically that points right. At height 600
		// it spans y 290 to 310, with its tip at position+10, y 300.
		int yc = height / 2;
		int yt = yc - 10;
		int yb = yc + 10;
		int xr = position + 10;

		Path path = new Path();
		path.moveTo(position, yt);
		path.lineTo(xr, yc);
		path.lineTo(position, yb);
		path.lineTo(position, yt);
		path.close();

		// While a drag is in progress the divider uses the thicker blue paint.
		Paint paint = isBeingDragged ? hoverPaint : linePaint;

		canvas.drawPath(path, fillPaint);
		canvas.drawLine(position, 0, position, yt, paint);
		canvas.drawLine(position, yt, xr, yc, paint);
		canvas.drawLine(xr, yc, position, yb, paint);
		canvas.drawLine(position, yb, position, height, paint);
	}

	public void hideLeft() {
		if (getChildCount() >= 1) {
			defaultPos = position;
			getChildAt(0).startAnimation(new MyScaler(position, 0));
		}
	}

	public void showLeft() {
		if (getChildCount() >= 1) {
			getChildAt(0).setVisibility(View.VISIBLE);
			getChildAt(0).startAnimation(new MyScaler(0, defaultPos));
		}
	}

	boolean isBeingDragged = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Any event near the divider is taken from the children, so touches there reach
		// onTouchEvent instead of the panes.
		if (Math.abs(ev.getX() - position) < 20) {
			Log.d(TAG, "Intercept this!");
			return true;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (Math.abs(event.getX() - position) < 20) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.d(TAG, "ACTION_DOWN!");

				invalidate();
				isBeingDragged = true;
				return true;
			}
		}

		// ACTION_UP ends a drag wherever the finger is, even far from the divider.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d(TAG, "ACTION_UP!");

			invalidate();
			isBeingDragged = false;
			return true;
		}

		if (isBeingDragged && event.getAction() == MotionEvent.ACTION_MOVE) {
			float xPosition = event.getX();
			// The finger's x becomes the new offset, but never less than 150. A move to x 100
			// gives 150.
			position = Math.max((int) xPosition, 150);
			requestLayout();
			return true;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Drives the divider offset rather than a view transform, through the enclosing Splitter's
	 * setPosition. The left child is the animation target only so that it gets ticked.
	 */
	public class MyScaler extends Animation {
		int fromX, toX;

		public MyScaler(int from, int to) {
			fromX = from;
			toX = to;
			setDuration(300);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			// Linear interpolation: from 200 to 0 at interpolatedTime 0.5 gives 100.
			int pos = (int) ((fromX + (toX - fromX) * interpolatedTime));
			setPosition(pos);
			requestLayout();

			// Hide the left child once it has been fully collapsed
			if (interpolatedTime == 1.0f) {
				if (toX < 5) {
					getChildAt(0).setVisibility(View.GONE);
				}
			}
		}
	};
}
