// Stand-in for the Gprinter SDK (com.gprinter.service), not served by Maven Central.
// The printer is a device: this service answers as one ready ESC printer on port 0 and keeps the
// bytes of each job it is sent, in order (jobs()).
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

import java.util.ArrayList;
import java.util.List;

public class GpPrintService extends Service {

    private static final List<byte[]> jobs = new ArrayList<byte[]>();

    /** The ESC bytes of each job received, oldest first. */
    public static synchronized List<byte[]> jobs() {
        return new ArrayList<byte[]>(jobs);
    }

    private final GpService.Stub binder = new GpService.Stub() {
        @Override
        public int queryPrinterStatus(int printerId, int timeout) {
            return printerId == 0 ? 0 : 1;
        }

        @Override
        public int getPrinterConnectStatus(int printerId) {
            return printerId == 0 ? 3 : 0;
        }

        @Override
        public int getPrinterCommandType(int printerId) {
            return 0;
        }

        @Override
        public int sendEscCommand(int printerId, String b64) {
            if (printerId != 0) {
                return GpCom.ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
            }
            synchronized (GpPrintService.class) {
                jobs.add(Base64.decode(b64, Base64.DEFAULT));
            }
            return GpCom.ERROR_CODE.SUCCESS.ordinal();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
