/*
 * Asks the MdidSdk for the OAID and reports it once to the AppIdsUpdater given to the constructor.
 * Construct first, then call getDeviceIds. Init exceptions and error codes report "" at once. A
 * delayed result arrives through OnSupport. If nothing has fired after one second, a background
 * thread reports "".
 */
package com.fensatec.util.device_id.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * The listener and the fired flag are static, so a new instance replaces the callback for every
 * instance; each getDeviceIds call clears the flag.
 */
public class OAIDHelper implements IIdentifierListener {

	public  static  interface AppIdsUpdater {

		void OnIdsAvalid(String oaidStr);

	}

	private static String TAG = OAIDHelper.class.getSimpleName();
	
	private static AppIdsUpdater _listener;
	
	/**
	 * Volatile so the timeout thread sees a flag set on the SDK callback thread.
	 */
	private static volatile boolean isCallbackFired = false;

	public OAIDHelper(AppIdsUpdater callback)
	{
		_listener = callback;
	}
		
	/**
	 * Static synchronized, so it holds the same class lock as the timeout thread's check.
	 */
	private static synchronized void fireCallback(String oaidStr) {

		isCallbackFired = true;
		_listener.OnIdsAvalid(oaidStr);
	}
	
	
	public int getDeviceIds(Context cxt) {
		int nres = 0;
		// Cleared per call so an earlier call's callback does not suppress this call's timeout.
		isCallbackFired = false;
		try {
			nres = initMdidSdk(cxt);
		} catch (Exception e) {
			fireCallback("");
            return 0;
		}

        if (nres == 1008612) {
            Log.d(TAG,"INIT_ERROR_DEVICE_NOSUPPORT");
			fireCallback("");
        } else if (nres == 1008613) {
            Log.d(TAG,"INIT_ERROR_LOAD_CONFIGFILE");
			fireCallback("");
        } else if (nres == 1008611) {
            Log.d(TAG,"INIT_ERROR_MANUFACTURER_NOSUPPORT");
			fireCallback("");
        } else if (nres == 1008614) {
            Log.d(TAG,"INIT_ERROR_RESULT_DELAY");
            //获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
        } else if (nres == 1008615) {
            Log.d(TAG,"INIT_HELPER_CALL_ERROR");
			fireCallback("");
        }
        Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(nres));
		
		// For example, code 1008614 leaves the flag false. The thread then waits 1000 ms and fires
		// "" unless OnSupport fired first. Unlisted codes also reach here.
		if(!isCallbackFired){
			
			new Thread(new Runnable() {
                public void run() {
                	
    				try {
    					Thread.sleep(1000);
						// Checked and fired under the class lock, so a callback that arrives meanwhile
						// is not followed by a second one.
						synchronized (OAIDHelper.class) {
							if(!isCallbackFired){
								Log.d(TAG, "oaid timeout fire callback" );
								fireCallback("");
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						
					}
                	
                }
            }).start();
			
        }
		
    		
        // The raw init code is returned, or 0 when init threw.
        return nres;
		
	}

	
    private int initMdidSdk(Context cxt) {
    	return MdidSdkHelper.InitSdk(cxt, true, this);
    }
	
	
	@Override
	public void OnSupport(boolean isSupport, IdSupplier _supplier) {
		Log.d(TAG, "OnSupport");
		// Returning without firing leaves the timeout thread to deliver "".
		if (_supplier == null) {
			return;
		}
		String oaid = _supplier.getOAID();
		String vaid = _supplier.getVAID();
		String aaid = _supplier.getAAID();
		StringBuilder builder = new StringBuilder();
		builder.append("support: ").append(isSupport ? "true" : "false").append("\n");
		builder.append("OAID: ").append(oaid).append("\n");
		builder.append("VAID: ").append(vaid).append("\n");
		builder.append("AAID: ").append(aaid).append("\n");
		// For example "support: true\nOAID: x\nVAID: y\nAAID: z\n", with "null" appended for any
		// missing ID.
		final String idstext = builder.toString();
		if (_listener != null) {
			fireCallback(idstext);
		}
	}

}
