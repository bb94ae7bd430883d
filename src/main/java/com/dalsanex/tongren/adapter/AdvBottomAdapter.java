/*
 * Binds a list of ad entries to a RecyclerView, one image per row loaded by Glide, and reports
 * taps to a listener the host sets. The list is held by reference, so when the host changes it,
 * the host must notify the adapter itself.
 */
package com.dalsanex.tongren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.entry.AdvList;
import com.dalsanex.tsm.recycleview.BaseViewHolder;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * 首页底部广告（activityPos "5"）：每项一张广告图，点击交给 OnItemClickListener
 */
public class AdvBottomAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<AdvList> advLists;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, BaseViewHolder vh);
    }

    public AdvBottomAdapter(List<AdvList> advLists, Context context) {
        this.advLists = advLists;
        this.context = context;
    }

    public void setOnItemClickLitener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_adv_bottom_item, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // The default image shows while loading and stays in place when the URL is missing or
        // fails to load.
        ImageView advImg = holder.getView(R.id.advImg);
        Glide.with(context)
                .load(advLists.get(position).getActivityUrl())
                .placeholder(R.mipmap.adv_default)
                .error(R.mipmap.adv_default)
                .into(advImg);
        // A fresh click listener is set on every bind because row views are reused for other
        // positions. Taps before setOnItemClickLitener is called are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time rather than taken from the bind, so it
                    // stays right after items move. It is RecyclerView.NO_POSITION (-1) if the
                    // item was removed while still on screen.
                    onItemClickListener.onItemClick(holder.getAdapterPosition(), holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return advLists.size();
    }
}
