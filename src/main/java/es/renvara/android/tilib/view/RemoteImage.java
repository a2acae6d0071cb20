/*
 * Two children are stacked in one frame: the image fills it and a centred progress wheel sits on
 * top. activateLoading and setImage switch which of the two shows.
 */
package es.renvara.android.tilib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/** An image that comes from elsewhere: shows a progress wheel while it loads, then the image. */
public class RemoteImage extends FrameLayout {
	private final ImageView image;
	private final ProgressBar progress;

	public RemoteImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		image = new ImageView(context);
		progress = new ProgressBar(context);
		// The wheel stays hidden until activateLoading, so a new view shows only the empty image.
		progress.setVisibility(GONE);
		addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
	}

	public void activateLoading() {
		// INVISIBLE rather than GONE keeps the image's space, so the frame does not change size
		// while the wheel shows.
		image.setVisibility(INVISIBLE);
		progress.setVisibility(VISIBLE);
	}

	/**
	 * Ends the loading state that activateLoading began.
	 */
	public void setImage(Bitmap bitmap) {
		image.setImageBitmap(bitmap);
		image.setVisibility(VISIBLE);
		progress.setVisibility(GONE);
	}
}
