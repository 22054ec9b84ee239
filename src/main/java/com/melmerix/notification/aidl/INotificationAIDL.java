/*
 * Binder interface for clearing all notices of a type or removing one NoticeEntity, in the shape
 * the AIDL tool produces. The serving side extends Stub, whose onTransact reads the arguments for
 * each transaction code and calls the implementation. Clients call asInterface, which returns the
 * local object within the same process, or else a Proxy that writes the interface token and
 * arguments into a Parcel and calls transact. Proxy and Stub must write and read fields in the
 * same order.
 */
package com.melmerix.notification.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.melmerix.notification.NoticeEntity;

/**
 * Description:通知的aidl接口
 */
public interface INotificationAIDL extends IInterface{
	/**
	 * 清除指定类型的通知
	 * 
	 * @param noticeType
	 *            通知类型
	 * @throws RemoteException
	 */
	public  void clear(int noticeType) throws RemoteException;

	/**
	 * 移除某一个通知
	 * 
	 * @param noticeType
	 *            通知类型
	 * @param notice
	 *            要移除的通知
	 * @throws RemoteException
	 */
	public  void remove(int noticeType, NoticeEntity notice)
			throws RemoteException;

	public static abstract class Stub extends android.os.Binder implements
			INotificationAIDL {
		/**
		 * Token written by Proxy and checked by enforceInterface, so both sides must use the same
		 * string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.melmerix.notification.aidl.INotificationAIDL";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.melmerix.notification.aidl.INotificationAIDL
		 * interface, generating a proxy if needed.
		 */
		public static INotificationAIDL asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Callers in the same process get the Stub itself, so their calls skip parceling.
			if (((iin != null) && (iin instanceof INotificationAIDL))) {
				return ((INotificationAIDL) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_clear: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.clear(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_remove: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				NoticeEntity _arg1;
				// A leading int flags presence: 0 means null, and any other value means an entity
				// follows.
				if ((0 != data.readInt())) {
					_arg1 = NoticeEntity.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}
				this.remove(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements INotificationAIDL {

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
			public void clear(int noticeType) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(noticeType);
					mRemote.transact(Stub.TRANSACTION_clear, _data, _reply, 0);
					// Rethrows on the caller's side any exception the remote side wrote into the
					// reply.
					_reply.readException();
				} finally {
					// Parcels come from a pool, so both are recycled even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void remove(int noticeType, NoticeEntity noticeEntity)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(noticeType);
					if ((noticeEntity != null)) {
						_data.writeInt(1);
						noticeEntity.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_remove, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * clear uses FIRST_CALL_TRANSACTION and remove the next value, and Proxy and Stub both
		 * read these same constants.
		 */
		static final int TRANSACTION_clear = (IBinder.FIRST_CALL_TRANSACTION);

		static final int TRANSACTION_remove = (IBinder.FIRST_CALL_TRANSACTION + 1);

	}

}
