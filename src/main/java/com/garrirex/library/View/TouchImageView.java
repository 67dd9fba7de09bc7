/*
 * Applies pinch zoom and one-finger drag to the image through a single matrix, so each gesture
 * builds on the view left by the one before. The scale detector sees every event first. Drags
 * follow one active pointer and its last coordinates, and they are ignored while a pinch is under
 * way.
 */
package com.garrirex.library.View;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView zoomed by pinching and moved by dragging. */
public class TouchImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float lastX;
	private float lastY;
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Scaling around the pinch focus keeps the point under the fingers in place; a
				// factor of 1.1 enlarges the image by ten percent about that point.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = event.getPointerId(0);
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int index = event.findPointerIndex(activePointerId);
			if (index >= 0 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX(index) - lastX, event.getY(index) - lastY);
				setImageMatrix(matrix);
			}
			// The last coordinates are updated even during a pinch, so the first drag after it
			// starts from the current finger position without a jump.
			if (index >= 0) {
				lastX = event.getX(index);
				lastY = event.getY(index);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When the tracked finger lifts, tracking moves to the other of indexes 0 and 1, so
			// the drag continues from that finger.
			if (event.getPointerId(event.getActionIndex()) == activePointerId) {
				int other = event.getActionIndex() == 0 ? 1 : 0;
				activePointerId = event.getPointerId(other);
				lastX = event.getX(other);
				lastY = event.getY(other);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		}
		// Returning true claims the whole gesture, so move and up events keep arriving.
		return true;
	}
}
