/*
 * Shows one shared confirmation dialog built in code: a title, a divider, and a button row with an
 * optional cancel button and a sure button that report to a DialogCallback. The dialog is kept in
 * a static field. showDialog builds it only when that field is null and otherwise re-shows the
 * existing instance. Each button press dismisses and clears the dialog before calling back.
 * hideDialog only dismisses it, while setDialog dismisses and clears it, so that the next
 * showDialog builds a fresh dialog.
 */
package com.melnevo.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

/**
 * 统一的对话框
 */
public class UnifiedDialog {

    /**
     * A single instance shared by all callers; null means the next showDialog builds a new one
     * from its arguments.
     */
    public static Dialog unifiedDialog;
    @SuppressLint("NewApi")
    public static void showDialog(Context context,String title,String sureStr,String cansleStr,final DialogCallback caleback){
        // A dialog already on screen is dismissed and discarded, so the new call replaces it with
        // one carrying the new title and callback.
        if (null != unifiedDialog && unifiedDialog.isShowing()) {
            setDialog();
        }
        // Built only when null; a dialog hidden by hideDialog but not cleared is shown again as it
        // was, and the new title, labels and callback are ignored.
        if (null == unifiedDialog) {
            LinearLayout dialogLayout = new LinearLayout(context);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            dialogLayout.setBackgroundColor(Color.parseColor(Comms.white));
            LayoutParams title_lay = new LayoutParams(LayoutParams.MATCH_PARENT, Comms.px2dip(context, 80));
            unifiedDialog = new Dialog(context);
            unifiedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With both flags false, the back key and outside taps do nothing, so the dialog
            // closes only through its buttons, hideDialog or setDialog.
            unifiedDialog.setCanceledOnTouchOutside(false);
            unifiedDialog.setCancelable(false);
            TextView dialogTitle = new TextView(context);
            dialogTitle.setText(title);
            dialogTitle.setTextSize(18);
            dialogTitle.setGravity(Gravity.CENTER);
            dialogLayout.addView(dialogTitle, title_lay);
            dialogTitle.setTextColor(Color.parseColor(Comms.titleTextcolor));
            View view_merchants = new View(context);
            view_merchants.setBackgroundColor(Color.parseColor(Comms.lineColor));
            dialogTitle.setBackgroundColor(Color.parseColor(Comms.white));
            LayoutParams lineb = new LayoutParams(LayoutParams.MATCH_PARENT, Comms.px2dip(context, 0.6f));
            dialogLayout.addView(view_merchants, lineb);

            LinearLayout layout = new LinearLayout(context);
            TextView cancle = new TextView(context);
            cancle.setText(cansleStr);
            cancle.setTextColor(Color.parseColor(Comms.titleTextcolor));
            cancle.setGravity(Gravity.CENTER);
            cancle.setTextSize(15);
            cancle.setBackgroundColor(Color.parseColor(Comms.white));
            // Width 0 with weight 1 makes the cancel and sure buttons split the row's width
            // equally.
            LayoutParams cancleLay = new LayoutParams(0, Comms.px2dip(context, Float.valueOf(50)));
            cancleLay.weight = 1;
            // A null or empty cancel label leaves the cancel button out; the divider is still
            // added, and the sure button, the only weighted child, takes the rest of the row.
            if (!TextUtils.isEmpty(cansleStr))
                layout.addView(cancle, cancleLay);
            View viewLine = new View(context);
            viewLine.setBackgroundColor(Color.parseColor(Comms.lineColor));

            LayoutParams linec = new LayoutParams(Comms.px2dip(context, 0.6f), LayoutParams.MATCH_PARENT);
            layout.addView(viewLine, linec);

            TextView srue = new TextView(context);
            srue.setText(sureStr);
            srue.setTextSize(15);
            srue.setGravity(Gravity.CENTER);
            srue.setTextColor(Color.parseColor("#10aae6"));
            srue.setBackgroundColor(Color.parseColor(Comms.white));
            LayoutParams sureLay = new LayoutParams(0, Comms.px2dip(context, Float.valueOf(50)));
            sureLay.weight = 1;
            layout.addView(srue, sureLay);

            LayoutParams layss = new LayoutParams(LayoutParams.MATCH_PARENT, Comms.px2dip(context, Float.valueOf(50)));
            dialogLayout.addView(layout, layss);
            cancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // setDialog dismisses and clears the instance, so the next showDialog builds a
                    // fresh dialog with its own callback.
                    setDialog();
                    caleback.cancelBut();
                }
            });
            srue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is cleared before sureBut runs, so a callback that opens another
                    // dialog does not have it closed by this handler.
                    setDialog();
                    caleback.sureBut();
                }
            });
            unifiedDialog.setContentView(dialogLayout);
        }
        // The dialog is shown only when context is a live, non-finishing Activity (the casts
        // require an Activity); otherwise the built dialog stays in the field unshown and is
        // reused by the next call. isDestroyed is an API level 17 call, which the NewApi
        // suppression covers.
        if (null!=context&&!((Activity)context).isDestroyed()&&!((Activity)context).isFinishing()) {
            unifiedDialog.setOwnerActivity(((Activity)context));
            unifiedDialog.show();
        }
    }

    /**
     * 隐藏对话框
     */
    public static void hideDialog() {
        // Dismisses the dialog but keeps the instance, so the next showDialog re-shows this same
        // dialog with its old contents.
        if (null != unifiedDialog && unifiedDialog.isShowing()) {
            unifiedDialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog if it is visible and always clears the field; it does nothing when no
     * dialog exists.
     */
    public static void setDialog(){
        if (unifiedDialog!=null) {
            if(unifiedDialog.isShowing()){
                unifiedDialog.dismiss();
            }
            unifiedDialog = null;
        }
    }
}
