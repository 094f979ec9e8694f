/*
 * Keeps one Matrix that maps the picture onto the view. fit resets it to a centred, whole-picture
 * scale whenever the picture or the view size changes. Pinches scale it about the fingers, and
 * one-finger moves translate it only while zoom is above 1. After each change keepInView pulls it
 * back so that no gap shows on an axis the picture covers. Each touch event then tells the parent
 * whether it may take the gesture.
 */
package com.galrador.android.Utilities;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view and can be zoomed with two fingers (up to four times)
 * and moved with one while zoomed. Unzoomed, swipes go on to the parent (the gallery pager).
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	/**
	 * Holds the picture's full transform, the fitted scale times the zoom.
	 */
	private Matrix matrix;
	/**
	 * Zoom relative to the fitted size, kept between 1 and MAX_ZOOM.
	 */
	private float zoom = 1f;
	/**
	 * The last finger position, from which the next pan step is measured.
	 */
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The step is clamped so that zoom stays between 1 and 4. Example: at zoom 3 a
				// factor of 2 becomes 4/3 and zoom ends at 4. At zoom 1.5 a factor of 0.5 becomes
				// 2/3 and zoom ends at 1.
				float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
				zoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInView();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new picture is always shown fitted, with zoom reset.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// After a resize the picture is fitted again, which drops any zoom.
		fit();
	}

	/**
	 * Unzoomed: the whole picture, centred.
	 */
	private void fit() {
		Drawable d = getDrawable();
		// The matrix check covers calls made by the ImageView constructor, which can set a
		// drawable before this class has assigned its fields. Without a drawable size or a
		// laid-out view, nothing is fitted.
		if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| getWidth() == 0 || getHeight() == 0)
			return;
		// Example: a 500x500 picture in a 1000x800 view gets a scale of min(2, 1.6) = 1.6, so it
		// is 800x800, and the translation below is 100,0.
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f, (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
		zoom = 1f;
		setImageMatrix(matrix);
	}

	/**
	 * A picture narrower (or lower) than the view stays centred; a larger one covers the view.
	 */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		float[] v = new float[9];
		matrix.getValues(v);
		// The current drawn size in pixels.
		float width = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
		float height = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
		// Example: a view 1000 wide with a picture 1600 wide allows x from -600 to 0, so a pan to
		// x 50 is pulled back to 0. A picture 800 wide is centred at x 100.
		float x = width <= getWidth() ? (getWidth() - width) / 2f : Math.max(getWidth() - width, Math.min(0, v[Matrix.MTRANS_X]));
		float y = height <= getHeight() ? (getHeight() - height) / 2f : Math.max(getHeight() - height, Math.min(0, v[Matrix.MTRANS_Y]));
		// Adds only the difference, so the scale in the matrix is kept.
		matrix.postTranslate(x - v[Matrix.MTRANS_X], y - v[Matrix.MTRANS_Y]);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event, including the ones that also pan.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning is off while a pinch runs, and at zoom 1, where the picture is fitted.
			if (!scaleDetector.isInProgress() && zoom > 1f) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInView();
			}
			// Updated even when not panning, so a pan that starts after a pinch does not jump.
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// go on from the finger that stays
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			break;
		}
		// Zoomed, the parent is kept from taking the gesture. At zoom 1 it may take it, for
		// example to swipe to the next picture.
		getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
		// Always claims the gesture so that later events arrive here.
		return true;
	}
}
