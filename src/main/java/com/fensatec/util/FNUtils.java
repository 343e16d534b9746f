/*
 * Static Android helpers for network type, package name, version and filtered manifest meta-data
 * (cached after the first lookup), private file reads and writes, and device identifiers. The MAC,
 * Android ID and, below API 29, IMEI getters look first in the "data-timetable" SharedPreferences
 * file and store what they fetch there, so the first non-null value found is reused on later runs.
 * getAuthorizationParam calls these getters and copies the results into static FNContext fields.
 * Several methods take their context from FNContext's application context rather than from a
 * parameter.
 */
package com.fensatec.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.FNContext;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FNUtils {


    public static String LOCAL_CACHE_PRIVACY = "isReadPrivacy";
    public static String LOCAL_CACHE_LOGIN_TEL = "loginTel";
    public static String LOCAL_CACHE_LOGIN_TEL_TOKEN = "loginTelToken";
    public static String LOCAL_CACHE_LOGIN_TEL_TOKEN_EXPIRED = "loginTelTokenExpired";

    private static String Tag = FNUtils.class.getSimpleName();

    public static void openAppDetailSettingPage(Context context) {

        Intent localIntent = new Intent();
        // The flag is needed because the context may not be an Activity, and starting an activity
        // from a non-Activity context requires a new task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later open the system app-details screen through a package: URI. API 8 and
        // earlier target the settings component directly, so an intent is set for every SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    /*
     * 返回框架定义的网络类型
     * @return
     */
    public static String getNetworkType() {
        Context appContext = FNContext.getInstance().getApplicationContext();
        ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return "NONE";
        }
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return "NONE";
        }

        // Wi-Fi is checked independently of which network is active, and a CONNECTED or CONNECTING
        // Wi-Fi state wins. Every other available network, mobile or otherwise, is reported as
        // "4G".
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (null != wifiInfo) {
            NetworkInfo.State state = wifiInfo.getState();
            if (null != state)
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    return "WIFI";
                }
        }
        return "4G";
    }

    /**
     * Stays null when the lookup fails, so the next call tries again. There is no lock, so
     * concurrent first callers may each query the package manager.
     */
    private static String cachedAppVersionName = null;

    public static String getAppVersionName() {
        if (cachedAppVersionName == null) {
            Context appContext = FNContext.getInstance().getApplicationContext();
            PackageManager pm = appContext.getPackageManager();
            String packageName = appContext.getPackageName();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                cachedAppVersionName = packageInfo.versionName;
            } catch (Throwable t) {
                Log.d(Tag, t.getMessage() + t);
            }
        }
        return cachedAppVersionName;
    }

    private static String cachedPackageName = null;

    public static String getPackageName() {
        if (cachedPackageName == null) {
            Context appContext = FNContext.getInstance().getApplicationContext();
            cachedPackageName = appContext.getPackageName();
        }
        return cachedPackageName;
    }

    /**
     * Zero-length array used only as the monitor guarding the first build of cachedMetaData.
     */
    private static byte[] cachedMetaDataLock = new byte[0];

    private static volatile Map<String, String> cachedMetaData = null;

    public static String getApplicationMetaData(String name) {
        return getApplicationMetaData(FNContext.getInstance().getApplicationContext(), name);
    }

    /**
     * The cache is built once with double-checked locking from whichever context arrives first;
     * later calls ignore their context. Only keys starting with "FN_" or "XG" are kept, each value
     * turned into text by String.valueOf, so an integer 123 becomes "123". A lookup failure leaves
     * the cache null and returns null, retrying on the next call. A manifest with no meta-data
     * caches an empty map, so every name gives null.
     */
    public static String getApplicationMetaData(Context context, String name) {
        if (cachedMetaData == null) {
            synchronized (cachedMetaDataLock) {
                if (cachedMetaData == null) {
                    try {
                        ApplicationInfo appInfo = context.getPackageManager()
                                .getApplicationInfo(context.getPackageName(),
                                        PackageManager.GET_META_DATA);
                        Map<String, String> metaData = new HashMap<String, String>();
                        Object value;
                        for (String key : appInfo.metaData == null ? Collections.<String>emptySet() : appInfo.metaData.keySet()) {
                            if (key.startsWith("FN_") || key.startsWith("XG")) {
                                value = appInfo.metaData.get(key);
                                metaData.put(key, String.valueOf(value));
                            }
                        }
                        cachedMetaData = metaData;
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.d(Tag, e.getMessage() + e);
                    }
                }
            }
        }
        if (cachedMetaData == null) {
            return null;
        }
        return cachedMetaData.get(name);
    }

    /**
     * Any failure is logged and turned into a null result.
     */
    public static String getApplicationName() {
        String applicationName;
        Context context = FNContext.getInstance().getApplicationContext();
        try {
            PackageManager packageManager = context.getPackageManager();
            applicationName = String.valueOf(packageManager.getApplicationLabel(
                    context.getApplicationInfo()));
        } catch (Throwable t) {
            Log.d(Tag, t.getMessage() + t);
            applicationName = null;
        }
        return applicationName;
    }

    /**
     * Compares the package name with the name ProcessUtil reports for the current process, so the
     * answer depends on the process, not on the calling thread.
     */
    public static boolean isMainThread() {
        return getPackageName().equals(ProcessUtil.getCurrentProcessName(FNContext.getInstance().getApplicationContext()));
    }

    /**
     * MODE_PRIVATE replaces any existing content, the text is written as UTF-8, and closing the
     * writer in finally flushes it. IOExceptions are only printed, so the caller cannot tell
     * whether the write happened.
     */
    public static void saveFileToLocal(String fileName, String str, Context context) {
        try {

            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            Writer out = new OutputStreamWriter(fos, "UTF-8");
            try {
                out.write(str);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns nullValue when the file cannot be opened or read, but an existing empty file yields
     * "" rather than nullValue. Characters are read one at a time through a buffered reader until
     * read returns -1.
     */
    public static String readFileFromLocal(String fileName, String nullValue, Context context) {
        String str = "";
        try {
            FileInputStream fis = context.openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            Reader in = new BufferedReader(isr);
            int i;
            StringBuffer buffer = new StringBuffer();
            try {
                while ((i = in.read()) > -1) {
                    buffer.append((char) i);
                }
            } finally {
                in.close();
            }
            str = buffer.toString();
        } catch (IOException e) {
            str = nullValue;
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Null when the package manager lookup throws.
     */
    public static PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        Context appContext = FNContext.getInstance().getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        String packageName = appContext.getPackageName();
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (Throwable t) {
            Log.d(Tag, t.getMessage() + t);
        }
        return packageInfo;
    }

    /**
     * 判断某个界面是否在前台
     *
     * @param cls
     * @return
     */
    public static boolean isMultipleClick(Class cls) {
        // True only when the top activity of the first task returned by getRunningTasks(1) has
        // exactly the fully qualified name of cls.
        Context appContext = FNContext.getInstance().getApplicationContext();
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rt = am.getRunningTasks(1);
        String topActivity = rt.get(0).topActivity.getClassName();
        Log.d(Tag, topActivity);
        if (topActivity.equals(cls.getName())) {
            return true;
        }
        return false;
    }

    public static long bootTime() {
        // Wall-clock time minus the time since boot estimates the boot moment in epoch
        // milliseconds; for example, now 1,000,000 with 400,000 elapsed gives 600,000. Changing
        // the system clock shifts the result.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public static void getAuthorizationParam() {
        // Each getter below may read or write the preference cache; the results are stored in
        // static FNContext fields and logged.
        Context context = FNContext.getInstance().getApplicationContext();
        //获取MAC地址
        FNContext.MAC1 = getLocalMacAddressFromWifiInfo(context);
        //获取androidid
        FNContext.ANDROIDID = getAndroidId(context);
        //获取IMEI
        FNContext.IMEI = getIMEI(context);
        //获取设备名称
        FNContext.DeviceName = getDeviceName(context);

        Log.e("PrivacyMission", "MAC1:" + FNContext.MAC1);
        Log.e("PrivacyMission", "AndroidId:" + FNContext.ANDROIDID);
        Log.e("PrivacyMission", "IMEI:" + FNContext.IMEI);
        Log.e("PrivacyMission", "DeviceName:" + FNContext.DeviceName);
    }

    /**
     * 获取设备名
     *
     * @param context
     */
    public static String getDeviceName(Context context) {
        // A non-null Bluetooth name from the secure settings overrides the global device_name, and
        // both may be null.
        String bluetoothName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
        String deviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
        if (bluetoothName != null) {
            deviceName = bluetoothName;
        }
        return deviceName;
    }

    /**
     * 获取AndroidId
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        String androidId = null;
        // A cached value is returned at once, so later runs never re-read settings.
        androidId = getPreferences(context, "android_id", null);
        if (null != androidId) {

            Log.e("PrivacyMission", "2本地缓存AndroidId:" + androidId);
            return androidId;
        }
        // Reads the ANDROID_ID key through Settings.System. A null result is not stored, so the
        // next call reads settings again.
        androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        write2SharedPreferences(context, "android_id", androidId);

        return androidId;
    }

    /**
     * 获取IMEI
     *
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        String imei = null;

        // On API 29 and later this returns null straight away, before the cache is consulted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return imei;
        }
        imei = getPreferences(context, "imei", null);
        if (null != imei) {

            Log.e("PrivacyMission", "3本地缓存IMEI地址:" + imei);
            return imei;
        }

        imei = IMEIUtil.getDeviceId(context);
        write2SharedPreferences(context, "imei", imei);

        return imei;
    }

    /**
     * 获取MAC地址
     *
     * @param context
     * @return
     */
    public static String getLocalMacAddressFromWifiInfo(Context context) {
        Log.e("PrivacyMission", "Android API Version:" + Build.VERSION.SDK_INT);

        String mac = null;
        // The cache is checked before any SDK branch, so a MAC stored once is returned on every
        // later call.
        mac = getPreferences(context, "mac", null);
        if (null != mac) {

            Log.e("PrivacyMission", "1本地缓存MAC地址:" + mac);
            return mac;
        }

        // Below API 23 the address comes from WifiManager, on API 23 exactly from the wlan0 sysfs
        // file through cat, and on API 24 and later from the network interface list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//Android 6.0 之前
            mac = getMacDefault(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {//Android 6.0-Android 7.0
            mac = getMacAddress();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0 以上
            mac = getMacFromHardware();
        }

        write2SharedPreferences(context, "mac", mac);

        return mac;
    }

    /**
     * Android 6.0 前获取MAC地址
     *
     * @param context
     * @return
     */
    public static String getMacDefault(Context context) {
        String mac;

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifi.getConnectionInfo();

        // Returns null when Wi-Fi is off, after the connection info has already been fetched.
        // Otherwise it stores the address itself, so the caller's later write repeats the same
        // value.
        if (!wifi.isWifiEnabled()) {
            return null;
        } else {
            mac = winfo.getMacAddress();
        }

        write2SharedPreferences(context, "mac", mac);
        Log.e("PrivacyMission", "Android 6.0之前获取的mac：" + mac);
        return mac;
    }

    /**
     * Android 7.0 获取mac地址
     *
     * @return
     */
    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, compared ignoring case, is used, and the first
                // match decides the result. Null comes back when there is no such interface or
                // enumeration throws.
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    // A missing hardware address yields "" rather than null.
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, so bytes 0x0A and
                    // 0xFF give "0A:FF:". The trailing colon is then removed, and the isEmpty
                    // guard skips the removal for a zero-length address.
                    res1.append(String.format("%02X:", b));
                }

                if (!TextUtils.isEmpty(res1)) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                Log.e("PrivacyMission", "Android 7.0之后获取的mac：" + res1.toString());
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Android 6.0-Android 7.0 获取mac地址
     *
     * @return
     */
    public static String getMacAddress() {
        String macSerial = null;
        String str = "";
        try {
            // Runs cat on the wlan0 sysfs address file and keeps the first line, trimmed. The
            // result is null when no line is read or the process output cannot be read.
            Process pp = Runtime.getRuntime().exec(new String[]{"cat", "/sys/class/net/wlan0/address"});
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        Log.e("PrivacyMission", "Android 6.0-7.0 获取的mac:" + macSerial);

        return macSerial;
    }


    /**
     * 将数据序列化到内部存储中
     *
     * @param tag   KEY
     * @param value VALUE
     */
    public static void write2SharedPreferences(Context context, String tag, String value) {

        // A null value is logged and not stored, so the key stays absent and the matching getter
        // queries the device again on its next call.
        if (value == null || value == "") {
            Log.e("PrivacyMission", "write2SharedPreferences error tag:" + tag + "|value:" + value);
            return;
        }

        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("data-timetable", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(tag, value);
            // commit writes synchronously, so a getPreferences call made right after sees the new
            // value.
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 读取数据
     *
     * @param tag          KEY
     * @param defaultValue 默认值
     * @return 默认值 未获取到值
     */
    public static String getPreferences(Context context, String tag, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("data-timetable", Context.MODE_PRIVATE);
        // Returns defaultValue when the key is absent from "data-timetable", the same file the
        // writer uses.
        return pref.getString(tag, defaultValue); //取不到key值时，默认值为defaultValue。
    }

    public static void deleteSharedPreferences(Context context, String tag) {

        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("data-timetable", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // SharedPreferences treats putString with null as a removal, so this deletes the key.
            editor.putString(tag, null);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
