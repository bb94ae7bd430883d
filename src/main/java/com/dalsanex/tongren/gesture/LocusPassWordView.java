/*
 * Draws a square 3x3 grid and records touched points as indices 0-8 while the finger moves. When
 * the finger lifts, it turns them into a digit string for the listener. Touch handling and drawing
 * share chosen, the finger position and the drawing and error flags, which decide what onDraw
 * paints. A listener that rejects the pattern should call markError inside onComplete, because the
 * lift handler keeps the points on screen only when error is already set.
 */
package com.dalsanex.tongren.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalsanex.tongren.cpf.TerminalDataMgr;
import com.dalsanex.tongren.cpf.TerminalDataMgrTools;
import com.dalsanex.tongren.cpf.httputils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern lock. The points are numbered 1-9 row by row; a drawn pattern is the string of
 * the points in the order touched (e.g. "1235"), given to the OnCompleteListener when the finger
 * lifts. The gesture is set when TerminalDataMgr.is_open_gesture is on and the MD5 of the
 * pattern is kept under GESTURE_PASSWORD in TerminalDataMgr's preferences.
 */
public class LocusPassWordView extends View {

    /** Preference key (TerminalDataMgrTools) of the MD5 of the gesture. */
    public static final String GESTURE_PASSWORD = "gesturePassword";
    /**
     * Milliseconds the red error pattern stays before clearRunnable wipes it.
     */
    private static final long ERROR_SHOW_TIME = 1000;

    public interface OnCompleteListener {
        void onComplete(String password);
    }

    /**
     * Point centres in pixels, indexed 0-8 row by row and filled by onSizeChanged; they are all
     * zero until the view is first laid out.
     */
    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float radius;
    /**
     * Touched point indices in touch order, each at most once; index i reaches the listener as
     * digit i + 1.
     */
    private final List<Integer> chosen = new ArrayList<Integer>();
    private float fingerX, fingerY;
    private boolean drawing;
    private boolean error;
    private OnCompleteListener onCompleteListener;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPassword();
        }
    };

    public LocusPassWordView(Context context) {
        this(context, null);
    }

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        linePaint.setStrokeWidth(8);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * True when no gesture is set: the gesture is switched off or none is stored.
     */
    public boolean isPasswordEmpty() {
        try {
            return !TerminalDataMgr.is_open_gesture(getContext())
                    || TextUtils.isEmpty(TerminalDataMgrTools.getPreferenceString(getContext(), GESTURE_PASSWORD));
        } catch (Exception e) {
            return true;
        }
    }

    public boolean verifyPassword(String password) {
        // A blank entry or an unset gesture never verifies.
        if (TextUtils.isEmpty(password) || isPasswordEmpty()) {
            return false;
        }
        try {
            // Compares the MD5 of the digit string with the stored value, so the stored value must
            // come from the same Utils.getMD5.
            return Utils.getMD5(password).equals(TerminalDataMgrTools.getPreferenceString(getContext(), GESTURE_PASSWORD));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows the drawn pattern in red for a moment, then clears it.
     */
    public void markError() {
        error = true;
        invalidate();
        // Removing first means repeated errors restart the one-second timer instead of clearing
        // early.
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, ERROR_SHOW_TIME);
    }

    private void clearPassword() {
        // Drops a pending delayed clear so it cannot wipe a pattern the user starts drawing after
        // an error.
        removeCallbacks(clearRunnable);
        chosen.clear();
        error = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits the largest square in the padded area, centres it and splits it into three cells
        // per side. For a 600x900 view without padding, side is 600, cell is 200 and top is 150,
        // so point 4 sits at (300, 450) with radius 60.
        float side = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float cell = side / 3;
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - side) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - side) / 2;
        for (int i = 0; i < 9; i++) {
            centerX[i] = left + cell * (i % 3 + 0.5f);
            centerY[i] = top + cell * (i / 3 + 0.5f);
        }
        radius = cell * 0.3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = error ? Color.parseColor("#ed3a50") : Color.parseColor("#3a8ded");
        linePaint.setColor(color);
        dotPaint.setColor(color);
        for (int i = 1; i < chosen.size(); i++) {
            int a = chosen.get(i - 1), b = chosen.get(i);
            canvas.drawLine(centerX[a], centerY[a], centerX[b], centerY[b], linePaint);
        }
        // While the finger is down, a trailing line runs from the last point to the finger.
        if (drawing && !chosen.isEmpty()) {
            int last = chosen.get(chosen.size() - 1);
            canvas.drawLine(centerX[last], centerY[last], fingerX, fingerY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean on = chosen.contains(i);
            circlePaint.setColor(on ? color : Color.GRAY);
            canvas.drawCircle(centerX[i], centerY[i], radius, circlePaint);
            if (on) {
                canvas.drawCircle(centerX[i], centerY[i], radius / 3, dotPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards any pattern still shown from an error.
                clearPassword();
                drawing = true;
                choosePoint();
                break;
            case MotionEvent.ACTION_MOVE:
                choosePoint();
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!chosen.isEmpty()) {
                    StringBuilder password = new StringBuilder();
                    for (int i : chosen) {
                        // Index 0-8 becomes digit 1-9; for example, indices 0, 1, 2, 4 give
                        // "1235".
                        password.append(i + 1);
                    }
                    if (onCompleteListener != null) {
                        onCompleteListener.onComplete(password.toString());
                    }
                    // error is true here only if the listener called markError, and in that case
                    // the points stay until the delayed clear.
                    if (!error) {
                        chosen.clear();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPassword();
                break;
        }
        invalidate();
        return true;
    }

    private void choosePoint() {
        for (int i = 0; i < 9; i++) {
            float dx = fingerX - centerX[i], dy = fingerY - centerY[i];
            // Only the first untouched point under the finger is added per event, so a fast stroke
            // can pass a point between two events without selecting it.
            if (!chosen.contains(i) && dx * dx + dy * dy <= radius * radius) {
                chosen.add(i);
                return;
            }
        }
    }
}
