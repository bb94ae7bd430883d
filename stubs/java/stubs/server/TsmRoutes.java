// Stand-in servers (stubs.server): the TSM server behind the app server's pass_through interface
// (cpf.PassThrough -> SumaConstants.PASS_THROUGH_URL): the GZTSM XML messages of com.dalsanex.tsm
// (key set, card app catalogue, SE app list, card app download/personalisation and delete as APDU
// scripts for the SIM, SEID, notices, provident-fund inquiry), and the card apps' APK files.
package stubs.server;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.cpf.SumaConstants;
import com.dalsanex.tsm.R;
import com.dalsanex.tsm.util.ConversionTools;
import com.dalsanex.tsm.util.DESedeCoder;
import com.dalsanex.tsm.util.GztMsgUtils;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The request is JSON (cpf.PassThroughRequest) whose PassThrough is the client's envelope
 * (GztMsgUtils.assembleMessageXml: length, key version, key index, random R, then the XML in
 * 3DES-ECB under ~R | 3DES(R, key) | ~R); the answer is JSON {ResponseCode, PassThrough} with the
 * reply XML in plain Base64, as GztMsgUtils.disAssembleMessageXml reads it. A request that cannot
 * be opened gets ResponseCode "01".
 * <p>
 * Store tables: "tsmApps" (the catalogue: rows with the App fields AppInfoID, AppVersion, AppType,
 * AppName, Description, AppIconFull, AppIconHalf, AppIconSmall, UseCardApp, CardAppIndex,
 * UseSPClient, AppPackageName, LanchActivity, and of its card applet: AID (required for a card app),
 * optionally BIN (first digits of the PAN it gives out, default 621799) and APK (else this server's
 * APK URL)), "tsmSeApps" (the card apps on each SE: {SEID, CardAppIndex, AID, PAN, IsActive}),
 * "tsmSessions" (multi-frame exchanges under way), "tsmNotices" (the no-card-app notices received),
 * "fundAccounts" (provident-fund accounts: {IdNo, PIN} and the fields of tsm.object.RootFundInquiry).
 * <p>
 * Scripts (GlobalPlatform commands the SIM of stubs.se.SimSecureElement executes): download =
 * frame 1 SELECT ISD + INSTALL [for install and make selectable]; frame 2 SELECT the applet + STORE
 * DATA (DGI 0101 {5A PAN}, last block); delete = SELECT ISD + DELETE. A card app counts as
 * downloaded or deleted when the result notice of its last frame reports 9000 for every command.
 */
public class TsmRoutes {

    static final String PASS_THROUGH = SumaConstants.PASS_THROUGH_URL;
    /** Where the card apps' APK files are served (query app = CardAppIndex). */
    static final String APK = "https://www.cardservice.example:65067/appserver/apk/card.apk";

    /** The TSM's key set: the initial set the app ships with (res/values/tsm_keys.xml); key 1 is 3DES, 24 bytes. */
    static String key(int id) {
        return ContextUtil.getContext().getString(id);
    }

    static final String ISD_AID = "A000000151000000";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register() {
        StubServers.on(PASS_THROUGH, ex -> passThrough(ex.json()).toString());
        StubServers.on(APK, ex -> {
            JSONObject app = catalogueApp(ex.query("app"));
            if (app == null) {
                ex.status(404);
                ex.contentType("text/plain;charset=UTF-8");
                return "no card app " + ex.query("app");
            }
            ex.contentType("application/vnd.android.package-archive");
            // The body is one text line naming the package and version, not an APK archive, so a
            // file downloaded from this URL cannot be installed as an app.
            return "APK " + app.optString("AppPackageName") + " " + app.optString("AppVersion");
        });
    }

    static JSONObject passThrough(JSONObject req) throws Exception {
        String xml = open(req.optString("PassThrough"));
        if (xml == null) {
            return new JSONObject().put("ResponseCode", "01").put("ResponseDesc", "报文解析失败");
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        String reply = answer(doc);
        return new JSONObject().put("ResponseCode", "00")
                .put("PassThrough", Base64.getEncoder().encodeToString(reply.getBytes("UTF-8")));
    }

    /** The XML of the client's envelope, or null when it is not one under a known key. */
    static String open(String envelope) {
        try {
            byte[] all = Base64.getDecoder().decode(envelope);
            String hex = ConversionTools.ByteArrayToString(all, all.length);
            int len = Integer.parseInt(hex.substring(0, 8), 16);
            String version = hex.substring(8, 10);
            String index = hex.substring(10, 12);
            String random = hex.substring(12, 28);
            String enc = hex.substring(28);
            if (!key(R.string.tsm_key_version).equals(version) || !"01".equals(index) || enc.length() != len * 2) {
                return null;
            }
            byte[] key = GztMsgUtils.assembleKey(ConversionTools.stringToByteArr(random),
                    ConversionTools.stringToByteArr(key(R.string.tsm_key1)));
            String plain = DESedeCoder.decryptStr(enc, ConversionTools.ByteArrayToString(key, key.length));
            return plain == null ? null : ConversionTools.UTF82String(plain);
        } catch (Exception e) {
            return null;
        }
    }

    /** One request: its header, and the reply it gets. */
    static final class Msg {
        final Document doc;
        final String msgId;
        final String transNum;
        final String seid;

        Msg(Document doc) {
            this.doc = doc;
            this.msgId = text(doc, "MsgID");
            this.transNum = text(doc, "TransNum");
            this.seid = text(doc, "SEID");
        }

        String reply(String transNum, String code, String desc, String body) {
            return reply(transNum, seid, code, desc, body);
        }

        String reply(String transNum, String seid, String code, String desc, String body) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><GZTSM><MsgHeader>");
            sb.append(el("MsgID", msgId)).append(el("TransNum", transNum))
                    .append(el("SubmitTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())))
                    .append(el("Channel", "00")).append(el("PAMID", seid)).append(el("VendorID", "01"))
                    .append(el("SEID", seid)).append(el("ResponseCode", code)).append(el("ErrorDesc", desc))
                    .append("</MsgHeader>");
            if (body != null) {
                sb.append("<MsgBody>").append(body).append("</MsgBody>");
            }
            return sb.append("</GZTSM>").toString();
        }

        String ok(String transNum, String body) {
            return reply(transNum, "00", "成功", body);
        }

        String fail(String code, String desc) {
            return reply(transNum, code, desc, null);
        }
    }

    static String answer(Document doc) throws Exception {
        Msg m = new Msg(doc);
        switch (m.msgId) {
            case "gztsm.001.001.02":
                return keySetUpdate(m);
            case "gztsm.002.002.01":
                return resultNotice(m);
            case "gztsm.002.005.01":
                return appList(m);
            case "gztsm.002.006.01":
                return download(m);
            case "gztsm.002.007.01":
                return delete(m);
            case "gztsm.002.009.01":
                return appInfoGet(m);
            case "gztsm.002.010.01":
                return seid(m);
            case "gztsm.002.011.01":
                StubServers.store().add("tsmNotices", new JSONObject().put("SEID", m.seid)
                        .put("AppInfoID", text(doc, "AppInfoID")).put("ActionType", text(doc, "ActionType")));
                return m.ok(m.transNum, null);
            case "gztsm.004.001.01":
                return fundInquiry(m);
            default:
                return m.fail("FF", "不支持的报文");
        }
    }

    static String keySetUpdate(Msg m) {
        String body = "<KeySetInfo KeyVersion=\"" + key(R.string.tsm_key_version) + "\" KeyAmount=\"1\">"
                + "<KeyInfo KeyIndex=\"01\">" + key(R.string.tsm_key1) + "</KeyInfo></KeySetInfo>"
                + el("VersionUpdate", "0");
        return m.ok(m.transNum, body);
    }

    /** PageNum, PageAmount (apps a page), APPType (empty: all) -> that page of the catalogue. */
    static String appList(Msg m) {
        String type = text(m.doc, "APPType");
        List<JSONObject> apps = new ArrayList<JSONObject>();
        for (JSONObject app : StubServers.store().rows("tsmApps")) {
            if (type == null || type.isEmpty() || type.equals(app.optString("AppType"))) {
                apps.add(app);
            }
        }
        int page = Math.max(1, parseInt(text(m.doc, "PageNum"), 1));
        int amount = Math.max(1, parseInt(text(m.doc, "PageAmount"), 10));
        StringBuilder sb = new StringBuilder();
        sb.append("<AppInfo TotalAPPInList=\"").append(apps.size()).append("\" PageNum=\"").append(page)
                .append("\" PageAmount=\"").append((apps.size() + amount - 1) / amount).append("\">");
        for (int i = (page - 1) * amount; i < apps.size() && i < page * amount; i++) {
            sb.append(appXml(apps.get(i)));
        }
        sb.append("</AppInfo>");
        return m.ok(m.transNum, sb.toString());
    }

    /** The card apps on the request's SE: their catalogue entries and the SE's records. */
    static String appInfoGet(Msg m) {
        StringBuilder apps = new StringBuilder();
        StringBuilder cards = new StringBuilder();
        for (JSONObject se : StubServers.store().rows("tsmSeApps")) {
            if (!se.optString("SEID").equals(m.seid)) {
                continue;
            }
            JSONObject app = catalogueApp(se.optString("CardAppIndex"));
            if (app == null) {
                continue;
            }
            apps.append(appXml(app));
            cards.append("<AppSE>").append(el("CardAppIndex", se.optString("CardAppIndex")))
                    .append(el("AppName", app.optString("AppName"))).append(el("AppType", app.optString("AppType")))
                    .append(el("PAN", se.optString("PAN"))).append(el("AID", se.optString("AID")))
                    .append(el("IsActive", se.optString("IsActive"))).append("</AppSE>");
        }
        return m.ok(m.transNum, "<AppInfo>" + apps + "</AppInfo><CardAppInfo>" + cards + "</CardAppInfo>");
    }

    static String download(Msg m) throws Exception {
        String index = text(m.doc, "CardAppIndex");
        JSONObject session = session(m.transNum);
        if (session == null) {
            JSONObject app = catalogueApp(index);
            if (app == null || app.optString("AID").isEmpty()) {
                return m.fail("A3", "无此卡应用");
            }
            if (seApp(m.seid, index) != null) {
                return m.fail("A1", "该卡应用已下载");
            }
            session = newSession(m, index).put("AID", app.getString("AID"));
            String aid = app.getString("AID");
            String install = lv(aid.substring(0, 14)) + lv(aid.substring(0, 16)) + lv(aid) + lv("00") + lv("C900") + "00";
            return frame(m, session, false, select(ISD_AID), "80E60C00" + lv(install));
        }
        if (!index.equals(session.optString("CardAppIndex")) || !allOk(m.doc)) {
            StubServers.store().rows("tsmSessions").remove(session);
            return m.fail("A4", "卡应用安装失败");
        }
        String bin = catalogueApp(index).optString("BIN", "621799");
        StringBuilder pan = new StringBuilder(bin);
        while (pan.length() < 16) {
            pan.append(RANDOM.nextInt(10));
        }
        session.put("PAN", pan.toString());
        String dgi = "0101" + lv("5A" + lv(pan.toString()));
        return frame(m, session, true, select(session.getString("AID")), "80E28000" + lv(dgi));
    }

    static String delete(Msg m) throws Exception {
        String index = text(m.doc, "CardAppIndex");
        JSONObject se = seApp(m.seid, index);
        if (se == null) {
            return m.fail("A2", "该卡应用未下载");
        }
        JSONObject session = newSession(m, index).put("AID", se.getString("AID"));
        return frame(m, session, true, select(ISD_AID), "80E40000" + lv("4F" + lv(se.getString("AID"))));
    }

    /** getSEID: first the card's production data (GET DATA 9F7F), then the SEID made of it. */
    static String seid(Msg m) throws Exception {
        JSONObject session = session(m.transNum);
        if (session == null) {
            return frame(m, newSession(m, ""), true, select(ISD_AID), "80CA9F7F00");
        }
        StubServers.store().rows("tsmSessions").remove(session);
        List<String[]> results = results(m.doc);
        String cplc = results.size() < 2 ? "" : results.get(1)[1];
        if (!cplc.startsWith("9F7F") || !cplc.endsWith("9000") || cplc.length() < 10) {
            return m.fail("A4", "读取SE信息失败");
        }
        String seid = cplc.substring(6, cplc.length() - 4);
        return m.reply(session.getString("TransNum"), seid, "00", "成功", el("SEID", seid));
    }

    /** The last frame's results: the download or delete takes effect when every command gave 9000. */
    static String resultNotice(Msg m) throws Exception {
        JSONObject session = session(m.transNum);
        if (session == null || !session.optString("MsgID").equals(text(m.doc, "NoticeID"))) {
            return m.fail("A5", "无此交易");
        }
        StubServers.store().rows("tsmSessions").remove(session);
        if (!allOk(m.doc)) {
            return m.fail("A4", "指令执行失败");
        }
        String index = session.getString("CardAppIndex");
        if ("gztsm.002.006.01".equals(session.getString("MsgID"))) {
            StubServers.store().add("tsmSeApps", new JSONObject().put("SEID", session.getString("SEID"))
                    .put("CardAppIndex", index).put("AID", session.getString("AID"))
                    .put("PAN", session.getString("PAN")).put("IsActive", "1"));
        } else if ("gztsm.002.007.01".equals(session.getString("MsgID"))) {
            StubServers.store().rows("tsmSeApps").remove(seApp(session.getString("SEID"), index));
        }
        return m.ok(m.transNum, null);
    }

    /** PIN, IdNo -> the account's fields. */
    static String fundInquiry(Msg m) {
        String idNo = text(m.doc, "IdNo");
        for (JSONObject account : StubServers.store().rows("fundAccounts")) {
            if (account.optString("IdNo").equals(idNo)) {
                if (!account.optString("PIN").equals(text(m.doc, "PIN"))) {
                    return m.fail("B2", "查询密码错误");
                }
                StringBuilder body = new StringBuilder();
                for (java.util.Iterator<String> it = account.keys(); it.hasNext(); ) {
                    String name = it.next();
                    if (!"PIN".equals(name)) {
                        body.append(el(name, account.optString(name)));
                    }
                }
                return m.ok(m.transNum, body.toString());
            }
        }
        return m.fail("B1", "无此公积金账户");
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject catalogueApp(String index) {
        for (JSONObject app : StubServers.store().rows("tsmApps")) {
            if (app.optString("CardAppIndex").equals(index)) {
                return app;
            }
        }
        return null;
    }

    static JSONObject seApp(String seid, String index) {
        for (JSONObject se : StubServers.store().rows("tsmSeApps")) {
            if (se.optString("SEID").equals(seid) && se.optString("CardAppIndex").equals(index)) {
                return se;
            }
        }
        return null;
    }

    static JSONObject session(String transNum) {
        for (JSONObject s : StubServers.store().rows("tsmSessions")) {
            if (s.optString("TransNum").equals(transNum)) {
                return s;
            }
        }
        return null;
    }

    static JSONObject newSession(Msg m, String index) throws Exception {
        JSONObject s = new JSONObject().put("TransNum", String.format("%08X", RANDOM.nextInt() & 0x7FFFFFFF))
                .put("MsgID", m.msgId).put("CardAppIndex", index).put("SEID", m.seid);
        StubServers.store().add("tsmSessions", s);
        return s;
    }

    /** A reply carrying one frame of the script: the commands, each asserting 9000. */
    static String frame(Msg m, JSONObject session, boolean last, String... commands) {
        StringBuilder sb = new StringBuilder(el("FrameNum", text(m.doc, "FrameNum") == null ? "1" : text(m.doc, "FrameNum")));
        sb.append("<APDU TotalNumber=\"").append(commands.length).append("\" IsLastFrame=\"")
                .append(last ? "TRUE" : "FALSE").append("\">");
        for (int i = 0; i < commands.length; i++) {
            sb.append("<C_APDU index=\"").append(i + 1).append("\" ASSERT=\"9000\">").append(commands[i]).append("</C_APDU>");
        }
        sb.append("</APDU>");
        return m.ok(session.optString("TransNum"), sb.toString());
    }

    /** The R_APDUs of a request as {command, response}. */
    static List<String[]> results(Document doc) {
        List<String[]> list = new ArrayList<String[]>();
        NodeList nodes = doc.getElementsByTagName("R_APDU");
        for (int i = 0; i < nodes.getLength(); i++) {
            String t = nodes.item(i).getTextContent();
            int bar = t.indexOf('|');
            list.add(new String[]{bar < 0 ? t : t.substring(0, bar), bar < 0 ? "" : t.substring(bar + 1)});
        }
        return list;
    }

    static boolean allOk(Document doc) {
        List<String[]> results = results(doc);
        if (results.isEmpty()) {
            return false;
        }
        for (String[] r : results) {
            if (!r[1].toUpperCase(Locale.US).endsWith("9000")) {
                return false;
            }
        }
        return true;
    }

    static String appXml(JSONObject app) {
        StringBuilder sb = new StringBuilder("<App>");
        for (String name : new String[]{"AppInfoID", "AppVersion", "AppType", "AppName", "Description"}) {
            sb.append(el(name, app.optString(name)));
        }
        for (String name : new String[]{"AppIconFull", "AppIconHalf", "AppIconSmall"}) {
            sb.append("<").append(name).append(" version=\"1\">").append(esc(app.optString(name))).append("</").append(name).append(">");
        }
        for (String name : new String[]{"UseCardApp", "CardAppIndex", "UseSPClient"}) {
            sb.append(el(name, app.optString(name)));
        }
        String apk = app.optString("APK", APK + "?app=" + app.optString("CardAppIndex"));
        sb.append("<APK version=\"").append(esc(app.optString("AppVersion"))).append("\">").append(esc(apk)).append("</APK>");
        sb.append(el("AppPackageName", app.optString("AppPackageName"))).append(el("LanchActivity", app.optString("LanchActivity")));
        return sb.append("</App>").toString();
    }

    static String select(String aid) {
        return "00A40400" + lv(aid);
    }

    /** Length (1 byte) and value, hex. */
    static String lv(String hex) {
        return String.format("%02X", hex.length() / 2) + hex;
    }

    static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : ((Element) nodes.item(0)).getTextContent();
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    static String el(String name, String text) {
        return "<" + name + ">" + esc(text == null ? "" : text) + "</" + name + ">";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
