// Stand-in servers (stubs.server): the ad share (分享有礼): its H5 page, which AdShareActivity loads
// from ConfigMsg's start value (on the app server, UrlSum.APP_SERVER), and the doShare notice
// that AdShareActivity (after a QQ share) and WXEntryActivity (after a WeChat ad share) send. The
// page calls only what AdShareActivity's bridges offer (shareObj.share, gztObj.finishPage).
package stubs.server;

import com.dalsanex.tongren.config.UrlSum;

import org.json.JSONObject;

/** Store table "shares": rows {username, host}, one per doShare received. */
public class ShareRoutes {

    static final String PAGE = UrlSum.APP_SERVER + "share/adShare.html";
    /** The doShare URLs of AdShareActivity and WXEntryActivity, written out there. */
    static final String[] DO_SHARE = {"http://www.cardpay.example/gymf/shareService/doShare",
            "http://www.pay.example/gymf/shareService/doShare"};

    public static void register() {
        StubServers.on(PAGE, ex -> {
            ex.contentType("text/html;charset=UTF-8");
            return HTML;
        });
        for (String url : DO_SHARE) {
            StubServers.on(url, ex -> doShare(ex.query("username"), ex.host()));
        }
    }

    /** Keeps the share of username -> {success, username, shares: how many that user made}. */
    static String doShare(String username, String host) throws Exception {
        StubServers.store().add("shares", new JSONObject().put("username", username).put("host", host));
        int shares = 0;
        for (JSONObject row : StubServers.store().rows("shares")) {
            shares += row.optString("username").equals(username) ? 1 : 0;
        }
        return new JSONObject().put("success", true).put("username", username).put("shares", shares).toString();
    }

    static final String HTML = """
            <!DOCTYPE html><html><head><meta charset="utf-8"><title>分享有礼</title></head><body>
            <h3>分享有礼</h3>
            <p>分享给好友，领取红包</p>
            <button onclick="share('SHAREWCHAT')">微信好友</button>
            <button onclick="share('SHAREWFRIEND')">朋友圈</button>
            <button onclick="share('SHAREQQ')">QQ好友</button>
            <button onclick="share('SHAREQZONE')">QQ空间</button>
            <p><button onclick="gztObj.finishPage()">返回</button></p>
            <script>
            function share(type) { shareObj.share(type, '分享有礼', '分享给好友，领取红包', location.href); }
            </script>
            </body></html>
            """;
}
