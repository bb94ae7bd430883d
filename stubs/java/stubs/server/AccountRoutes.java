// Stand-in servers (stubs.server): the account server (appserver/user/*): SMS codes, register, login,
// password restore and change, profile detail and update (with the avatar upload). Plain JSON, as
// the app's action classes and PersonActivity/UpdateInfoActivity send it (Gson field names).
package stubs.server;

import android.util.Base64;

import com.quarotor.pay.pulgin.dataUtil.AlgoManager;

import java.security.SecureRandom;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Store tables: "smsCodes" (rows {phone, usage, code}: the codes issued, a code is used up by the
 * register or restore that checks it), "users" (rows {username, password (the MD5 the app sends),
 * token, PINTokenSeed, and the profile fields of baen.UserInfo}), "avatars" (rows {username,
 * filename, bytes}: the avatar uploads received).
 */
public class AccountRoutes {

    /** The URLs as the code writes them (action/*, PersonActivity, UpdateInfoActivity). */
    static final String SMS = "https://www.cardpay.example:65067/appserver/user/sms";
    static final String REGISTER = "https://www.cardpay.example:65067/appserver/user/register";
    static final String LOGIN = "https://www.cardpay.example:65067/appserver/user/login";
    static final String RESTORE_PIN = "https://www.cardpay.example:65067/appserver/user/restore_pin";
    static final String CHANGE_PIN = "https://www.cardpay.example:65067/appserver/user/change_pin";
    static final String DETAIL = "https://pay.example:65067/appserver/user/detail";
    static final String UPDATE = "https://pay.example:65067/appserver/user/update";
    static final String UPDATE_API = "https://api.example:65067/appserver/user/update";
    /** Where an uploaded avatar is said to be served (the stand-in keeps only its size). */
    static final String HEADER_IMG_BASE = "https://pay.example:65067/appserver/headimg/";

    /** Key of the SMS request sign, the placeholder the app signs with (NRegisterActivity). */
    static final String SMS_SIGN_KEY = "YOUR_SMS_SIGN_KEY";

    /** Profile fields user/update may change; the int ones are kept as numbers. */
    private static final String[] TEXT_FIELDS = {"nick", "realname", "sex", "email", "idno", "nation", "city"};
    private static final String[] INT_FIELDS = {"eb", "idtype", "marriage"};

    private static final SecureRandom random = new SecureRandom();

    public static void register() {
        StubServers.on(SMS, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return sms(ex.json());
            }
        });
        StubServers.on(REGISTER, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return register(ex.json());
            }
        });
        StubServers.on(LOGIN, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return login(ex.json());
            }
        });
        StubServers.on(RESTORE_PIN, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return restorePin(ex.json());
            }
        });
        StubServers.on(CHANGE_PIN, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return changePin(ex.json());
            }
        });
        StubServers.on(DETAIL, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return detail(ex.json());
            }
        });
        Route update = new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return update(ex.json());
            }
        };
        StubServers.on(UPDATE, update);
        StubServers.on(UPDATE_API, update);
    }

    /**
     * {CellPhone, Usage ("0" register, "1" restore), Timestamp, Sign = MD5(key&phone&ts)}: issues a
     * 6-digit code. Register needs an unknown number, restore a registered one.
     */
    static String sms(JSONObject req) throws Exception {
        String phone = req.optString("CellPhone");
        String usage = req.optString("Usage");
        String sign = AlgoManager.getMD5(SMS_SIGN_KEY + "&" + phone + "&" + req.optString("Timestamp"));
        if (!phone.matches("1\\d{10}")) {
            return answer("01", "手机号码格式不正确");
        }
        if (!sign.equalsIgnoreCase(req.optString("Sign"))) {
            return answer("01", "签名错误");
        }
        if ("0".equals(usage) && user(phone) != null) {
            return answer("01", "该手机号已注册");
        }
        if ("1".equals(usage) && user(phone) == null) {
            return answer("01", "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        StubServers.store().add("smsCodes", new JSONObject().put("phone", phone).put("usage", usage).put("code", code));
        return answer("00", "短信已发送");
    }

    /** {UserName, ConfirmNumber, Password, Nick, SEX, City, Imei…}: a new user, after the code check. */
    static String register(JSONObject req) throws Exception {
        String phone = req.optString("UserName");
        if (user(phone) != null) {
            return answer("01", "该手机号已注册");
        }
        if (!useCode(phone, "0", req.optString("ConfirmNumber"))) {
            return answer("01", "验证码错误");
        }
        if (req.optString("Password").length() == 0) {
            return answer("01", "密码为空");
        }
        JSONObject user = new JSONObject();
        user.put("username", phone);
        user.put("password", req.optString("Password"));
        user.put("nick", req.optString("Nick"));
        user.put("sex", req.optString("SEX"));
        user.put("city", req.optString("City"));
        StubServers.store().add("users", user);
        return answer("00", "注册成功");
    }

    /** {UserName, Password (MD5)}: a new token and PIN token seed for a known user and password. */
    static String login(JSONObject req) throws Exception {
        JSONObject user = user(req.optString("UserName"));
        if (user == null) {
            return answer("01", "用户不存在");
        }
        if (!user.optString("password").equals(req.optString("Password"))) {
            return answer("01", "密码错误");
        }
        user.put("token", hex(16));
        user.put("PINTokenSeed", hex(8));
        return new JSONObject(answer("00", "登录成功"))
                .put("UserToken", user.getString("token"))
                .put("PINTokenSeed", user.getString("PINTokenSeed")).toString();
    }

    /** {UserName, ConfirmNumber, Password}: a new password for a known user, after the code check. */
    static String restorePin(JSONObject req) throws Exception {
        JSONObject user = user(req.optString("UserName"));
        if (user == null) {
            return answer("01", "用户不存在");
        }
        if (!useCode(user.getString("username"), "1", req.optString("ConfirmNumber"))) {
            return answer("01", "验证码错误");
        }
        user.put("password", req.optString("Password"));
        return answer("00", "密码已重置");
    }

    /** {UserName, OldPassword, Password}: "02" unknown user, "03" wrong old password. */
    static String changePin(JSONObject req) throws Exception {
        JSONObject user = user(req.optString("UserName"));
        if (user == null) {
            return answer("02", "用户不存在");
        }
        if (!user.optString("password").equals(req.optString("OldPassword"))) {
            return answer("03", "原密码错误");
        }
        user.put("password", req.optString("Password"));
        return answer("00", "密码已修改");
    }

    /** {username, token, ip, imei}: {ResponseCode, ResponseDesc, user} for the user the token belongs to. */
    static String detail(JSONObject req) throws Exception {
        JSONObject user = signedIn(req);
        if (user == null) {
            return answer("01", "登录已失效");
        }
        JSONObject info = new JSONObject();
        info.put("username", user.getString("username"));
        info.put("headerimg", user.optString("headerimg"));
        for (String f : TEXT_FIELDS) {
            info.put(f, user.optString(f));
        }
        for (String f : INT_FIELDS) {
            info.put(f, user.optInt(f));
        }
        return new JSONObject(answer("00", "成功")).put("user", info).toString();
    }

    /**
     * {username, token, imei, and the fields to change}: text and int profile fields, or the avatar
     * as {headerimg (Base64 of the image), filename}.
     */
    static String update(JSONObject req) throws Exception {
        JSONObject user = signedIn(req);
        if (user == null) {
            return answer("01", "登录已失效");
        }
        for (String f : TEXT_FIELDS) {
            if (req.has(f)) {
                user.put(f, req.getString(f));
            }
        }
        for (String f : INT_FIELDS) {
            if (req.has(f)) {
                try {
                    user.put(f, Integer.parseInt(req.getString(f)));
                } catch (NumberFormatException e) {
                    return answer("01", f + "格式不正确");
                }
            }
        }
        if (req.has("headerimg")) {
            byte[] image;
            try {
                image = Base64.decode(req.getString("headerimg"), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            String filename = req.optString("filename");
            if (image.length == 0 || filename.length() == 0) {
                return answer("01", "头像为空");
            }
            StubServers.store().add("avatars", new JSONObject().put("username", user.getString("username"))
                    .put("filename", filename).put("bytes", image.length));
            user.put("headerimg", HEADER_IMG_BASE + filename);
        }
        return answer("00", "修改成功");
    }

    private static JSONObject user(String username) {
        for (JSONObject row : StubServers.store().rows("users")) {
            if (row.optString("username").equals(username)) {
                return row;
            }
        }
        return null;
    }

    /** The user named in the request, when the request carries that user's current token. */
    private static JSONObject signedIn(JSONObject req) {
        JSONObject user = user(req.optString("username"));
        if (user == null || user.optString("token").length() == 0
                || !user.optString("token").equals(req.optString("token"))) {
            return null;
        }
        return user;
    }

    /** True (and the code used up) when the code was issued to the phone for that usage. */
    private static boolean useCode(String phone, String usage, String code) {
        Iterator<JSONObject> it = StubServers.store().rows("smsCodes").iterator();
        while (it.hasNext()) {
            JSONObject row = it.next();
            if (row.optString("phone").equals(phone) && row.optString("usage").equals(usage)
                    && row.optString("code").equals(code) && code.length() > 0) {
                StubServers.store().rows("smsCodes").remove(row);
                return true;
            }
        }
        return false;
    }

    private static String answer(String code, String desc) throws Exception {
        return new JSONObject().put("ResponseCode", code).put("ResponseDesc", desc).toString();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }
}
