/*
 * Answers NFC card-emulation commands from a reader. Each incoming APDU is parsed into an Apdu. If
 * parsing fails, the fixed hex string "6700" is converted to bytes and returned; otherwise a fresh
 * CmdMgr builds the reply. Both objects are created per call, so this class keeps no state between
 * commands.
 */
package com.draledor.buscardhce;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import com.draledor.hce.Apdu;
import com.draledor.hce.CmdMgr;
import com.draledor.util.TransUtil;

public class BusService extends HostApduService {
    private byte[] szOk = {(byte) 0x90, (byte) 0x00};

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {

        Log.i("HCE EWallet", "Application process");

        byte[] response;
        Apdu apdu = new Apdu();

        if (!apdu.init(commandApdu)) {
            Log.e("BusService","processCommandApdu   apdu lenght  error");
            String respStr = "6700";
            response = TransUtil.HexString2Bytes(respStr);

        } else {
            CmdMgr cmdmgr = new CmdMgr();
            response = cmdmgr.Process(apdu);
        }

        return response;
    }

    /**
     * 通过判断 headers 来判断select 命令
     */
    private boolean selectAidApdu(byte[] apdu) {
        // The length check runs first, so reading the first two bytes cannot go out of bounds.
        return apdu.length >= 4 && apdu[0] == 0 && apdu[1] == (byte) 0xa4;
    }


    @Override
    public void onDeactivated(int reason) {
        Log.i("HCEDEMO", "Deactivated: " + reason);
    }


}
