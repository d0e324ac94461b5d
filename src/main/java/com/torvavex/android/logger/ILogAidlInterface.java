/*
 * Written by hand in the shape the AIDL tool generates, because the .aidl file is missing.
 * The methods are the ones LogClient calls and LogBinder implements.
 */
package com.torvavex.android.logger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the logger service: each call is written into a Parcel by Proxy, carried
 * across processes, and unpacked by Stub, which calls the subclass's implementation and writes the
 * result back.
 */
public interface ILogAidlInterface extends IInterface {

    boolean save(String taskId, int type, String json) throws RemoteException;

    boolean saveByTag(String tag, int type, String json) throws RemoteException;

    int stop() throws RemoteException;

    int start() throws RemoteException;

    String newTask(String tag, String type, String desc) throws RemoteException;

    int cancelTask(String taskId) throws RemoteException;

    int cancelTaskByTag(String tag) throws RemoteException;

    /**
     * Service-side base: a subclass implements the seven methods, and onTransact turns each
     * incoming transaction code into a call of one of them.
     */
    abstract class Stub extends Binder implements ILogAidlInterface {
        /**
         * Both sides must use the same string: the proxy writes it as the interface token of every
         * request, and onTransact checks it with enforceInterface before reading any arguments.
         */
        private static final String DESCRIPTOR = "com.torvavex.android.logger.ILogAidlInterface";

        /**
         * Proxy and Stub must agree on these codes, and they are consecutive so the range check in
         * onTransact covers them all; a new method needs the next number after cancelTaskByTag and
         * a new upper bound in that check.
         */
        static final int TRANSACTION_save = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_saveByTag = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_newTask = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_cancelTask = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_cancelTaskByTag = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface
            // returns it directly when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, otherwise a Proxy over it.
         */
        public static ILogAidlInterface asInterface(IBinder obj) {
            // A null binder, for example from a service that gave none, yields null rather than a
            // Proxy over nothing.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ILogAidlInterface) {
                return (ILogAidlInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without an interface token, which is why it
            // comes before enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only this interface's own codes carry a token; other codes fall through to Binder's
            // handling in the default branch.
            if (code >= TRANSACTION_save && code <= TRANSACTION_cancelTaskByTag) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Arguments are read in the exact order Proxy.save wrote them (string, int,
                // string); reading in another order would pick up the wrong values.
                case TRANSACTION_save: {
                    String taskId = data.readString();
                    int type = data.readInt();
                    String json = data.readString();
                    boolean result = save(taskId, type, json);
                    // The no-exception header must come before the result, because Proxy.call
                    // consumes it with readException before reading the value.
                    reply.writeNoException();
                    // A boolean travels as an int; the proxy treats any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_saveByTag: {
                    String tag = data.readString();
                    int type = data.readInt();
                    String json = data.readString();
                    boolean result = saveByTag(tag, type, json);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stop: {
                    int result = stop();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_start: {
                    int result = start();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_newTask: {
                    String tag = data.readString();
                    String type = data.readString();
                    String desc = data.readString();
                    String result = newTask(tag, type, desc);
                    reply.writeNoException();
                    // writeString also carries null, so a null task id from newTask reaches the
                    // caller as null.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_cancelTask: {
                    int result = cancelTask(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_cancelTaskByTag: {
                    int result = cancelTaskByTag(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Unknown codes go to Binder, which returns false for codes it does not handle.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILogAidlInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes the descriptor, lets args fill the request, runs the call and returns the
             * reply positioned after the no-exception header. The caller recycles both parcels.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // On success the reply belongs to the caller, who reads and recycles it; on
                // failure it is recycled here before the exception is rethrown.
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make this a two-way call: the thread blocks until the service
                    // returns or the binder fails with a RemoteException.
                    mRemote.transact(code, data, reply, 0);
                    // Throws here if the service side wrote an exception instead of the
                    // no-exception header, so callers only ever read a valid result.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                }
            }

            private Parcel request() {
                Parcel data = Parcel.obtain();
                // The token is written first because onTransact checks it before reading any
                // argument.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public boolean save(String taskId, int type, String json) throws RemoteException {
                // The writes must match the read order in onTransact's TRANSACTION_save case.
                Parcel data = request();
                data.writeString(taskId);
                data.writeInt(type);
                data.writeString(json);
                try {
                    Parcel reply = call(TRANSACTION_save, data);
                    boolean result = reply.readInt() != 0;
                    reply.recycle();
                    return result;
                } finally {
                    // The request parcel is recycled whether the call returned or threw.
                    data.recycle();
                }
            }

            @Override
            public boolean saveByTag(String tag, int type, String json) throws RemoteException {
                Parcel data = request();
                data.writeString(tag);
                data.writeInt(type);
                data.writeString(json);
                try {
                    Parcel reply = call(TRANSACTION_saveByTag, data);
                    boolean result = reply.readInt() != 0;
                    reply.recycle();
                    return result;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int stop() throws RemoteException {
                // stop and start send only the interface token, since they take no arguments.
                return callInt(TRANSACTION_stop, request());
            }

            @Override
            public int start() throws RemoteException {
                return callInt(TRANSACTION_start, request());
            }

            @Override
            public String newTask(String tag, String type, String desc) throws RemoteException {
                Parcel data = request();
                data.writeString(tag);
                data.writeString(type);
                data.writeString(desc);
                try {
                    Parcel reply = call(TRANSACTION_newTask, data);
                    String result = reply.readString();
                    reply.recycle();
                    return result;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int cancelTask(String taskId) throws RemoteException {
                Parcel data = request();
                data.writeString(taskId);
                return callInt(TRANSACTION_cancelTask, data);
            }

            @Override
            public int cancelTaskByTag(String tag) throws RemoteException {
                Parcel data = request();
                data.writeString(tag);
                return callInt(TRANSACTION_cancelTaskByTag, data);
            }

            /**
             * Shared path for every call that returns an int: it reads one int from the reply,
             * recycles the reply, and always recycles the request in finally.
             */
            private int callInt(int code, Parcel data) throws RemoteException {
                try {
                    Parcel reply = call(code, data);
                    int result = reply.readInt();
                    reply.recycle();
                    return result;
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
