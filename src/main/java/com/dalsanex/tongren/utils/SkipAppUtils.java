/*
 * Maps an app name string to the activity it opens, adding extras for a few names. One instance is
 * created on the first getInstance call and reused afterwards.
 */
package com.dalsanex.tongren.utils;

import android.content.Context;
import android.content.Intent;

import com.draledor.buscardhce.FictitiousActivity;
import com.draledor.buscardhce.RetransactActivity;
import com.dalsanex.buscard.activity.BussActivity;
import com.dalsanex.ecash.activity.EcashMainActivity;
import com.dalsanex.tongren.activity.BankCardActivity;
import com.dalsanex.tongren.activity.BankOpenActivity;
import com.dalsanex.tongren.activity.CloudSignActivity;
import com.dalsanex.tongren.activity.DidaActivity;
import com.dalsanex.tongren.activity.LoadHtmlNoProtogenicTitleActivity;
import com.dalsanex.tongren.activity.OtherHtmlActivity;
import com.dalsanex.tongren.activity.QingYanActivity;
import com.dalsanex.tongren.activity.QuanLianActivity;
import com.dalsanex.tongren.activity.QueryBusActivity;
import com.dalsanex.tongren.activity.YMFActivity;
import com.dalsanex.tongren.activity.YmfMerchatActivity;
import com.dalsanex.tongren.config.ConfigMsg;

public class SkipAppUtils {
    private static SkipAppUtils skipAppUtils;

    public static SkipAppUtils getInstance() {
        if (skipAppUtils == null) {
            skipAppUtils = new SkipAppUtils();
        }
        return skipAppUtils;
    }

    /**
     * Pass an Activity context: no new-task flag is set, and Android refuses to start an activity
     * from a non-Activity context without it. A null appName throws NullPointerException from the
     * String switch, and names not listed do nothing.
     */
    public void skipApp(Context context, String appName) {
        switch (appName) {
            case "Ecash":
                context.startActivity(new Intent(context, EcashMainActivity.class));
                break;
            case "Buscard":
                context.startActivity(new Intent(context, BussActivity.class));
                break;
            case "queryBus":
                context.startActivity(new Intent(context, QueryBusActivity.class));
                break;
            case "didaSudai":
                context.startActivity(new Intent(context, DidaActivity.class));
                break;
            case "otherHtml":
                context.startActivity(new Intent(context, OtherHtmlActivity.class));
                break;
            case "loadhtmlnoprotogenictitle":
                context.startActivity(new Intent(context, LoadHtmlNoProtogenicTitleActivity.class));
                break;
            case "cloudSign":
                context.startActivity(new Intent(context, CloudSignActivity.class));
                break;
            case "zaocaima"://早操码
                context.startActivity(new Intent(context, YmfMerchatActivity.class));
                break;
            case "bankcard"://银行卡年检
                context.startActivity(new Intent(context, BankCardActivity.class));
                break;
            case "bankCardOpen":
                Intent bankcardIntent = new Intent(context, BankOpenActivity.class);
                // The bank card number from ConfigMsg travels under the extra key temp.
                bankcardIntent.putExtra("temp", ConfigMsg.getInstance().getBankCardNumber());
                context.startActivity(bankcardIntent);
                break;
            case "zcmPay":
                Intent intent = new Intent(context, YMFActivity.class);
                String zcmUrl = ConfigMsg.getInstance().getZcmUrl();
                // The URL is cleared right after reading, so it serves one launch only; another
                // zcmPay without setting it again passes a null url extra.
                ConfigMsg.getInstance().setZcmUrl(null);
                LogUtils.logi("SkipAppUtils", "zcmUrl: " + zcmUrl);
                intent.putExtra("url", zcmUrl);
                context.startActivity(intent);
                break;
            case "quanLianzhengxin":
                context.startActivity(new Intent(context, QuanLianActivity.class));//权连征信
                break;
            case "qingyanguzhen":
                context.startActivity(new Intent(context, QingYanActivity.class));
                break;
            case "hceCardAudit":
                context.startActivity(new Intent(context, RetransactActivity.class));
                break;
            case "yunBusCard": //云公交卡
                Intent intent1 = new Intent(context, FictitiousActivity.class);
                // yunBusCard and hceCardOpenCard open the same activity and differ only in the
                // openCardway extra.
                intent1.putExtra("openCardway", "myBusCloudCard");
                context.startActivity(intent1);
                break;

            case "hceCardOpenCard":
                Intent in = new Intent(context, FictitiousActivity.class);
                in.putExtra("openCardway", "certificatByWeb");
                // Without a break, control falls into default, which only breaks, so the outcome
                // matches an explicit break.
                context.startActivity(in);


            default:
                break;
        }
    }
}
