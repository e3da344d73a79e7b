/*
 * Lets a client start and stop a service's network-type monitoring through Binder, whether or not
 * the service runs in the same process. asInterface hands back the service's own object when the
 * binder is local. Otherwise it returns a Proxy that writes each call into a Parcel. The service
 * side receives the call in onTransact and dispatches it by transaction code to the abstract
 * methods that a subclass implements.
 */
package com.example.datiba.servey;

/**
 * 网络制式监测服务的 AIDL 接口（按 aidl 工具生成代码的形式手写）。
 * interface MonitorServiceAidlInterface { void startMonitorNetworkType(); void stopMonitorNetworkType(); }
 */
public interface MonitorServiceAidlInterface extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements MonitorServiceAidlInterface {
        private static final java.lang.String DESCRIPTOR = "com.example.datiba.servey.MonitorServiceAidlInterface";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface finds it in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an MonitorServiceAidlInterface interface, generating a proxy
         * if needed.
         */
        public static MonitorServiceAidlInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process, calls go straight to the implementation without marshalling.
            if (((iin != null) && (iin instanceof MonitorServiceAidlInterface))) {
                return ((MonitorServiceAidlInterface) iin);
            }
            return new MonitorServiceAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
            // Answers the framework's descriptor query.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_startMonitorNetworkType: {
                // Rejects a parcel whose interface token differs from DESCRIPTOR; the proxy writes
                // that token first.
                data.enforceInterface(DESCRIPTOR);
                this.startMonitorNetworkType();
                // Marks the reply as carrying no exception, which the proxy's readException
                // checks.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopMonitorNetworkType: {
                data.enforceInterface(DESCRIPTOR);
                this.stopMonitorNetworkType();
                reply.writeNoException();
                return true;
            }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MonitorServiceAidlInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void startMonitorNetworkType() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Must come first, so enforceInterface on the other side accepts the call.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call wait for the reply.
                    mRemote.transact(Stub.TRANSACTION_startMonitorNetworkType, _data, _reply, 0);
                    // Rethrows an exception reported by the remote side in this caller.
                    _reply.readException();
                } finally {
                    // The parcels go back to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopMonitorNetworkType() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopMonitorNetworkType, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The codes must match on both sides; reordering or renumbering them would send a call to
         * the wrong method.
         */
        static final int TRANSACTION_startMonitorNetworkType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopMonitorNetworkType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /** 开始采集手机网络制式 */
    public void startMonitorNetworkType() throws android.os.RemoteException;

    /** 停止采集手机网络制式 */
    public void stopMonitorNetworkType() throws android.os.RemoteException;
}
