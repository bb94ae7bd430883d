// Stand-in for base-rvadapter (com.zhy.adapter.recyclerview), not served by Maven Central.
package com.zhy.adapter.recyclerview;

import android.content.Context;

import java.util.List;

/** One row layout for every item; subclasses fill a row in convert. */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }
}
