/*
 * Binder contract with a single call, getUuid, which the Stub serves as transaction 1 by running
 * the local implementation and writing the returned string to the reply. The Proxy holds a remote
 * binder but answers getUuid locally with null, and Default returns null with no binder.
 */
package com.jx.market;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppShare extends IInterface {
    String getUuid();

    public abstract static class Stub extends Binder implements IAppShare {

        public Stub() {
            // Registers under the same token that onTransact checks, so queryLocalInterface finds
            // this object in-process.
            this.attachInterface(this, "com.jx.market.IAppShare");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.jx.market.IAppShare");
                    String _result = this.getUuid();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.jx.market.IAppShare");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * No constructor sets remote, so it stays null until it is assigned directly.
         */
        public static class Proxy implements IAppShare {
            public IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            public String getUuid() {
                return null;
            }
        }
    }

    public static class Default implements IAppShare {
        public Default() {
        }

        public String getUuid() {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
