// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal), a multi-image picker not served by Maven Central.
package cn.finalteam.rxgalleryfinal.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;

/** Opens the system picker (several images) and hands the chosen files to the subscriber. */
public class MediaActivity extends Activity {

    public static final String EXTRA_MAX_SIZE = "maxSize";
    private static final int REQUEST_PICK = 1;
    public static RxBusResultDisposable<ImageMultipleResultEvent> pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<Uri>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            int max = getIntent().getIntExtra(EXTRA_MAX_SIZE, 1);
            if (uris.size() > max) {
                if (RxGalleryListener.getInstance().getMultiImageCheckedListener() != null) {
                    // An over-limit pick is reported once, afterwards, with a null item, and only
                    // the first max images are kept; the library's own grid stops a pick past the
                    // limit as it happens.
                    RxGalleryListener.getInstance().getMultiImageCheckedListener().selectedImgMax(null, true, max);
                }
                uris = uris.subList(0, max);
            }
            List<MediaBean> result = new ArrayList<MediaBean>();
            for (Uri uri : uris) {
                MediaBean bean = new MediaBean();
                bean.setOriginalPath(path(uri));
                result.add(bean);
            }
            RxBusResultDisposable<ImageMultipleResultEvent> subscriber = pending;
            pending = null;
            if (subscriber != null) {
                subscriber.deliver(new ImageMultipleResultEvent(result));
            }
        }
        finish();
    }

    private String path(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return uri.toString();
    }
}
