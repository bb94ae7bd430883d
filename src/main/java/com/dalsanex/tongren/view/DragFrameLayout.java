/*
 * FrameLayout moved by translation, not by layout: a drag updates translationX/Y, which setVies
 * also applies when a saved offset is restored. A touch counts as a tap until it moves past the
 * system touch slop; from then on it is a drag, the offset is clamped so the view stays inside its
 * parent, and the final offset is saved on release. A release without dragging calls the click
 * listener.
 */
package com.dalsanex.tongren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.dalsanex.buscard.utlis.AppSpUtils;

/**
 * 可拖动的悬浮按钮：在父布局内随手指移动，松手后把相对布局位置的偏移以 "x,y" 存入 "xyCode"
 * （HomeFragmentTwo.setHomeCode 读它恢复位置，(0,0) 即布局中的原位）；
 * 没有拖动的点按交给 DragImageClickListener
 */
public class DragFrameLayout extends FrameLayout {

    public interface DragImageClickListener {
        void onClick();
    }

    private DragImageClickListener dragImageListener;
    private float downRawX, downRawY;
    private float downX, downY;
    /**
     * Set once the finger passes touchSlop and stays set until the gesture ends.
     */
    private boolean dragging;
    private final int touchSlop;

    public DragFrameLayout(Context context) {
        this(context, null);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop in pixels for this screen's density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setDragImageListener(DragImageClickListener dragImageListener) {
        this.dragImageListener = dragImageListener;
    }

    /**
     * 相对布局位置偏移 (x, y)
     */
    public void setVies(float x, float y) {
        setTranslationX(x);
        setTranslationY(y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 子 View（图片）不处理触摸，统一由这里处理拖动和点按
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves under the finger, which
                // would shift getX.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // The starting offset, so each move is this plus the finger's total travel.
                downX = getTranslationX();
                downY = getTranslationY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Movement within the slop counts as finger jitter, so a tap does not nudge the
                // button.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    setVies(clampX(downX + dx), clampY(downY + dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Saved as e.g. "-120.0,35.5", since float concatenation keeps the decimal
                    // part.
                    AppSpUtils.getInstance().save(getContext(), "xyCode", getTranslationX() + "," + getTranslationY());
                } else if (dragImageListener != null) {
                    dragImageListener.onClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel saves nothing and calls no listener; the view stays at its last dragged
                // offset.
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    // 偏移限制在父布局之内
    private float clampX(float tx) {
        View parent = (View) getParent();
        if (parent == null) {
            return tx;
        }
        // The allowed range is -left to parent width minus right: left 900 and right 1000 in a
        // 1080-wide parent give -900 to 80.
        return Math.max(-getLeft(), Math.min(tx, parent.getWidth() - getRight()));
    }

    private float clampY(float ty) {
        View parent = (View) getParent();
        if (parent == null) {
            return ty;
        }
        // The same limit vertically, using top and bottom.
        return Math.max(-getTop(), Math.min(ty, parent.getHeight() - getBottom()));
    }
}
