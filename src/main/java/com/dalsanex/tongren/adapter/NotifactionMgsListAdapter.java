/*
 * Fills rows of notification messages with title, time and content, plus two markers. A link icon
 * appears when the message URL contains "http", and an unread dot appears when the message has not
 * been read. Rows reuse cells through a holder kept in the view tag.
 */
package com.dalsanex.tongren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.bean.NotifiMsg;

import java.util.List;

public class NotifactionMgsListAdapter extends BaseAdapter {
    private Context context;
    private List<NotifiMsg> msgList;

    public NotifactionMgsListAdapter(Context context, List<NotifiMsg> msgList) {
        this.context = context;
        this.msgList = msgList;
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        // A new row inflates the layout and caches its five views; a recycled row reuses the
        // holder from its tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notifacation_msg_item, null);
            viewHodler = new ViewHodler();
            viewHodler.title = (TextView) convertView.findViewById(R.id.msgTitle);
            viewHodler.time = (TextView) convertView.findViewById(R.id.msgTime);
            viewHodler.content = (TextView) convertView.findViewById(R.id.msgContent);
            viewHodler.bs = (TextView) convertView.findViewById(R.id.msgBs);
            viewHodler.icon = (ImageView) convertView.findViewById(R.id.readMsgIcon);
            convertView.setTag(viewHodler);

        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        NotifiMsg notifiMsg = msgList.get(position);
        viewHodler.title.setText(notifiMsg.getTitle());
        viewHodler.time.setText(notifiMsg.getTime());
        viewHodler.content.setText(notifiMsg.getContext());
        // The null check comes first so contains is never called on null. The match can be
        // anywhere in the string, so a value starting with https also shows the icon.
        if(notifiMsg.getUrl() != null && notifiMsg.getUrl().contains("http")){
            viewHodler.icon.setVisibility(View.VISIBLE);
        }else{
            viewHodler.icon.setVisibility(View.GONE);
        }
        // Read rows use INVISIBLE rather than GONE, so the dot keeps its space and read and unread
        // rows line up.
        if (!notifiMsg.getRead()) {
            viewHodler.bs.setVisibility(View.VISIBLE);
        } else {
            viewHodler.bs.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class ViewHodler {
        TextView title;
        TextView time;
        TextView content;
        TextView bs;
        ImageView icon;
    }
}
