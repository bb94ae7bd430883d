/*
 * Reserves a gap under every list item except the last and paints a solid bar into it.
 * getItemOffsets makes the space, and onDraw fills it at each child's bottom edge across the
 * padded width.
 */
package com.lanbetia.realtimebs.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的分割线：高 heightDp（dp），颜色 color（如 "#dbdbdb"），最后一项下面不画
 */
public class DefaultItemDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final Paint paint = new Paint();

    public DefaultItemDecoration(Context context, float heightDp, String color) {
        // Rounds dp to pixels with a floor of 1px. For 0.8dp at density 2.0: 1.6+0.5=2.1, giving
        // 2px; at density 1.0: 1.3, giving 1px. Color.parseColor throws IllegalArgumentException
        // on an unparseable string.
        height = Math.max(1, (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f));
        paint.setColor(Color.parseColor(color));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // Views with no adapter position, such as ones being removed, get no offset, and neither
        // does the last item.
        if (pos != RecyclerView.NO_POSITION && pos < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            // Uses the same test as getItemOffsets, so bars are drawn only where space was
            // reserved.
            if (pos == RecyclerView.NO_POSITION || pos >= state.getItemCount() - 1) {
                continue;
            }
            int top = child.getBottom();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
