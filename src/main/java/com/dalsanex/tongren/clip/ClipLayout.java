/*
 * A cropping view built around one shared matrix. onSizeChanged places the square frame, and
 * resetMatrix fits the image to it. Drags and pinches edit the matrix, and keepCovered corrects it
 * after each change so the frame never shows empty space. onDraw and getBitmap both draw through
 * that same matrix, so the saved crop matches what the user sees.
 */
package com.dalsanex.tongren.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;

/**
 * 头像剪裁控件：居中显示一个正方形剪裁框，图片可拖动、双指缩放（始终铺满剪裁框），
 * getBitmap() 取剪裁框内的图片
 */
public class ClipLayout extends View {

	/**
	 * Fraction of the shorter side left free on each side of the frame. For example, a 1000×1600
	 * view gets an 800 px square from (100,400) to (900,1200).
	 */
	private static final float FRAME_MARGIN = 0.1f;

	private Bitmap source;
	/**
	 * Maps source pixels to view coordinates. Drawing, gestures and getBitmap all share it.
	 */
	private final Matrix matrix = new Matrix();
	private final RectF clipRect = new RectF();
	private final Paint shadePaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private ScaleGestureDetector scaleDetector;
	/**
	 * Last pointer position. It is updated on every move, even when no drag is applied, so the
	 * next applied move does not jump.
	 */
	private float lastX, lastY;
	/**
	 * Set on the first finger down and cleared by a second finger. After a pinch the image does
	 * not pan again until all fingers lift and a new touch starts.
	 */
	private boolean dragging;

	public ClipLayout(Context context) {
		this(context, null);
	}

	public ClipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadePaint.setColor(Color.argb(160, 0, 0, 0));
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(3);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales about the pinch focus; keepCovered then undoes any shrink below the frame
				// and any gap at an edge.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				keepCovered();
				invalidate();
				return true;
			}
		});
	}

	/**
	 * 设置待剪裁的图片；window 为所在界面的窗口（本控件按自身大小布局，不再需要它）
	 */
	public void setSourceImage(Bitmap bitmap, Window window) {
		source = bitmap;
		// Before layout the width is 0 and clipRect is empty; onSizeChanged calls resetMatrix once
		// the size is known.
		if (getWidth() > 0) {
			resetMatrix();
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float side = Math.min(w, h) * (1 - 2 * FRAME_MARGIN);
		clipRect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		resetMatrix();
	}

	/** 图片按较短边铺满剪裁框并居中 */
	private void resetMatrix() {
		matrix.reset();
		if (source == null || clipRect.isEmpty()) {
			return;
		}
		// Taking the larger ratio makes the image's shorter side match the frame. For example, a
		// 400×200 image in an 800 px frame gets max(2, 4) = 4, so 1600×800, and it is then
		// centred.
		float scale = Math.max(clipRect.width() / source.getWidth(), clipRect.height() / source.getHeight());
		matrix.postScale(scale, scale);
		matrix.postTranslate(clipRect.centerX() - source.getWidth() * scale / 2,
				clipRect.centerY() - source.getHeight() * scale / 2);
	}

	/** 缩放、拖动后保证图片仍盖住剪裁框 */
	private void keepCovered() {
		if (source == null) {
			return;
		}
		// The image's current rectangle on screen, found by mapping its bounds through the matrix.
		RectF r = new RectF(0, 0, source.getWidth(), source.getHeight());
		matrix.mapRect(r);
		// If either side is smaller than the frame, the image is scaled up about the frame centre
		// and the rectangle is measured again.
		if (r.width() < clipRect.width() || r.height() < clipRect.height()) {
			float s = Math.max(clipRect.width() / r.width(), clipRect.height() / r.height());
			matrix.postScale(s, s, clipRect.centerX(), clipRect.centerY());
			r.set(0, 0, source.getWidth(), source.getHeight());
			matrix.mapRect(r);
		}
		float dx = 0, dy = 0;
		// The image is now at least as wide as the frame, so at most one of the two edges can be
		// inside it, and the shift snaps that edge onto the frame. For example, frame left 100 and
		// image left 130 gives dx = -30.
		if (r.left > clipRect.left) {
			dx = clipRect.left - r.left;
		} else if (r.right < clipRect.right) {
			dx = clipRect.right - r.right;
		}
		if (r.top > clipRect.top) {
			dy = clipRect.top - r.top;
		} else if (r.bottom < clipRect.bottom) {
			dy = clipRect.bottom - r.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the detector first, so isInProgress is current before the drag
		// branch checks it.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			dragging = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepCovered();
				invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Returning true for every event, including the first down, keeps the rest of the gesture
		// coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (source == null) {
			return;
		}
		canvas.drawBitmap(source, matrix, bitmapPaint);
		// The outer rectangle runs clockwise and the frame counter-clockwise. Under the default
		// non-zero winding rule the frame becomes a hole, so only the area outside it is shaded.
		Path shade = new Path();
		shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		shade.addRect(clipRect, Path.Direction.CCW);
		canvas.drawPath(shade, shadePaint);
		canvas.drawRect(clipRect, framePaint);
	}

	/**
	 * 剪裁框内的图片（正方形）；控件尚未布局时取原图中间的正方形
	 */
	public Bitmap getBitmap() {
		if (source == null) {
			return null;
		}
		// Before layout it falls back to the centre square of the source. For example, a 400×300
		// image yields 300×300 starting at x = 50.
		if (clipRect.isEmpty()) {
			int side = Math.min(source.getWidth(), source.getHeight());
			return Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
		}
		// The output side is the frame's size in view pixels, not source pixels, so the crop's
		// resolution depends on the view size and not on zoom.
		int side = Math.round(clipRect.width());
		Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// Shifts the canvas so the frame's top-left corner lands at 0,0 and only the framed part
		// falls inside the output.
		canvas.translate(-clipRect.left, -clipRect.top);
		canvas.drawBitmap(source, matrix, bitmapPaint);
		return out;
	}

	/** 界面销毁时释放图片 */
	public void onDestory() {
		// Recycles the bitmap given to setSourceImage, so the caller must not use it afterwards.
		// From then on getBitmap returns null.
		if (source != null && !source.isRecycled()) {
			source.recycle();
		}
		source = null;
	}
}
