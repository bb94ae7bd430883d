/*
 * Collects application-wide constants: strings used as names, int codes for card kinds, card
 * states and yes/no flags, and a few fixed values. Every constant is fixed at compile time except
 * NFCTagFile, whose path is built from the external storage directory when the class is
 * initialised. The class has no instance state and no methods.
 */
package com.draledor.config;

public class StaticConfig {
    /** 公交卡读写的日志文件(sd卡) */
    public static final String NFCTagFile = android.os.Environment.getExternalStorageDirectory() + "/nfcTag.txt";
    /** 公交卡接口的应用ID */
    public static final String APPID = "YOUR_APP_ID";

    public static final String VERIFYRESULT="verifyResult";

    public static final String OPENCARDDATA="openCardData";

    //开卡重试
    public static final String OPENCARDTRYCLUMN="openCardTry";

    //充值重试
    public static final String RECHARGETRYCLUMN="rechargeTry";

    //圈存表名
    public static final String OPENCARDINFO="OpenCardInfo";

    //开通方法
    public static final String OPENWAY="openWay";
    public static final String CARDTYPE="cardType";
    /**
     * These are the strings "1" and "2", so they must be compared with String.equals, not with
     * ints.
     */
    public static final String ISDEFAULT="1";
    public static final String ISNOTDEFAULT="2";
    public static final String DYGJ="0dygj";
    public static final String GYGJ="0gygj";

    public static final String MYBUSCLOUDCARD="myBusCloudCard";
    public static final String CARDAREA="cardArea";
    public static final String CLOUDCARDCODE="cloudCardCode";
    public static final String SETDEFAULTCARDACTIVITY="setDefaultCardActivity";
    public static final String CLOUDCARDSTATE="cloudcardState";
    public static final String CLOUDCARDIMGURL="cloudcardImgurl";


    /**
     * Int codes 1 and 2, kept apart from the string constants above.
     */
    public static final int CONVENIENCE=1;
    public static final int CREDITCARD=2;



    //市民卡卡类型
    public static final int BUSCARD=0;




    //是否已经开通信用卡
    public static final int OPENCREDITCARD=1;
    public static final int NOTOPENCREDITCARD=0;

    //是否具备电子支付功能
    public static final int HASNFC=0;
    /**
     * Here 0 means present and 1 means absent, the reverse of OPENCREDITCARD, where 1 means yes.
     */
    public static final int NONFC=1;

    public static final int ISCREDIT=0;
    public static final int LOCALCARD=1;
    public static final int MERCHANTVIP=2;
    /**
     * Holds 0, the same value as ISCREDIT, so an int comparison cannot tell the two apart.
     */
    public static final int CONNECTIVITYCARD=0;




    //云卡状态
    //0，正常
    public static final int CLOUDCARD_NORMAL=0;
    //1，暂停
    public static final int CLOUDCARD_CLOSE=1;
    //2，挂失
    public static final int CLOUDCARD_LOSS=2;
    //3，待审核
    public static final int CLOUDCARD_AUDIT=3;





    /**
     * -1 lies below every other card code in this class, all of which are 0 or more.
     */
    public static final int NOSELECTCARD=-1;

    /**
     * ISUNIONCARD, ISLOCALCARD and ISSUPPORTPRINT all hold 0; only NOTSUPPORTPRINT differs, with
     * 1.
     */
    public static final int ISUNIONCARD=0;
    public static final int ISLOCALCARD=0;
    public static final int ISSUPPORTPRINT=0;
    public static final int NOTSUPPORTPRINT=1;
    //三个文件名称
    public static final String FILENAME="fileName";
    public static final String REPORTMSG="reportMsg";
    public static final String CERTIFICATBYWEB="certificatByWeb";


    //卡中信息
    public static final String DEFAULTCARDMSG="defaultCardMsg";
    public static final String OPENCARDFAIL="openCardFail";
    /**
     * The value mixes case as openCardFailorderId, and string matches are case-sensitive.
     */
    public static final String OPENCARDFAILORDERID="openCardFailorderId";
    public static final String OPENCARDFAILMSG="openCardFailMsg";
    public static final String OPENCARDPAYRESULT="opencardPayResult";
    public static final String RECHARGEFAIL="rechargeFail";
    public static final String RECHARGEFAILMSG="rechargeFailMsg";

    //启动重新圈存的流水号
    public static final String RESTANSACTCARDID="retransactCardId";
    /**
     * The stored text is spelled retransact while the constant names read RESTANSACT; anything
     * matching stored data must use the values.
     */
    public static final String RESTANSACTFILENAME="retransactFileName";
    public static final String ISTESTPHONETYPE="isTestPhoneType";

    public static final String OPENCARDWAY="openCardway";

    /**
     * Three consecutive ints from 100, above every other int constant in this class.
     */
    public static final int FROMEXPLAINACTIVITY=100;
    public static final int FROMAPPLICATIONACTIVITY=101;
    public static final int FROMFICTITIOUSACTIVITY=102;
    public static final String api_key = "00112233445566778899AABBCCDDEEFF";
}
