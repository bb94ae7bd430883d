/*
 * Drives the riding-code flow end to end. The card screen opens the code screen for a result, and
 * the test decodes the QR bitmap shown there with ZXing and compares it with the code the stub
 * server stored. It then sends a trade push through TradeMsgReceiver, which must close the code
 * screen with RESULT_OK and leave exactly one stored trade for the pushed card type. HceTesting
 * sets up the signed-in phone and the card in use, and its runUntil polls each asynchronous step.
 */
package com.draledor.buscardhce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.dalsanex.buscard.R;
import com.draledor.card.TradeDetail;
import com.draledor.hce.ResourceMgr;
import com.draledor.jpushMsg.TradeMsgReceiver;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.jpush.android.api.JPushInterface;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PayQrCodeActivityTest {

    @Before
    public void setUp() throws Exception {
        HceTesting.signedInPhone();
    }

    @Test
    public void theRidingCodeShowsAndAPushedRideClosesIt() throws Exception {
        HceTesting.tongrenCardInUse(1000);
        ApplicationActivity card = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        card.findViewById(R.id.qrCode_pay).performClick();
        ShadowActivity.IntentForResult toCode = shadowOf(card).getNextStartedActivityForResult();
        // The code screen is built from this same intent, so the RESULT_OK checked after the push
        // answers this request.
        assertEquals(2015, toCode.requestCode);

        final PayQrCodeActivity code = Robolectric.buildActivity(PayQrCodeActivity.class, toCode.intent).setup().get();
        final ImageView image = (ImageView) code.findViewById(R.id.pay_qrCode);
        // The bitmap may not be set yet when setup returns, so this polls until the view holds a
        // BitmapDrawable with a bitmap; the casts below rely on that.
        HceTesting.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
            }
        });
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Pixels are copied row by row with the stride equal to the width, which is the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String shown = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decoded text must equal the first cloudCardQrCodes row in the stub store, so the
        // screen shows the server's code and not a code made up locally.
        assertEquals(StubServers.store().rows("cloudCardQrCodes").get(0).getString("qrcode"), shown);

        // the reader took the code: the trade comes back as a JPush custom message
        Bundle push = new Bundle();
        // cardType is the same key the trades are read back with below, and Money must come back
        // unchanged as the string 200.
        push.putString(JPushInterface.EXTRA_EXTRA, new JSONObject().put("Money", "200").put("tradeType", "09")
                .put("termNo", "000000001234").put("tradeDate", "2024-05-06").put("tradeTime", "07:08:09")
                .put("cardType", "0trgj").toString());
        TradeMsgReceiver.getInstance().sendMsg(push);
        // The pushed message is handled asynchronously, and the screen starting to finish is the
        // only sign that the code screen reacted to it.
        HceTesting.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        List<TradeDetail> trades = ResourceMgr.getInstance().getTrades("0trgj");
        assertEquals(1, trades.size());
        assertEquals("200", trades.get(0).getMoney());
        assertNotNull(trades.get(0).getTradeDate());
        // The string ends with the pushed date and time digits run together without separators,
        // which shows that both fields were kept.
        assertTrue(trades.get(0).toString().endsWith("20240506070809"));
    }
}
