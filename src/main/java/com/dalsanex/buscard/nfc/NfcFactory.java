/*
 * Singleton that sorts a tapped card into a type through CheckCard and hands out the matching
 * reader objects. getCardType stores a CardType that getCard reads later. getCardTypeCode stores
 * the Tag that getBusCard reads later, so each pair must be called in that order on the same
 * instance. freeInstance drops the singleton, and the next getInstance builds a fresh one with no
 * card type or tag.
 */
package com.dalsanex.buscard.nfc;

import android.nfc.Tag;

import com.lannenex.buscard.nfc.ICCardManage;
import com.lannenex.buscard.nfc.M1CardManage;
import com.lannenex.buscard.nfc.NfcBusCard;
import com.lannenex.buscard.nfc.UnionCardManage;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.CheckCard;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.Utils;

public class NfcFactory {

    private  String Tag = "NfcFactory";

    private static NfcFactory instance = null;
    private NfcFactory(){

    }

    public static NfcFactory getInstance(){
        if(instance == null){
            instance = new NfcFactory();
        }
        return instance;
    }
    public static void freeInstance(){
        if(instance != null){
            instance = null;
        }
    }

    private CardType cardType;

    /**
     * Code 0 maps to IC_CARD and 2 to UNION_CARD. Every other code, including -1 for a failed
     * connection, maps to M1_CARD.
     */
    public CardType getCardType(Tag tag){
        CheckCard checkCard = new CheckCard();
        int tmp = checkCard.checkIc(tag);
        if(tmp == 0){
            Logger.t(Tag).i("cardType,the card is icCard");
            cardType = CardType.IC_CARD;
        }
        else if(tmp == 2){
            Logger.t(Tag).i("cardType,the card is m1Card");
            cardType = CardType.UNION_CARD;
        }
        else{
            Logger.t(Tag).i("cardType,the card is m1Card");
            cardType = CardType.M1_CARD;
        }
        return cardType;
    }

    private Tag tag;

    /**
     * 卡类型编号(CheckCard)：0 IC卡，2 联合卡，1 M1卡，-1 无法连接
     */
    public int getCardTypeCode(Tag tag){
        this.tag = tag;
        return new CheckCard().checkIc(tag);
    }

    /**
     * 按卡类型编号取读写卡类(新版)。CheckCard检测后会关闭连接，
     * 这里重新连接并选择应用，之后的读写指令才能执行
     */
    public NfcBusCard getBusCard(int cardType){
        // CheckCard closes the link, so for codes 0 and 2 this reconnects the saved tag through
        // the shared NfcReader and sends that card type's application select. Any other code gets
        // the M1 manager without connecting.
        NfcReader reader = NfcReader.getInstance();
        switch (cardType){
            case 0:
                reader.connect(tag);
                reader.send("00A4040009A00000000386980701");
                return new ICCardManage();
            case 2:
                reader.connect(tag);
                reader.send("00A4040008A000000632010105");
                return new UnionCardManage();
            default:
                return new M1CardManage();
        }
    }

    /**
     * getCardType must run first: switching on a still-null cardType throws NullPointerException.
     * The IC and union branches also set the global Utils.cardFlag, while M1 leaves it unchanged.
     */
    public  NfcCard getCard(){
        NfcCard card = null;
        switch (cardType){
            case M1_CARD:
                card = new NfcM1();
                break;
            case IC_CARD:
                card = new ContextUtil();
                Utils.cardFlag = "F4";

                break;
            case UNION_CARD:
                card = new ContextUtil();
                Utils.cardFlag = "F5";
                break;
            default:
                break;
        }
        return card;
    }
}
