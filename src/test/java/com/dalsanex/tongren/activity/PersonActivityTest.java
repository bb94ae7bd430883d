/*
 * Drives the profile screen against a signed-in account set up by AccountTestSupport and served by
 * StubServers. The user object kept by setUp is read at the end of each test, because the server's
 * updates are expected to land in that same JSON object. One test edits the nickname through
 * UpdateInfoActivity; the other runs the avatar chain from album to crop to upload. Robolectric
 * only records started intents, so each test passes every recorded intent to buildActivity by hand
 * to run the next screen.
 */
package com.dalsanex.tongren.activity;

import static com.dalsanex.tongren.activity.AccountTestSupport.PHONE;
import static com.dalsanex.tongren.activity.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsanex.tongren.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.freshDevice();
        // put returns the same JSONObject, so user is the account record itself, extended with the
        // nick and eb fields.
        user = AccountTestSupport.signedInUser(PHONE, "abc123!x").put("nick", "阿明").put("eb", 5);
    }

    /** The nickname edited on UpdateInfoActivity is saved on the server and shown on the profile. */
    @Test
    public void anUpdatedFieldShowsOnTheProfile() throws Exception {
        final PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        final TextView nick = (TextView) person.findViewById(R.id.nickName_text);
        // The profile loads asynchronously, so the test waits until the nickname from the account
        // record is shown.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "阿明".equals(nick.getText().toString());
            }
        });
        assertEquals("本科", ((TextView) person.findViewById(R.id.realName_text)).getText().toString());
        person.findViewById(R.id.nickName).performClick();
        Intent next = shadowOf(person).getNextStartedActivity();
        // The intent recorded from the nickname click carries whatever UpdateInfoActivity needs to
        // know which field to edit.
        final UpdateInfoActivity update = Robolectric.buildActivity(UpdateInfoActivity.class, next).setup().get();
        ((EditText) update.findViewById(R.id.input)).setText("小明");
        update.findViewById(R.id.ritgh_text).performClick();
        // UpdateInfoActivity finishes only after the save completes. There is no further wait
        // afterwards, so the profile text must already be updated when it finishes.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return update.isFinishing();
            }
        });

        assertEquals("小明", nick.getText().toString());
        assertEquals("小明", user.getString("nick"));
    }

    /** Avatar: album → crop → the cropped image is uploaded and becomes the user's header image. */
    @Test
    public void aCroppedAvatarIsUploaded() throws Exception {
        // Writes a 300×200 solid blue PNG to external storage for the album pick to return.
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        person.findViewById(R.id.headImg).performClick();
        // headImg opens SelectPicPopupWindow as an activity, and the photo button there is
        // expected to produce an ACTION_PICK intent next.
        Intent toPopup = shadowOf(person).getNextStartedActivity();
        SelectPicPopupWindow popup = Robolectric.buildActivity(SelectPicPopupWindow.class, toPopup).setup().get();
        popup.findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with the photo's file URI makes the profile start the crop screen.
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent toCrop = shadowOf(person).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        crop.findViewById(R.id.crop_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop result is delivered with null data, so the profile must not need anything from
        // the result intent to find the cropped image.
        shadowOf(person).receiveResult(toCrop, Activity.RESULT_OK, null);
        // The upload runs in the background; waits until exactly one avatars row exists.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return StubServers.store().rows("avatars").size() == 1;
            }
        });

        JSONObject upload = StubServers.store().rows("avatars").get(0);
        assertEquals(PHONE, upload.getString("username"));
        assertTrue(upload.getInt("bytes") > 0);
        // The header image stored for the user must end with the file name the upload recorded.
        assertTrue(user.getString("headerimg").endsWith(upload.getString("filename")));
    }
}
