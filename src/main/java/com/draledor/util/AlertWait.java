/*
 * Shows a wait dialog that the user cannot dismiss, with a custom layout and the given message as
 * title, and closes it later. Each alert call replaces the stored dialog reference, so alertDiss
 * only closes the most recent one.
 */
package com.draledor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsanex.buscard.R;

/**
 * 功能说明: 专用自定义提示框
 */
public class AlertWait {

    private View layout_2;

    private AlertDialog dia ;

    public void alert(Activity context, String loadingMsg) {

        LayoutInflater inflater1 = context.getLayoutInflater();
        layout_2 = inflater1.inflate(R.layout.alert_view,
                (ViewGroup)context.findViewById(R.id.rl_lyout));
        dia = new AlertDialog.Builder(context).setTitle(loadingMsg).setView(layout_2)
                .show();
        // With both set, neither a touch outside nor the back key closes the dialog, so only
        // alertDiss can.
        dia.setCanceledOnTouchOutside(false);
        dia.setCancelable(false);
        dia.show();

    }

    public void alertDiss(){
        if(dia !=null && dia.isShowing()){
            dia.dismiss();
        }
    }

}
