// Stand-in for the Gprinter SDK (com.gprinter.aidl), not served by Maven Central.
// The printing service's binder interface, reached through GpService.Stub.asInterface.
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {

    /** Bit mask of the printer state: 0 ready, 1 offline, 2 out of paper, 4 cover open, 8 error, 0x10 timeout. */
    int queryPrinterStatus(int printerId, int timeout) throws RemoteException;

    /** 3 means connected. */
    int getPrinterConnectStatus(int printerId) throws RemoteException;

    /** 0 means ESC commands. */
    int getPrinterCommandType(int printerId) throws RemoteException;

    /** The ESC bytes as Base64; returns a GpCom.ERROR_CODE ordinal. */
    int sendEscCommand(int printerId, String b64) throws RemoteException;

    abstract class Stub extends Binder implements GpService {
        private static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GpService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Gives null for a binder from another process, where a generated AIDL Stub would
            // return a proxy; only a same-process service is reachable.
            return local instanceof GpService ? (GpService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
