/*
 * A TextView that opens a modal ListPopupWindow below itself on every click. setAdapter and
 * setOnItemSelectedListener pass straight to the popup, which is created once in the constructor
 * and reused for every show.
 */
package com.dalsanex.buscard.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * 城市选择框：显示当前选择（或提示），点击后在下方弹出列表。
 * 选中一项时回调 OnItemClickListener，由调用方关闭弹窗（dismissPop）并写回显示文字（setHint）。
 */
public class MySpinner extends TextView implements View.OnClickListener {

    private ListPopupWindow pop;

    public MySpinner(Context context) {
        this(context, null);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pop = new ListPopupWindow(context);
        pop.setModal(true);
        setOnClickListener(this);
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        pop.setAdapter(adapter);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemClickListener listener) {
        pop.setOnItemClickListener(listener);
    }

    /** 显示的文字：选中的城市，或未选时的提示 */
    public void setHint(String hint) {
        // Sets the real text, not the TextView hint, so getText returns this value.
        setText(hint);
    }

    public void dismissPop() {
        pop.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The anchor is set right before each show, so the list opens under this view wherever it
        // is laid out. Modal mode makes the popup take focus until it is dismissed.
        pop.setAnchorView(this);
        pop.show();
    }
}
