/*
 * Helper functions for the NFC bus-card recharge flow. They check that a balance was read and that
 * a usable card object was found, map a city flag such as isGuiYang to that city's server
 * addresses, terminal codes and display name, and convert amounts between decimal and hex text.
 * Every method is static and keeps no state. The card checks show a Toast through
 * ContextUtil.getInstance() and return false so the caller can stop. The city lookups return null
 * or an empty string for an unknown flag and throw NullPointerException for a null flag.
 */
package com.dalsanex.buscard.utlis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.Tag;
import android.text.TextUtils;
import android.widget.Toast;

import com.lannenex.buscard.nfc.M1CardManage;
import com.lannenex.buscard.nfc.NfcBusCard;
import com.dalsanex.buscard.nfc.NfcFactory;

public class BusCardHelpUtils {

    /**
     * Treats null or empty text as a failed card read, shows a long Toast asking for another tap
     * and returns false; any non-empty text passes without being checked as a number.
     */
    public static boolean checkCardBalance(String cardBalance) {
        if (TextUtils.isEmpty(cardBalance)) {
            Toast.makeText(ContextUtil.getInstance(), "请重新拍卡", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Two-step lookup through the NfcFactory singleton: the tag is first reduced to a card type
     * code, then that code selects the NfcBusCard, which is returned without a null check, so
     * checkNfcBusCard is the place that handles a missing card.
     */
    public static NfcBusCard getNfcBusCard(Tag tag) {
        NfcFactory nfcFactory = NfcFactory.getInstance();
        int cardType = nfcFactory.getCardTypeCode(tag);
        NfcBusCard nfcBusCard = nfcFactory.getBusCard(cardType);
        return nfcBusCard;
    }

    /**
     * Rejects null with a tap-again Toast and rejects M1CardManage cards with a Toast directing
     * the user to a service point; every other NfcBusCard passes.
     */
    public static boolean checkNfcBusCard(NfcBusCard nfcBusCard) {
        if (nfcBusCard == null) {
            Toast.makeText(ContextUtil.getInstance(), "拍卡失败，请重新拍卡", Toast.LENGTH_LONG).show();
            return false;
        } else if (nfcBusCard instanceof M1CardManage) {
            //目前版本不支持M1卡充值
            Toast.makeText(ContextUtil.getInstance(), "暂不支持此类型卡片，请到公交网点进行充值！", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }

    }

    public static void sendNFClog() {

    }


    /**
     * Makes the same decision as checkNfcBusCard, where null or an M1CardManage card gives false,
     * but shows no Toast.
     */
    public static boolean checkNfcBusCardOfQuestKey(NfcBusCard nfcBusCard) {
        if (nfcBusCard == null) {
            return false;
        } else if (nfcBusCard instanceof M1CardManage) {
            //目前版本不支持M1卡充值
            return false;
        } else {
            return true;
        }

    }

    /**
     * 验卡
     *
     * @param cityFlag
     * @return
     */
    public static String getValidateCardUrl(String cityFlag) {
        // Maps a city flag to that city's validateCard endpoint, with isGuiYang and isZunYi
        // sharing one server path. A flag outside the five cases leaves url null, and a null flag
        // throws NullPointerException at the switch.
        String url = null;
        switch (cityFlag) {
            case "isGuiYang":
                url = "http://www.buspay.example:65137/prinenoBusCard/business/BC/busCardInfo/validateCard.do";
                break;
            case "isDuYun":
                url = "http://www.buspay.example:65140/duyunBusCard/business/BC/busCardInfo/validateCard.do";//都匀的
                break;
            case "isTongRen":

                url = "http://www.buspay.example:65138/tongrenBusCard/business/BC/busCardInfo/validateCard.do";//铜仁的 验卡

                break;
            case "isXingYi":


                url = "http://www.buspay.example:65139/xingyiBusCard/business/BC/busCardInfo/validateCard.do"; // 兴义

                break;
            case "isZunYi":

                url = "http://www.buspay.example:65137/prinenoBusCard/business/BC/busCardInfo/validateCard.do";//遵义

                break;

            default:
                break;
        }
        return url;
    }

    public static String getCreditLoadUrl(String cityFlag) {
        // Uses the same five flags as the validate lookup, here for the creditLoad endpoint; an
        // unknown flag gives null.
        String url = null;
        switch (cityFlag) {
            case "isGuiYang":
                url = "http://www.buspay.example:65137/prinenoBusCard/business/BC/busCardInfo/creditLoad.do?";
                break;
            case "isDuYun":
                url = "http://www.buspay.example:65140/duyunBusCard/business/BC/busCardInfo/creditLoad.do";//都匀的
                break;
            case "isTongRen":

                url = "http://www.buspay.example:65138/tongrenBusCard/business/BC/busCardInfo/creditLoad.do";//铜仁的 入账

                break;
            case "isXingYi":


                url = "http://www.buspay.example:65139/xingyiBusCard/business/BC/busCardInfo/creditLoad.do"; // 兴义   入账

                break;
            case "isZunYi":

                url = "http://www.buspay.example:65137/prinenoBusCard/business/BC/busCardInfo/creditLoad.do";//遵义   入账

                break;

            default:
                break;
        }
        return url;
    }


    /***
     * 充值完成后确认调用的接口
     * */

    public static String getSuccessUrl(String cityFlag) {
        // Returns the confirmRecharge endpoint for the flag; an unknown flag gives null.
        String url = null;
        switch (cityFlag) {
            case "isGuiYang":
                url = "http://www.buspay.example:65137/prinenoBusCard/business/BC/busCardInfo/confirmRecharge.do";
                break;
            case "isDuYun":
                url = "http://www.buspay.example:65140/duyunBusCard/business/BC/busCardInfo/confirmRecharge.do?";//都匀的
                break;

            case "isXingYi":

                url = "http://www.buspay.example:65139/xingyiBusCard/business/BC/busCardInfo/confirmRecharge.do?";//兴义
                break;
            case "isTongRen":
                url = "http://www.buspay.example:65138/tongrenBusCard/business/BC/busCardInfo/confirmRecharge.do";//铜仁
                break;

            case "isZunYi":

                url = "http://www.buspay.example:65137/prinenoBusCard/business/BC/busCardInfo/confirmRecharge.do";//遵义
                break;

            default:
                break;
        }
        return url;
    }

    public static String getFailedUrl(String cityFlag) {
        // Returns the address used after a failed recharge for each city flag; an unknown flag
        // gives null.
        String url = null;
        switch (cityFlag) {
            case "isGuiYang":

                url = "http://www.buspay.example:65137/prinenoBusCard/business/BC/busCardInfo/rechargeUnusual.do";
                break;
            case "isDuYun":
                url = "http://www.buspay.example:65140/duyunBusCard/business/BC/busCardInfo/rechargeUnusual.do?";//都匀的
                break;

            case "isXingYi":


                url = "http://www.buspay.example:65139/xingyiBusCard/business/BC/busCardInfo/confirmRecharge.do?";//兴义
                break;
            case "isTongRen":
                url = "http://www.buspay.example:65138/tongrenBusCard/business/BC/busCardInfo/confirmRecharge.do";//铜仁
                break;
            case "isZunYi":
                url = "http://www.buspay.example:65137/prinenoBusCard/business/BC/busCardInfo/rechargeUnusual.do?";//遵义
                break;

            default:
                break;
        }
        return url;
    }



    /***
     * 圈存记录
     * ***/


    public static String addPayInfoUrl(String cityFlag) {
        // Returns the addPayInfo endpoint for each city flag, with null for an unknown flag.
        String url = null;
        switch (cityFlag) {
            case "isGuiYang":
                url = "http://www.buspay.example:65137/prinenoBusCard/business/BC/busCardInfo/addPayInfo.do";
                break;
            case "isDuYun":
                url = "http://www.buspay.example:65140/duyunBusCard/business/BC/busCardInfo/addPayInfo.do";
                break;
            case "isTongRen":

                url = "http://www.buspay.example:65138/tongrenBusCard/business/BC/busCardInfo/addPayInfo.do";//铜仁的

                break;
            case "isXingYi":


                url = "http://www.buspay.example:65139/xingyiBusCard/business/BC/busCardInfo/addPayInfo.do";

                break;
            case "isZunYi":

                url = "http://www.buspay.example:65137/prinenoBusCard/business/BC/busCardInfo/addPayInfo.do";  //遵义


                break;

            default:
                break;
        }
        return url;
    }


    public static String hexadecimalValue(String value) {
        // Null or empty input returns null. Otherwise only the first eight hex digits are read:
        // 000003E8FF becomes 000003E8 and then 1000. Input shorter than eight characters throws
        // StringIndexOutOfBoundsException, and values above 7FFFFFFF throw NumberFormatException
        // because Integer.valueOf with radix 16 is signed.
        if (!TextUtils.isEmpty(value)) {
            String y = value.substring(0, 8);
            Integer integer = Integer.valueOf(y, 16);
            //十六进制转为十进制
            String s = String.valueOf(integer);
            return s;
        }
        return null;
    }

    public static String hexadecimalRechargeValue(String value) {
        // Goes the other way: decimal text becomes lower-case hex, so 1000 gives 3e8, which
        // LeftAdd.addZeroLeft is then asked to widen to 8 characters. Non-numeric text throws
        // NumberFormatException, and a negative number yields its 32-bit two's-complement hex, so
        // -1 gives ffffffff.
        int i = Integer.parseInt(value);
        String y = Integer.toHexString(i);
        String leftAdd = LeftAdd.addZeroLeft(y, 8);
        return leftAdd;
    }

    public static String getVersionName(Context context) {
        // Any failure, such as the package not being found, is printed and the method falls back
        // to 1.0.0.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }

    public static String getBusPosId(String cityName) {
        // Maps a city flag to a fixed POS id string; an unknown flag gives null, and a null flag
        // throws NullPointerException from equals.
        String posId = null;
        if (cityName.equals("isGuiYang")) {
            posId = "123456120011";
        } else if (cityName.equals("isDuYun")) {
            posId = "123456120014";
        } else if (cityName.equals("isTongRen")) {
            posId = "123456120036";
        } else if (cityName.equals("isXingYi")) {
            posId = "123456120032";
        } else if (cityName.equals("isZunYi")) {
            posId = "123456120048";
        }
        return posId;
    }

    public static String getTerminalNumber(String cityName) {
        // Unlike getBusPosId, an unknown flag returns an empty string rather than null, so a null
        // check cannot detect a missing city here.
        String posId = "";
        if (cityName.equals("isGuiYang")) {
            posId = "30001001";
        } else if (cityName.equals("isDuYun")) {
            posId = "30001004";
        } else if (cityName.equals("isTongRen")) {
            posId = "30001026";
        } else if (cityName.equals("isXingYi")) {
            posId = "30001022";
        } else if (cityName.equals("isZunYi")) {
            posId = "30001038";
        }
        return posId;
    }


    public static String getsellerPhone(String cityName) {
        // Returns a fixed string for each city flag and an empty string for an unknown flag; the
        // values come back exactly as stored, with no format check.
        String sellerPhone = "";
        if (cityName.equals("isGuiYang")) {
            sellerPhone = "13123123123";
        } else if (cityName.equals("isDuYun")) {
            sellerPhone = "13123111111";
        } else if (cityName.equals("isTongRen")) {
            sellerPhone = "123456120036";
        } else if (cityName.equals("isXingYi")) {
            sellerPhone = "123456120032";
        } else if (cityName.equals("isZunYi")) {
            sellerPhone = "13000000000";
        }
        return sellerPhone;
    }


    public static String getcityName(String cityName) {
        // Gives the Chinese display name for the flag, or an empty string when the flag is not one
        // of the five.
        String name = "";
        if (cityName.equals("isGuiYang")) {
            name = "贵阳";
        } else if (cityName.equals("isDuYun")) {
            name = "都匀";
        } else if (cityName.equals("isXingYi")) {
            name = "兴义";
        } else if (cityName.equals("isTongRen")) {
            name = "铜仁";
        } else if (cityName.equals("isZunYi")) {
            name = "遵义";
        }
        return name;
    }

}
