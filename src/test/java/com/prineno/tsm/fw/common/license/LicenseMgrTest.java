/*
 * Shows LicenseMgr refusing licences. Verfiy is false when no licence is set. After setLic with a
 * licence whose fields are plain Base64 text, or one that has no public key, getLic gives null and
 * Verfiy stays false.
 */
package com.prineno.tsm.fw.common.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.prineno.tsm.fw.common.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseMgrTest {

    @Test
    public void aLicenceThatCannotBeVerifiedIsRefused() {
        LicenseMgr.freeInstance();
        LicenseMgr mgr = LicenseMgr.getInstance();
        // no licence set
        assertFalse(mgr.Verfiy());

        // the licence fields in clear, not encrypted by the issuer, and a public key that is not a key
        License lic = new License();
        // Four fields are joined by "#!#" and only Base64-encoded, so no issuer's key can verify
        // them.
        lic.setLic(Base64.encode("2099-12-31#!#00-11-22-33-44-55#!#9#!#9".getBytes()));
        lic.setPub(Base64.encode("not a public key".getBytes()));
        mgr.setLic(lic);
        assertNull(mgr.getLic());
        assertFalse(mgr.Verfiy());

        // no public key at all
        License noKey = new License();
        // The licence text is the same as above, so only the missing public key differs.
        noKey.setLic(lic.getLic());
        mgr.setLic(noKey);
        assertNull(mgr.getLic());
        assertFalse(mgr.Verfiy());
    }
}
