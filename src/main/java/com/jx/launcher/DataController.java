/*
 * Defines a Binder IPC contract in the usual stub shape. A service-side subclass of Stub
 * implements the methods, and Stub.onTransact turns each incoming transaction code into a call on
 * that implementation, writing the result to the reply parcel. A client turns a received IBinder
 * into a DataController with Stub.asInterface: it gets the local object when that object lives in
 * the same process, and a Proxy otherwise. Only Proxy.checkForbidden marshals a real call.
 * Proxy.defaultImpl is a shared static fallback that checkForbidden consults when the remote side
 * does not handle the transaction.
 */
package com.jx.launcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Transaction codes follow declaration order here, 1 for getBlob through 14 for checkForbidden,
 * and the Stub and Proxy hard-code the same numbers, so reordering or inserting methods changes
 * what the other process receives.
 */
public interface DataController extends IInterface {
    byte[] getBlob();
    String getUserName();
    void reset();
    int getCount();
    String getTitle();
    float getBrightness();
    String getSummary();
    int queryValue(int value);
    String getLabel();
    int getVersionCode();
    String getPath();
    int getStatus();
    String getName();
    /**
     * This is the only method declaring RemoteException, since it is the one the Proxy sends
     * across processes as code 14; callers must handle a failed or dead remote binder.
     */
    int checkForbidden(String packageName) throws RemoteException;

    public abstract static class Stub extends Binder implements DataController {
        /**
         * Interface token that enforceInterface checks on every numbered transaction;
         * Proxy.checkForbidden writes the same string as a literal, so the two must change
         * together.
         */
        private static final String DESCRIPTOR = "com.jx.launcher.DataController";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the shared fallback, which stays null until some code assigns Proxy.defaultImpl.
         */
        public static DataController getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        /**
         * A null binder gives null. A binder from this process that already carries a
         * DataController is returned as is, so its calls skip parceling; any other binder is
         * wrapped in a fresh Proxy on every call.
         */
        public static DataController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (DataController) ((iin != null && iin instanceof DataController) ? (DataController) iin : new Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Every numbered case first checks the caller's interface token, then runs the local
         * method, then writes the no-exception header before the result; the Proxy reads in that
         * same order, so the header must stay ahead of the value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] blob = this.getBlob();
                    reply.writeNoException();
                    reply.writeByteArray(blob);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    String userName = this.getUserName();
                    reply.writeNoException();
                    reply.writeString(userName);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    this.reset();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    int count = this.getCount();
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    String title = this.getTitle();
                    reply.writeNoException();
                    reply.writeString(title);
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    float brightness = this.getBrightness();
                    reply.writeNoException();
                    reply.writeFloat(brightness);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    String summary = this.getSummary();
                    reply.writeNoException();
                    reply.writeString(summary);
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    // The int argument is read right after the token, in the order the caller
                    // wrote it.
                    int queryArg = data.readInt();
                    int queryResult = this.queryValue(queryArg);
                    reply.writeNoException();
                    reply.writeInt(queryResult);
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    String label = this.getLabel();
                    reply.writeNoException();
                    reply.writeString(label);
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    int versionCode = this.getVersionCode();
                    reply.writeNoException();
                    reply.writeInt(versionCode);
                    return true;
                case 11:
                    data.enforceInterface(DESCRIPTOR);
                    String path = this.getPath();
                    reply.writeNoException();
                    reply.writeString(path);
                    return true;
                case 12:
                    data.enforceInterface(DESCRIPTOR);
                    int status = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                case 13:
                    data.enforceInterface(DESCRIPTOR);
                    String name = this.getName();
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                case 14:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the package name the Proxy wrote after the token; a null written by
                    // the caller arrives as null.
                    String packageName = data.readString();
                    int forbidden = this.checkForbidden(packageName);
                    reply.writeNoException();
                    reply.writeInt(forbidden);
                    return true;
                // Answers an interface-name query with the descriptor, with no token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements DataController {
            /**
             * Static, so one fallback is shared by every Proxy; it is null unless assigned.
             */
            public static DataController defaultImpl;
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Takes two parcels from the pool, writes the token then the name, and sends code 14
             * with flags 0, which blocks until the reply arrives. For example, the name "com.a"
             * travels as the token plus "com.a"; if the service answers 1, readException finds no
             * error and readInt returns 1. The finally block recycles both parcels on every exit,
             * including the fallback return.
             */
            public int checkForbidden(String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jx.launcher.DataController");
                    _data.writeString(pkgName);
                    // transact returns false when the remote side does not handle the code; only
                    // then, and only if a fallback is set, is the call answered locally instead.
                    if (!this.remote.transact(14, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().checkForbidden(pkgName);
                    }
                    // Rethrows an exception the service wrote in place of the no-exception header;
                    // it must come before readInt to match the Stub's reply layout.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // Only checkForbidden is forwarded to the remote side; the rest return defaults.
            public byte[] getBlob() {
                return null;
            }

            public String getUserName() {
                return null;
            }

            public void reset() {
            }

            public int getCount() {
                return 0;
            }

            public String getTitle() {
                return null;
            }

            public float getBrightness() {
                return 0f;
            }

            public String getSummary() {
                return null;
            }

            public int queryValue(int value) {
                return 0;
            }

            public String getLabel() {
                return null;
            }

            public int getVersionCode() {
                return 0;
            }

            public String getPath() {
                return null;
            }

            public int getStatus() {
                return 0;
            }

            public String getName() {
                return null;
            }
        }
    }

    /**
     * A no-op implementation with no backing binder: every getter returns null, 0 or 0f, and reset
     * does nothing.
     */
    public static class Default implements DataController {
        public Default() {
        }

        /**
         * Always returns 0, a value MyApplication.isPackageForbidden reads as not forbidden
         * because it only acts on 1.
         */
        public int checkForbidden(String pkgName) {
            return 0;
        }

        public IBinder asBinder() {
            return null;
        }

        public byte[] getBlob() {
            return null;
        }

        public String getUserName() {
            return null;
        }

        public void reset() {
        }

        public int getCount() {
            return 0;
        }

        public String getTitle() {
            return null;
        }

        public float getBrightness() {
            return 0f;
        }

        public String getSummary() {
            return null;
        }

        public int queryValue(int value) {
            return 0;
        }

        public String getLabel() {
            return null;
        }

        public int getVersionCode() {
            return 0;
        }

        public String getPath() {
            return null;
        }

        public int getStatus() {
            return 0;
        }

        public String getName() {
            return null;
        }
    }
}
