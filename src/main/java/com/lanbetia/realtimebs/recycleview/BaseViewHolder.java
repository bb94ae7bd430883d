/*
 * Gives the bus package its own name for the shared holder type; it adds nothing and only passes
 * the item view up.
 */
package com.lanbetia.realtimebs.recycleview;

import android.view.View;

/**
 * RecyclerView 通用 ViewHolder（按 id 查找并缓存子 View），即 com.dalsanex.tsm.recycleview.BaseViewHolder
 */
public class BaseViewHolder extends com.dalsanex.tsm.recycleview.BaseViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
