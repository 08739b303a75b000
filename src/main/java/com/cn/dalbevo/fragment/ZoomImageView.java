/*
 * ImageView drawn through its own Matrix, which touch events change. With two fingers, it scales
 * around their midpoint by the ratio of their current distance to the previous one. With one
 * finger, it moves by the distance travelled since the last event. setImage resets the matrix so
 * each new bitmap starts unscaled.
 */
package com.cn.dalbevo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/** 可缩放的图片：两指缩放，一指拖动 */
public class ZoomImageView extends ImageView {
	private Matrix matrix = new Matrix();
	private float lastX, lastY, lastDistance;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
		matrix.reset();
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后，以剩下的手指继续拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float distance = distance(event);
				// Distances of 10 px or less are skipped so a near-zero divisor cannot make the
				// scale jump; going from 100 to 120 px scales by 1.2.
				if (lastDistance > 10f && distance > 10f) {
					float scale = distance / lastDistance;
					matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
				}
				// Updated even when no scale was applied, so each ratio compares two consecutive
				// events.
				lastDistance = distance;
			} else {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			setImageMatrix(matrix);
			break;
		}
		// Returning true keeps the gesture's later move and up events coming to this view.
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
