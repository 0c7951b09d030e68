/*
 * Collects device, app, network and locale facts through static methods, taking an Android Context
 * where a system service, the package manager or preferences are needed. Most methods are
 * stateless reads of Build, Locale, display metrics or system services, and they fall back to an
 * empty string or null when a permission or a service result is missing. The one piece of shared
 * state is the device id cached by getUdid. It checks a static field, then a file written through
 * FileStorage, then SharedPreferences, and finally creates a random SHA-hashed id. It writes that
 * id back to both stores, so later calls and later processes find the same value.
 */
package com.netease.mobidroid;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.mobidroid.util.FileStorage;
import com.netease.mobidroid.util.Logger;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {
    final public static String appKey = "9798d0d64618e47a";

    public static String getSdkVersion() {
        return "2.2.7_jar-SNAPSHOT";
    }

    public static String getPlatform(){
        return "nativeAndroid";
    }

    /**
     * Reads versionName for this app's own package. It returns "" only when the package manager
     * throws NameNotFoundException, and otherwise returns whatever the manifest declared.
     */
    public static String getAppVersionName(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        String appVersion = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Process-wide copy of the id. Once it is non-empty, getUdid returns it without touching the
     * file or the preferences.
     */
    private static String cachedUdid = null;
    /**
     * Lookup order is memory, then the hubble file, then preferences, then a newly generated id,
     * and the first non-empty source wins. An id found in preferences or newly generated is
     * written to the file, so the file is consulted first on the next cold start. An empty string
     * from any source counts as missing.
     */
    public static String getUdid(Context context) {
        if (TextUtils.isEmpty(cachedUdid)) {
            cachedUdid = readHubbleFile();
        } else {
            return cachedUdid;
        }

        if (TextUtils.isEmpty(cachedUdid)) {
            cachedUdid = loadUdid(context);
        } else {
            return cachedUdid;
        }

        if (TextUtils.isEmpty(cachedUdid)) {
            // A new id is the SHA hash of an upper-cased random UUID, stored in both preferences
            // and the file so either store can restore it.
            cachedUdid = sha1(UUID.randomUUID().toString().toUpperCase());
            saveUdid(context,cachedUdid);
            saveHubbleFile(cachedUdid);
            return cachedUdid;
        } else {
            // An id that came from preferences, not from the file, is copied into the file. A file
            // hit has already returned above.
            saveHubbleFile(cachedUdid);
            return cachedUdid;
        }
    }

    private static void saveHubbleFile(String data) {
        FileStorage.writeFile("hubble.txt", data);
    }

    private static String readHubbleFile() {
        return FileStorage.readFile("hubble.txt");
    }

    /**
     * Returns "" when READ_PHONE_STATE is not granted. Otherwise it returns the telephony device
     * id as reported, which may itself be null or empty.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        PackageManager pm = context.getPackageManager();
        boolean hasPerm = (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (hasPerm) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }
        return deviceId;
    }

    /**
     * Always null; the method has no other code path.
     */
    public static String getDeviceIdPlaceholder() {
        return null;
    }

    /**
     * Returns the per-device ANDROID_ID string from secure settings, with no permission check.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 传入Context以获取设备类型
     * @param context
     * @return "Phone" or "Tablet"
     */
    public static String getDeviceType(Context context) {

        // Estimates the physical diagonal in inches from pixel counts divided by dots per inch.
        // For example, 1080x1920 at 440 dpi gives sqrt(2.45² + 4.36²) ≈ 5.0 and so "Phone".
        // 1600x2560 at 320 dpi gives sqrt(5² + 8²) ≈ 9.43 and so "Tablet".
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        // The threshold is strict, so a diagonal of exactly 9 inches counts as a phone.
        return  screenInches > 9 ? "Tablet" : "Phone";
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        // Joins the OS name and release with a space, e.g. a release of "9" yields "Android 9".
        return String.format("%s %s", getOsName(), Build.VERSION.RELEASE);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Returns null in two cases: when ACCESS_WIFI_STATE is missing, or when getConnectionInfo
     * throws or returns null. Both the permission case and the exception are logged at debug
     * level.
     */
    public static String getMacAddress(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean hasPerm = (pm.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if(hasPerm){
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

            WifiInfo wifiInfo = null;
            try{
                wifiInfo = wifiManager.getConnectionInfo();
            } catch (Exception e) {
                Logger.debug(DeviceInfo.class.getSimpleName(), "Failed to getConnectionInfo");
            }
            if (wifiInfo != null) {
                return wifiInfo.getMacAddress();
            }else {
                return null;
            }
        }else {
            Logger.debug(DeviceInfo.class.getSimpleName(),"Failed to get mac address due to Application does not have permission ACCESS_WIFI_STATE.");
            return null;
        }
    }

    /**
     * Formats the default display's current metrics as width "x" height, e.g. "1080x1920". The
     * values can change with orientation.
     */
    public static String getScreenResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels + "x" + outMetrics.heightPixels;
    }

    /**
     * Same metrics as getScreenResolution, but returned as {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return new int[] {outMetrics.widthPixels, outMetrics.heightPixels};
    }

    public static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Wi-Fi takes precedence: if Wi-Fi is connected or connecting, the result is "wifi" whatever
     * the cellular type.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        if (cm != null && (networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) != null && networkInfo.isConnectedOrConnecting()) {
            return "wifi";
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager !=null) {
            // LTE maps to "4G", the listed UMTS, HSPA, EVDO and eHRPD types map to "3G", and EDGE,
            // CDMA, 1xRTT, iDEN and GPRS map to "2G". Any other code, including an unknown type,
            // falls through.
            int networkType = telephonyManager.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "2G";
            }
        }
        // Reached when Wi-Fi is not active and the cellular type is unmapped or the telephony
        // service is absent.
        return "unreachable";
    }

    /**
     * Returns the language name localized for the default locale, e.g. "English", not an ISO code.
     */
    public static String getLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    /**
     * Returns the country display name, e.g. "United States", not a country code.
     */
    public static String getCountry() {
        return Locale.getDefault().getDisplayCountry();
    }

    /**
     * Hashes the UTF-8 bytes with the "SHA" digest and renders them as positive lower-case hex.
     * BigInteger.toString drops leading zero digits, so the result can be shorter than 40
     * characters. Any failure is rethrown unchecked.
     */
    static String sha1(String data) {
        String result;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA");
            byte[] hash = digest.digest(data.getBytes("UTF-8"));

            BigInteger bigInt = new BigInteger(1, hash);
            result = bigInt.toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return result;
    }

    /**
     * No permission check is done here, unlike getMacAddress. A missing Wi-Fi service or a
     * SecurityException propagates to the caller.
     */
    static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * Returns "" only when there is no WifiInfo. Otherwise it returns the SSID as the platform
     * formats it.
     */
    public static String getSsid(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        return wifiInfo != null ? wifiInfo.getSSID() : "";
    }

    public static String getBssid(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        return wifiInfo != null ? wifiInfo.getBSSID() : "";
    }

    /**
     * Every UDID read and write goes through this one multi-process preferences file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("da_pref_config", Context.MODE_MULTI_PROCESS);
    }

    private static void saveUdid(Context context, String udid) {
        getPrefs(context).edit().putString("da_pref_udid", udid).apply();
    }

    /**
     * Returns "" when nothing is stored, which getUdid treats as missing.
     */
    private static String loadUdid(Context context) {
        return getPrefs(context).getString("da_pref_udid", "");
    }


}
