// Stand-in servers (stubs.server): the app's own 3DES+MAC envelope, server side, through the app's classes.
package stubs.server;

import com.dalsanex.buscard.utlis.ProtoUtil;
import com.prineno.common.CipherUtil;

import org.json.JSONObject;

/**
 * The envelope {deDivisor1, deDivisor2, enData, mac} the app wraps its JSON in. Requests come in two
 * forms: Utils.encryption encrypts the text itself, DataUtils.getEncryption and ProtoUtil.setCipher
 * encrypt its Base64. Every reader in the app (Utils.decryption, DataUtils.getDeciphering,
 * ProtoUtil.getDecipher) expects the Base64 form, which {@link #seal(String)} writes.
 */
public final class Envelope {

    private Envelope() {
    }

    /** Opens a request made by cpf.httputils.Utils.encryption; null when the MAC does not check. */
    public static String openPlain(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        String d1 = json.getString("deDivisor1");
        String d2 = json.getString("deDivisor2");
        String enData = json.getString("enData");
        if (!CipherUtil.CheckMac(d1, d2, d1 + d2 + enData, "", json.getString("mac"))) {
            return null;
        }
        return CipherUtil.DeData(d1, d2, enData);
    }

    /** Opens a request made by ProtoUtil.setCipher or DataUtils.getEncryption; "" when the MAC does not check. */
    public static String openBase64(String body) {
        return ProtoUtil.getDecipher(body);
    }

    /** Wraps an answer the way the app's readers expect it. */
    public static String seal(String json) throws Exception {
        return ProtoUtil.setCipher(json);
    }
}
