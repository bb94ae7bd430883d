/*
 * Shows one modal loading dialog at a time and hides it. The dialog has an animated GIF spinner
 * and an optional title and message. Both show methods first dismiss whatever dialog the static
 * field still holds. They then build a new dialog, store it back in that field and show it, so
 * hideProgress always acts on the most recently shown dialog. Callers get the instance back, but
 * can close it through hideProgress without keeping a reference.
 */
package com.dalsanex.tsm.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalsanex.tsm.R;

public class CustomProgress extends Dialog {
    private Context mContext;
    /**
     * Shared by all callers; holds the last dialog built by either show method, so only one
     * progress dialog is tracked at a time.
     */
    private static CustomProgress dialog;

    public CustomProgress(Context context) {
        super(context);
        mContext = context;
    }

    public CustomProgress(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }



    public static CustomProgress showHasTitle(Context context, String title, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        // Dismissing first keeps an earlier dialog from staying on screen after the field below is
        // overwritten and that dialog can no longer be reached through hideProgress.
        hideProgress();
        dialog = new CustomProgress(context, R.style.Custom_Progress);
        dialog.setContentView(R.layout.progress_custom_has_title);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.spinnerImageView);
        // A null or empty title hides the title view instead of leaving a blank line.
        if (title != null && title.length() != 0) {
            dialogTitle.setText(title);
        } else {
            dialogTitle.setVisibility(View.GONE);
        }
        // Glide loads the drawable as an animated GIF into the spinner view and caches the source
        // data on disk.
        Glide.with(context).load(R.drawable.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);

        // Same rule for the message: null or empty sets the view to GONE so it takes no space in
        // the layout.
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) dialog.findViewById(R.id.message);
            txt.setText(message);
        }


        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // The gravity is changed on the attributes object and then written back through
        // setAttributes, which applies the centered position to the window.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();


        dialog.getWindow().setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * Does nothing when no dialog was ever created or the last one is no longer showing; the field
     * keeps its reference after dismissal.
     */
    public static void hideProgress() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Same steps as showHasTitle but with the no-title layout; here Glide also uses the loading
     * drawable as placeholder and error image, and no disk cache strategy is set.
     */
    public static CustomProgress showNoTitle(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        hideProgress();
        dialog = new CustomProgress(context, R.style.Custom_Progress);
        dialog.setContentView(R.layout.progress_custom_notitle);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.spinnerImageView);
        Glide.with(context).load(R.drawable.loading)
                .asGif()
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .into(imageView);

        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) dialog.findViewById(R.id.message);
            txt.setText(message);
        }


        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();


        dialog.getWindow().setAttributes(lp);
        dialog.show();
        return dialog;
    }

}
