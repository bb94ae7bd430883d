/*
 * Follows multi-picture selection for the merchant web page. The page's bridge asks for two
 * pictures, and the test follows the gallery screen that is started. It answers the gallery's
 * multiple-pick request with two PNG files and checks that the pictures come back to the page as a
 * unifyPicture JavaScript call. The WebView is reached as the first child of the layout container,
 * not by an id of its own.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.interactjs.PhotoInterJs;

import java.io.File;
import java.io.FileOutputStream;

import cn.finalteam.rxgalleryfinal.ui.activity.MediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class YmfMerchatAlbumTest {

    /**
     * Writes a 64×64 PNG filled with one colour into the cache directory and returns its file URI;
     * different colours keep the two chosen pictures distinct.
     */
    private static Uri picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    @Test
    public void picturesChosenForThePageGoBackToItOneByOne() throws Exception {
        YmfMerchatActivity activity = Robolectric.buildActivity(YmfMerchatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YmfMerchatActivity.class)).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.ymfRelative)).getChildAt(0);
        PhotoInterJs photoObj = (PhotoInterJs) shadowOf(webView).getJavascriptInterface("photoObj");

        // The argument is JSON asking for two photos for the shopPhoto purpose; the bridge posts
        // its work, so the looper is idled before the started intent is read.
        photoObj.openAlbumMult("{\"photoNumber\":\"2\",\"photoPurpose\":\"shopPhoto\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), gallery.getComponent().getClassName());

        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, gallery).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(media).getNextStartedActivityForResult();
        // The gallery screen must request multiple selection, since the answer below holds two
        // items.
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent chosen = new Intent();
        // Multiple selections come back as ClipData: the first URI starts the clip and the second
        // is added as another item.
        ClipData clip = ClipData.newRawUri("a", picture("a.png", Color.RED));
        clip.addItem(new ClipData.Item(picture("b.png", Color.BLUE)));
        chosen.setClipData(clip);
        shadowOf(media).receiveResult(pick.intent, Activity.RESULT_OK, chosen);

        String call = shadowOf(webView).getLastLoadedUrl();
        // The prefix javascript: unifyPicture(" is 26 characters, so a length over 40 requires at
        // least 15 more characters of payload; the gallery screen must also close itself after
        // delivering.
        assertTrue(call, call.startsWith("javascript: unifyPicture(\"") && call.length() > 40);
        assertTrue(media.isFinishing());
    }
}
