/*
 * Binds a caller-owned list of CommonlyBean rows and picks a line or station layout for each row
 * by whether stationid is empty. Distances are computed at bind time from the static position in
 * Apis, so they refresh only when rows are rebound. Clicks go to an optional listener with the
 * row's current adapter position.
 */
package com.lanbetia.realtimebs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetia.realtimebs.R;
import com.lanbetia.realtimebs.api.Apis;
import com.lanbetia.realtimebs.bean.CommonlyBean;
import com.lanbetia.realtimebs.recycleview.BaseViewHolder;
import com.lanbetia.realtimebs.utils.SettingUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * 线路、站点列表：线路显示名称和"起点-终点"，站点显示站名
 * type 为 TYPE_DISTANCE 时站点还显示离当前位置（Apis）的距离
 */
public class CommonlyAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public static final int TYPE_DISTANCE = 1;

    public interface OnItemClickListener {
        void onItemClick(int pos, BaseViewHolder holder);
    }

    /**
     * The list is stored as given, not copied; the caller must notify the adapter after changing
     * it, or the item count and bindings go stale.
     */
    private final List<CommonlyBean> list;
    private final Context context;
    private final int type;
    private OnItemClickListener listener;

    public CommonlyAdapter(List<CommonlyBean> list, Context context, int type) {
        this.list = list;
        this.context = context;
        this.type = type;
    }

    public void setOnItemClickLitener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.realtimebus_item_commonly, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        CommonlyBean bean = list.get(position);
        TextView name = holder.getView(R.id.itemName);
        TextView info = holder.getView(R.id.itemInfo);
        TextView distance = holder.getView(R.id.itemDistance);
        // TextUtils.isEmpty treats both a null and an empty stationid as a line row.
        if (TextUtils.isEmpty(bean.getStationid())) {
            name.setText(bean.getLinename());
            info.setText(bean.getStart() + "-" + bean.getEnd());
            // Every branch sets the distance view's visibility, because holders are recycled and
            // would otherwise keep the state of a previous row.
            distance.setVisibility(View.GONE);
        } else {
            name.setText(bean.getStationname());
            info.setText(context.getString(R.string.realtimebus_station));
            if (type == TYPE_DISTANCE) {
                distance.setVisibility(View.VISIBLE);
                double km = SettingUtil.getDistatce(Apis.longitude, Apis.latitude, bean.getLongitude(), bean.getLatitude());
                // new BigDecimal(double) keeps the exact binary value, which is then rounded
                // HALF_UP to two places; doubleValue drops trailing zeros, so 1.5 shows as "1.5km"
                // and 2.346 as "2.35km".
                distance.setText(new BigDecimal(km).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "km");
            } else {
                distance.setVisibility(View.GONE);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because
                // rows can move without being rebound; NO_POSITION occurs while the holder is
                // being removed or laid out.
                int pos = holder.getAdapterPosition();
                // The listener is checked on each click, so it can be set or replaced after
                // binding.
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(pos, holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
