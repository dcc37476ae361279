/*
 * Keeps one process-wide record of device and app identity: OS release, URL-encoded model, app
 * version name, telephony identifiers and Wi-Fi MAC address. The constructor sets the release and
 * model at once, then starts a background thread that reads the package and telephony values into
 * the fields. Getters return the stored value and, when it is empty, repeat that read on the
 * caller's thread. getJavaApiUserAgent joins these values into one slash-separated string.
 * Extending Observable lets the list adapters register as observers.
 */
package com.zenmedor.app_171h5;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Observable;

public class Session extends Observable{
	/**
	 * Created by the first get call and then kept, together with the context given on that call;
	 * contexts passed to later calls are ignored.
	 */
	private static Session mInstance;
	
	private Context mContext;
    private final String TAG = "Session";
    /**
     * "171" is the placeholder until the background read replaces it. Getters re-read only when a
     * field is null or empty, so a placeholder that was never replaced stays. The MAC address
     * starts empty, so getMac reads it from Wi-Fi.
     */
    private String imei = "171";
    private String imsi = "171";
    private String sim = "171";
    private String macAddress = "";
    private String model = "171";
    private String buildVersion = "171";
    private String versionName = "171";
    private String userAgent;
	
	private Session(Context context) {
		synchronized(this) {
			mContext = context;
			buildVersion = android.os.Build.VERSION.RELEASE;
			// An exception here also skips readSettings, so every placeholder stays and model
			// keeps its placeholder too.
			try {
	            // Encoding keeps spaces and slashes out of a field that the user agent separates
	            // with '/': a model "X 1/2" becomes "X+1%2F2".
	            model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
	            readSettings();
	        } catch(Exception ex) {
	        }
		}
	}
	
	public static Session get(Context context) {
		if (mInstance == null) {
			mInstance = new Session(context);
		}
		return mInstance;
	}
	
	private void readSettings() {
		// A getter called before this thread finishes still sees the placeholder values.
		new Thread(){
			public void run(){
				getApplicationInfo();
			}
		}.start();
		
	}
	
	/**
	 * Joins model, release, app name, version name, the literal 9, IMEI, SIM serial and MAC in
	 * that order, e.g. "X+1/13/App/1.0/9/171/171/" plus the MAC; each getter may trigger a
	 * synchronous re-read first.
	 */
	public String getJavaApiUserAgent() {
        if(TextUtils.isEmpty(userAgent)) {
            // built on every call, userAgent itself is never assigned
            StringBuilder buf = new StringBuilder();
            buf.append(model).append("/")
                    .append(buildVersion).append("/")
                    .append(mContext.getString(R.string.app_name)).append("/")
                    .append(getVersionName()).append("/")
                    .append("9").append("/")
                    .append(getIMEI()).append("/")
                    .append(getSIM()).append("/")
                    .append(getMac());
             return buf.toString();
        }
        return userAgent;
    }
	
	/**
	 * Any failure other than the SecurityException, such as a missing package, is swallowed, so
	 * fields keep whatever they held, possibly with only some of them updated.
	 */
	private void getApplicationInfo() {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            versionName = pi.versionName;
            try {
                // These calls may return null; the getters then treat the field as empty and read
                // again on their next call.
                imsi = telMgr.getSubscriberId();
                sim = telMgr.getSimSerialNumber();
                imei = telMgr.getDeviceId();
            } catch (SecurityException e) {
                // Phone state denied: the device ID falls back as below.
                imei = null;
            }
            // The concatenation makes imei non-empty even if ANDROID_ID is null, giving
            // "Pad_null".
            if (TextUtils.isEmpty(imei)) {  
                imei = "Pad_"+Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);  
            }  
        } catch (Exception ex) {

        }
    }

	/**
	 * These getters re-run the whole read when their field is empty, which rewrites the version
	 * name and every telephony field, not just the one asked for.
	 */
	public String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            getApplicationInfo();

        }
        return versionName;
    }

    public String getIMSI() {
        if (TextUtils.isEmpty(imsi)) {
            getApplicationInfo();
        }
        return imsi;
    }

    public String getSIM() {
        if (TextUtils.isEmpty(sim)) {
            getApplicationInfo();
        }
        return sim;
    }

    public String getIMEI() {
        if (TextUtils.isEmpty(imei)) {
            getApplicationInfo();
        }
        return imei;
    }

    public String getModel() {
        return model;
    }

    /**
     * Cached after the first non-empty result; a null or empty value from Wi-Fi makes the next
     * call ask again.
     */
    public String getMac() {
        if (TextUtils.isEmpty(macAddress)) {
            WifiManager  mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = mWifiManager.getConnectionInfo();

            macAddress = info.getMacAddress();

        }
        return macAddress;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public String getVersionSdk() {
        return Build.VERSION.SDK;
    }
    
    public String getPackage(){
    	return mContext.getPackageName();
    }
    
    /**
     * Returns null when the package lookup throws.
     */
    public PackageInfo getPackInfo(){
    	PackageInfo packInfo = null;
    	try {
    		PackageManager packageManager = mContext.getPackageManager();
    		packInfo = packageManager.getPackageInfo(this.getPackage(), 0);
    	} catch (Exception e) {
    	}
    	return packInfo;
    }
}
