/*
 * Shows Android dialogs through static helpers. A single progress dialog is kept in a static
 * field: showProgress replaces it, hideProgress dismisses it, and isShowing reports on it. The
 * other methods each build an independent alert, either with AlertDialog.Builder or by putting an
 * inflated custom layout into a dialog window. Button presses are reported through the two nested
 * callback interfaces. Those alerts are never stored, so hideProgress and isShowing do not see
 * them.
 */
package com.draledor.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsanex.buscard.R;

public class ProgressBarHelper {
    /**
     * The only dialog that showProgress, hideProgress and isShowing work on; null means none is
     * tracked.
     */
    private static ProgressDialog progressDialog;

    /**
     * Any earlier progress dialog is dismissed and dropped first, so repeated calls never stack
     * two spinners. The back key can still cancel the new one, because only touch-outside
     * cancelling is turned off; after such a cancel the field still refers to the closed dialog
     * until the next call here.
     */
    public static void showProgress(String msg, Context context) {
        if (progressDialog!=null) {
            progressDialog.dismiss();
            progressDialog=null;
        }
            progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
            progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
    }
    
    /**
     * Acts only when the tracked dialog is on screen. With nothing shown, the call does nothing
     * and leaves the field as it is.
     */
    public static void hideProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Despite its name, this shows a plain alert with a fixed title and one button that just
     * closes it. It does not touch the shared field, so hideProgress cannot close it.
     */
    public static void showProgressDialog(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("友情提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Reports only the dialog kept by showProgress, never the alerts built by the other methods.
     */
    public static boolean isShowing() {
        return (progressDialog != null && progressDialog.isShowing());
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its single button, which calls
     * onPositiveClick; onNegativeClick is never called from here.
     */
    public static void dialog(Context context, String msg, OnDialogClick click) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); // 关闭dialog
                click.onPositiveClick();
            }
        });
        builder.show();
    }


    /**
     * Back-key cancelling is disabled, so the dialog closes only through one of its two buttons,
     * and each button fires its matching callback after dismissing.
     */
    public static void chosseDialog(Context context, String msg, OnDialogClick click) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); // 关闭dialog
                click.onPositiveClick();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); // 关闭dialog
                click.onNegativeClick();
            }
        });
        builder.show();
    }

    /**
     * Same as the fixed-label single-button dialog, but the caller chooses the button text.
     */
    public static void dialog(Context context, String msg,String btnMsg, OnDialogClick click) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setPositiveButton(btnMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); // 关闭dialog
                click.onPositiveClick();
            }
        });
        builder.show();
    }


    /**
     * Uses the inflated my_dailog layout instead of the builder's own views, styled with
     * R.style.dialog.
     */
    public static void chosseDialog(Context c, String msg, String positionBtnMsg, String negtiveBtnMsg, OnDialogClick click) {
        LayoutInflater inflaterDl = LayoutInflater.from(c);
        LinearLayout layout1 = (LinearLayout) inflaterDl.inflate(R.layout.my_dailog, null);
        final Dialog dialog = new AlertDialog.Builder(c, R.style.dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // show() runs first so the AlertDialog installs its own content, which this call then
        // replaces with layout1; if set before show, the dialog would overwrite it while creating
        // its content.
        dialog.getWindow().setContentView(layout1);
        // These ids must exist in my_dailog, otherwise the setText calls below throw
        // NullPointerException.
        TextView dailog_msg = layout1.findViewById(R.id.dailog_msg);
        TextView dailog_negative = layout1.findViewById(R.id.dailog_negative);
        TextView dailog_positive = layout1.findViewById(R.id.dailog_positive);
        dailog_msg.setText(msg);
        dailog_negative.setText(negtiveBtnMsg);
        dailog_positive.setText(positionBtnMsg);
        dailog_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                click.onNegativeClick();
            }
        });
        dailog_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                click.onPositiveClick();
            }
        });
    }
    /**
     * The unqualified OnClickListener here is the nested interface below, not
     * View.OnClickListener. The layout gives a title, a description and one button, and the button
     * dismisses the dialog before calling click.
     */
    public static void showDialog(Context c, String title,String msg,String BtnMsg, OnClickListener click) {
        LayoutInflater inflaterDl = LayoutInflater.from(c);
        LinearLayout layout1 = (LinearLayout) inflaterDl.inflate(R.layout.my_nochosse_dailog, null);
        final Dialog dialog = new AlertDialog.Builder(c, R.style.dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(layout1);
        TextView dailog_title = layout1.findViewById(R.id.dailog_title);
        TextView dailog_discreble = layout1.findViewById(R.id.dailog_discreble);
        Button dailog_btn = layout1.findViewById(R.id.dailog_btn);
        dailog_title.setText(title);
        dailog_discreble.setText(msg);
        dailog_btn.setText(BtnMsg);
        dailog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); // 关闭dialog
                click.onClick();
            }
        });
    }

    /**
     * Same layout and flow as the overload above, but the button only closes the dialog.
     */
    public static void showDialog(Context c, String title,String msg,String BtnMsg) {
        LayoutInflater inflaterDl = LayoutInflater.from(c);
        LinearLayout layout1 = (LinearLayout) inflaterDl.inflate(R.layout.my_nochosse_dailog, null);
        final Dialog dialog = new AlertDialog.Builder(c, R.style.dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(layout1);
        TextView dailog_title = layout1.findViewById(R.id.dailog_title);
        TextView dailog_discreble = layout1.findViewById(R.id.dailog_discreble);
        Button dailog_btn = layout1.findViewById(R.id.dailog_btn);
        dailog_title.setText(title);
        dailog_discreble.setText(msg);
        dailog_btn.setText(BtnMsg);
        dailog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); // 关闭dialog
            }
        });
    }
    /**
     * Callers must implement both methods even for the single-button dialogs, which only ever call
     * onPositiveClick.
     */
    public interface OnDialogClick {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * Callback for the single-button custom-layout showDialog.
     */
    public interface OnClickListener {
        void onClick();
    }
}
