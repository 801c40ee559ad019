/*
 * Zooms and pans the image by rewriting one Matrix. The ScaleGestureDetector scales it around the
 * pinch focus, single-finger moves translate it, and a touch that neither scales nor moves is
 * reported as a click.
 */
package es.LanleVex.WhatHappensIbiza;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/*
 * ImageView cuya imagen se amplia pellizcando y se desplaza arrastrando;
 * un toque sin mover lanza el OnClickListener
 */
public class TouchImageView extends ImageView {
	private Matrix matriz = new Matrix();
	private ScaleGestureDetector detector;
	private float ultimoX, ultimoY;
	/**
	 * True once the current touch has scaled or panned, and then it blocks the click at ACTION_UP.
	 */
	private boolean movido;

	public TouchImageView(Context context) {
		super(context);
		iniciar(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciar(context);
	}

	private void iniciar(Context context) {
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				matriz.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				setImageMatrix(matriz);
				movido = true;
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Se parte de la imagen tal como la dejo el scaleType del layout
		if (getScaleType() != ScaleType.MATRIX) {
			// Copies the layout's current matrix, so the first gesture starts from what is on
			// screen.
			matriz.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matriz);
		}
		detector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ultimoX = event.getX();
			ultimoY = event.getY();
			movido = false;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Sigue arrastrando el dedo que queda
			int queda = event.getActionIndex() == 0 ? 1 : 0;
			// With two fingers down, the remaining finger is index 1 if finger 0 lifts and index 0
			// otherwise, so panning resumes without a jump.
			ultimoX = event.getX(queda);
			ultimoY = event.getY(queda);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!detector.isInProgress() && event.getPointerCount() == 1) {
				float dx = event.getX() - ultimoX, dy = event.getY() - ultimoY;
				// A move of dx 6 and dy 5 adds up to 11, which is over 10, and starts panning;
				// smaller jitters still count as a tap.
				if (movido || Math.abs(dx) + Math.abs(dy) > 10) {
					matriz.postTranslate(dx, dy);
					setImageMatrix(matriz);
					ultimoX = event.getX();
					ultimoY = event.getY();
					movido = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!movido)
				performClick();
			break;
		}
		// Consumes every event, so the rest of the gesture keeps coming to this view.
		return true;
	}
}
