/*
 * Grid adapter for recharge amounts. Each string in the list is shown with a yuan suffix. A tap
 * records that position as selected and passes the amount string to the listener, if one is set.
 */
package com.lannenex.buscard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsanex.buscard.R;

import java.util.List;

/**
 * 充值金额(元)网格：点击一项回调该金额，并把它标为选中
 */
public class RechargeRecyclerAdapter extends RecyclerView.Adapter<RechargeRecyclerAdapter.Holder> {

    public interface OnRechargeListener {
        void onItemClick(String amount);
    }

    private final Context context;
    private final List<String> list;
    private OnRechargeListener listener;
    /**
     * -1 means nothing is selected, so no view starts in the selected state.
     */
    private int selected = -1;

    public RechargeRecyclerAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnRechargeListener(OnRechargeListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_recharge_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // For the string "50" the text becomes "50元", while the amount passed to the listener
        // stays "50".
        holder.amount.setText(list.get(position) + "元");
        // Set on every bind, so a recycled view does not keep the selected state from its previous
        // item.
        holder.amount.setSelected(position == selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time instead of the bound position, which
                // may be stale after items move.
                int pos = holder.getAdapterPosition();
                selected = pos;
                if (listener != null) {
                    listener.onItemClick(list.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView amount;

        Holder(View itemView) {
            super(itemView);
            amount = (TextView) itemView.findViewById(R.id.tv_recharge_amount);
        }
    }
}
