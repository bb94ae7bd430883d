/*
 * Shows a full-screen popup that reports a failed operation, with retry and refund actions and an
 * optional list of retry records parsed from JSON. The popup is kept in a static field that
 * finishActivity, finishPop and isShowing all work on, and each remindTryPop call replaces that
 * reference. If isFinish is set, the calling activity is finished once the popup is dismissed.
 */
package com.draledor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draledor.entity.RetryList;
import com.dalsanex.buscard.R;

import java.util.List;

public class RetryPopUtils {
    /**
     * The popup most recently created by remindTryPop, or null after finishPop.
     */
    private static PopupWindow pop;

    /**
     * context is cast to Activity, so any other Context throws ClassCastException. isFinish is
     * unboxed, so passing null throws NullPointerException.
     */
    public static void remindTryPop(Context context, View parent, String failType, String listDatas, Boolean isFinish, final OnPopClickListenr listenr) {
        View layout1 = ((Activity) context).getLayoutInflater().inflate(R.layout.pop_retry, null);
        // The popup fills the parent and is focusable, so it takes all touches and key events
        // while shown.
        pop = new PopupWindow(layout1, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A transparent background is set; together with focusable, this lets the back key dismiss
        // the popup, which triggers any dismiss listener added by finishActivity.
        pop.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        // Show the pop-up over the parent view
        pop.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        // The retry button only notifies the listener and leaves the popup open; closing it is
        // left to the caller, for example through finishPop.
        layout1.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listenr.onRetry();
            }
        });
        ((TextView) layout1.findViewById(R.id.title_text)).setText("公交云卡");
        // The close control is hidden, so the popup has no close button of its own.
        layout1.findViewById(R.id.close).setVisibility(View.GONE);
        layout1.findViewById(R.id.refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listenr.onRefund();
            }
        });
        TextView failMsg = layout1.findViewById(R.id.failMsg);
        failMsg.setText(failType);
        ListView pop_list = layout1.findViewById(R.id.pop_list);
        // A null string, JSON that Gson cannot parse (transToBean then returns null), or a missing
        // retries field leaves the list without an adapter.
        if (listDatas != null) {
            RetryList retryList = TransUtil.transToBean(listDatas, RetryList.class);
            if (retryList != null && retryList.getRetries() != null) {
                List<RetryList.Retry> retries = retryList.getRetries();
                PopListAdapter popListAdapter = new PopListAdapter(retries);
                pop_list.setAdapter(popListAdapter);
            }
        }
        // Must run after the popup is assigned, because finishActivity attaches its listener to
        // whatever popup the field holds.
        if (isFinish) {
            finishActivity((Activity) context);
        }

    }

    /**
     * Adds a listener that finishes the activity when the popup is later dismissed, by finishPop
     * or the back key. If no popup exists, nothing happens.
     */
    public static void finishActivity(final Activity activity) {
        if (pop != null) {
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Clears the field only when the popup is showing; a popup already dismissed by the back key
     * stays referenced.
     */
    public static void finishPop() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop=null;
        }
    }
    public static boolean isShowing(){
        return pop==null?false:pop.isShowing();
    }

    public interface OnPopClickListenr {
        void onRetry();

        void onRefund();
    }

    /**
     * Backs the retry ListView with the given list, which it stores as is.
     */
    static class PopListAdapter extends BaseAdapter {

        List<RetryList.Retry> retryList;

        public PopListAdapter(List<RetryList.Retry> retryList) {
            this.retryList = retryList;
        }

        @Override
        public int getCount() {
            return retryList.size();
        }

        @Override
        public Object getItem(int i) {
            return retryList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports the list size as its id, for example 3 for each row of a
            // three-item list.
            return retryList.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Recycled rows reuse the holder stored in their tag, so findViewById runs only once
            // per inflated row.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_tryagin, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.describle.setText(retryList.get(i).getDescrible());
            viewHolder.time.setText(retryList.get(i).getTime());
            return view;
        }

        /**
         * Caches the description and time TextViews of one list_item_tryagin row.
         */
        class ViewHolder {
            private TextView describle, time;

            public ViewHolder(View view) {
                describle = view.findViewById(R.id.tryAgain_describle);
                time = view.findViewById(R.id.tryAgain_time);
            }
        }
    }
}
