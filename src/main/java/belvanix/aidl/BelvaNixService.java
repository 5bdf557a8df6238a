/*
 * Declares a Binder interface with one call, transmit, which carries a Bundle, plus the Stub and
 * Proxy pair that turns that call into a Binder transaction. asInterface hands back the local
 * object when the binder was created in this process, and otherwise wraps the binder in a Proxy.
 * Proxy.transmit writes the interface token, a presence flag and the Bundle into a Parcel, then
 * sends it as the first transaction code. When transact returns false and a default implementation
 * is set, the call is passed on to it through the shared static sDefaultImpl.
 */
package belvanix.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BelvaNixService extends IInterface
{
  //////////////////////////////////////////////////////////////////////////////////////////////////////////
  //////////// 接口声明
  //////////////////////////////////////////////////////////////////////////////////////////////////////////
  void transmit(Bundle parambundle)
      throws RemoteException;

  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  //////////// 实现类
  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  static abstract class Stub extends Binder implements BelvaNixService
  {
    /**
     * Reads the static fallback held by Proxy, which Proxy.transmit uses when the remote side does
     * not handle the transaction.
     */
    public static BelvaNixService getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }

    public static BelvaNixService asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null)
        return null;
      // queryLocalInterface finds an object only when the binder was created in this process with
      // this token, so same-process callers skip marshalling.
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.mcs.aidl.IBelvaNixService");
      if ((localIInterface != null) && (localIInterface instanceof BelvaNixService))
        return (BelvaNixService)localIInterface;
      // A remote binder gets a new Proxy on each call.
      return new Proxy(paramIBinder);
    }

    private static class Proxy implements BelvaNixService
    {
      public static BelvaNixService sDefaultImpl;
      private IBinder mRemote;

      Proxy(IBinder paramIBinder)
      {
        this.mRemote = paramIBinder;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public void transmit(Bundle paramBundle)
          throws RemoteException
      {
        // Both Parcels come from a shared pool and must go back through recycle in the finally
        // block.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.mcs.aidl.IBelvaNixService");
          // The 1 or 0 flag lets the receiver know whether a Bundle follows, so a null Bundle is
          // sent as the flag alone.
          if (paramBundle != null)
          {
            data.writeInt(1);//写入布尔型数据供读取，即非空标志
            paramBundle.writeToParcel(data, 0);//写入Bundle
          }
          else
          {
            //写入为空标志
            data.writeInt(0);
          }
          //transact执行完成后会调用reply.readException读取是否有异常发生，
          // 如果有提示异常类型为writeException写入标志，并且对应抛出异常。
          if ((!this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)) && (BelvaNixService.Stub.getDefaultImpl() != null))
          {
            // A false return from transact means the call was not handled, so the fallback gets
            // the same Bundle and the reply is not read.
            BelvaNixService.Stub.getDefaultImpl().transmit(paramBundle);
            return;
          }
          // readException rethrows any exception the remote side wrote into the reply.
          reply.readException();
        }
        finally
        {
          // Recycling sits in finally so both Parcels return to the pool even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
