/*
 * Checks ContextUtil as the application Robolectric builds from the manifest: its static instance
 * and context, its database manager, and its stored user id.
 */
package com.dalsanex.buscard.utlis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.lannenex.buscard.bean.BusCardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextUtilTest {

    @Test
    public void manifestApplicationStartsAndSetsUp() {
        // getInstance must return the very application object that Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), ContextUtil.getInstance());
        assertNotNull(ContextUtil.webViewAppCacheDir);
        assertSame(ContextUtil.getInstance().getApplicationContext(), ContextUtil.getContextObject());
    }

    @Test
    public void dbManagerStoresAndReadsBackARow() throws Exception {
        BusCardInfo info = new BusCardInfo();
        info.setCardId("5500123412345678");
        info.setCardSeq("0012");
        ContextUtil.getInstance().dbManager.saveOrUpdate(info);

        // The row is read back by card id, the key it was saved under.
        BusCardInfo read = ContextUtil.getInstance().dbManager.findById(BusCardInfo.class, "5500123412345678");
        assertEquals("0012", read.getCardSeq());
    }

    @Test
    public void savedUserIdIsReadBackAfterTheCacheIsCleared() {
        ContextUtil.setUserId("13800000000");
        // Clearing the static cache makes getUserId_2 fall back to the saved value.
        ContextUtil.userId = "";
        assertEquals("13800000000", ContextUtil.getUserId_2());
    }
}
