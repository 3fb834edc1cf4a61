/*
 * Carries a result code and an optional Bundle across a Binder. A receiver subclasses the stub and
 * implements deliverResult. A sender turns an IBinder into an IResultReceiver with asInterface,
 * which gives the stub itself in the same process and a proxy otherwise. The proxy writes the
 * token, the code, a presence flag and the bundle, and onTransact reads them back in that same
 * order, so both sides must change together.
 */
package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/// Binder interface that delivers a result code together with an optional bundle.
public interface IResultReceiver extends IInterface {

    void deliverResult(int resultCode, Bundle resultData);

    abstract class IResultReceiverStub extends Binder implements IResultReceiver {
        /**
         * The proxy writes this token and onTransact checks it. Both sides must use the same
         * string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "android.support.v4.os.IResultReceiver";

        public IResultReceiverStub() {
            // Registering the stub under the token lets queryLocalInterface return it, so
            // asInterface hands out the object itself instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A local object that is not an IResultReceiver is wrapped in a proxy rather than
            // cast.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IResultReceiver)) ? new IResultReceiverProxy(binder) : (IResultReceiver) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the code, then the flag: 0 yields a null bundle, and any other value
                    // means a Bundle follows in the parcel.
                    deliverResult(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown transaction codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class IResultReceiverProxy implements IResultReceiver {
            public IBinder remote;

            public IResultReceiverProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Writes what the stub's onTransact reads and sends it one-way, so the caller does not
             * wait for the receiver.
             */
            public void deliverResult(int resultCode, Bundle resultData) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // No reply parcel is passed because a one-way call returns nothing.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // A failed send is only printed, and the caller gets no exception.
                    e.printStackTrace();
                } finally {
                    // Recycling in finally returns the parcel to the pool on the error path as
                    // well.
                    data.recycle();
                }
            }

        }
    }

}
