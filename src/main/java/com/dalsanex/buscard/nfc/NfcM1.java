package com.dalsanex.buscard.nfc;

import android.nfc.Tag;
import android.os.Handler;
import android.util.Log;

import com.dalsanex.buscard.M1Utils.s1b1;
import com.dalsanex.buscard.M1Utils.s1b2;
import com.dalsanex.buscard.M1Utils.s2b0;
import com.dalsanex.buscard.M1Utils.s6b0;
import com.dalsanex.buscard.M1Utils.s6b1;
import com.dalsanex.buscard.entity.Card;
import com.dalsanex.buscard.entity.Cmd;

public class NfcM1 implements NfcCard {

    private int length = 0;
    byte[] testByte = {2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2};
    @Override
    public Card getCardInfo(Tag tag){
        Log.i("aaaaaa","COME ON");
        s1b0 cardInfoSector = new s1b0(0, 2);
        cardInfoSector.readBlock(tag);
        return null;
    }

    @Override
    public Boolean execCmd(Cmd cmd, Tag tag,Handler handler){
              s1b1 sector1Block1Writer = new s1b1();
              boolean written = sector1Block1Writer.writeBlock(1,1,tag);
              s1b2 sector1Block2Writer = new s1b2();
              written &= sector1Block2Writer.writeBlock(1,2,tag);
              s2b0 sector2Block0Writer = new s2b0();
              written &= sector2Block0Writer.writeBlock(2,0,tag);
              s6b0 sector6Block0Writer = new s6b0();
              written &= sector6Block0Writer.writeBlock(6,0,tag);
              sector6Block0Writer.writeBlock(6, 0, tag);
              s6b1 sector6Block1Writer = new s6b1();
              written &= sector6Block1Writer.writeBlock(6, 1, tag);

        return written;

    }

    @Override
    public void setCardFlag(String flag) {

    }

}
