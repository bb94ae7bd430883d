/*
 * Builds a full-width popup with five share entries that all report to one click listener. It
 * fades in and out with an animation style and closes when the user releases a touch above the
 * panel.
 */
package com.dalsanex.tongren.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalsanex.tongren.R;

public class SherePopupWindow extends PopupWindow {


    private View mMenuView;


    private LinearLayout[] layout = new LinearLayout[5];
    /**
     * Must have the same length as layout, since the loop indexes both arrays with one counter;
     * the caller's listener can only tell entries apart by the clicked view.
     */
    private int[] layoutId = new int[]{R.id.shereQQ, R.id.shereQZno, R.id.shereWx, R.id.shereWxF, R.id.shereXl};


    public SherePopupWindow(final Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.share_pop_view, null);

        for (int i = 0; i < layoutId.length; i++) {
            layout[i] = (LinearLayout) mMenuView.findViewById(layoutId[i]);
            layout[i].setOnClickListener(itemsOnClick);
        }

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popwin_anim_style);
        // 设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 0xb0000000 is ARGB black at alpha 0xb0, about 69 percent opaque, filling the window area
        // that the panel does not cover.
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The top of pop_layout marks where the panel starts; a release at a smaller y is
                // above it, in the dimmed area, and closes the popup.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root view, including ones
                // inside the panel that no child handled.
                return true;
            }
        });

    }

    public void dismiss() {

        super.dismiss();
    }

}
