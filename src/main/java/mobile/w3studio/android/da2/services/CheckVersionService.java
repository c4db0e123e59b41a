/*
 * Runs once per start command on a background thread. The thread creates a fresh random key and
 * passes it, with a mixed form, to HttpUtil_W3. It then pings a usage counter and, until the local
 * database records success, sends a registration request under that key. The database helper is
 * opened in onCreate and closed in onDestroy, and the thread uses it for the check and the flag.
 */
package mobile.w3studio.android.da2.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.LinkedHashMap;
import java.util.UUID;

import mobile.w3studio.android.da2.util.CodeUtil_W3;
import mobile.w3studio.android.da2.util.DaoUtil_W3;
import mobile.w3studio.android.da2.util.HttpUtil_W3;

public class CheckVersionService extends Service {

	private DaoUtil_W3 dao;
	
	
	/**
	 * A plain Binder whose transaction handling only defers to the default, so binding gives
	 * clients a handle and nothing more.
	 */
	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};
	
	@Override
	public void onCreate() {
		dao = new DaoUtil_W3(CheckVersionService.this);
	}

	@Override
	public void onDestroy() {
		dao.closeDB();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Thread thread = new Thread(){
			public void run() {
				// A UUID string has 36 characters including four dashes, so removing them leaves a
				// 32-character hexadecimal key; a new key is made on every start.
				String myKey = UUID.randomUUID().toString().replace("-", "");
				String myKeyMix = CodeUtil_W3.EncodeUseridWithMd5(myKey);
				HttpUtil_W3.initialUserids(myKey, myKeyMix);
				//统计用户访问次数
				{
					//GET [regAddr]/user_count/1
					String requestUrl = HttpUtil_W3.regAddr + "/user_count/1";
					HttpUtil_W3.getStringFromURL(requestUrl, HttpUtil_W3.sendEncode, null, HttpUtil_W3.GET_METHOD);
				}
				
				//如果尚未登记，则登记使用者UserId
				//===============================
				if(!dao.isCheckedVersion())
				{
					String requestUrl =  HttpUtil_W3.regAddr + "/" + myKey;
					try
					{
						LinkedHashMap<String, String> linkHashMap = new LinkedHashMap<String, String>();
						linkHashMap.put(HttpUtil_W3.NEED_REG_KEY, HttpUtil_W3.NEED_REG_VALUE);
						String returnString = HttpUtil_W3.getStringFromURL(requestUrl,
								HttpUtil_W3.sendEncode, linkHashMap,null, HttpUtil_W3.GET_METHOD);
						// Registration is recorded only when the reply contains "key:". A null
						// reply, any other reply or an exception leaves the flag unset, so the
						// next start tries again with a new key.
						if(returnString != null && returnString.contains("key:"))
							dao.setVersionchecked();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				//===============================
			}
		};
		thread.start();
		super.onStart(intent, startId);
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	
}
