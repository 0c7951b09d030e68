/*
 * Reads device identifiers and hardware facts once in init(Context) and caches them in static
 * fields, which the getters return unchanged. init must run before any getter. Until then the
 * strings keep their initial values (empty, or a single space for the model) and the numbers are
 * zero. The phone and Wi-Fi lookups each catch their own exceptions and fall back to a fixed
 * placeholder. The screen, memory and Android ID lookups are not guarded, so their exceptions
 * reach the caller.
 */
package com.netease.npsdk.base;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.netease.npsdk.utils.LogHelper;

public class DeviceInfo {
    
    /**
     * Context passed to init; every system service and the content resolver below come from it.
     */
    private static Context mContext;
    private static String mIMEI = "";
    private static String mPkgName = "";
    private static String mMacAddr = "";
    private static String mModel = " ";
    private static String mManufacturer = "";
    private static String mAndroidID = "";
    private static int mScreenWidth = 0;
    private static int mScreenHeight = 0;
    private static int mAndroidVersion = 0;
    private static long mMemory = 0;
    
    public static void init(Context context)
    {
        mContext = context;
        
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // A null device id is stored as an empty string, so getIMEI never returns null after a
            // successful lookup.
            mIMEI = (telephonyManager.getDeviceId() == null ? "" : telephonyManager.getDeviceId());
        }
        catch (Exception e)
        {
            // Any exception here replaces the id with a fixed placeholder, for example a
            // SecurityException from a missing permission or a null manager.
            mIMEI = "123456789";
        }
        
        try
        {
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // A null manager or null connection info skips the block and leaves mMacAddr
            // unchanged, which is empty on the first call.
            WifiInfo info = (wifi == null ? null : wifi.getConnectionInfo());
            if (info != null)
            {
                mMacAddr = info.getMacAddress();
                // The raw int address from WifiInfo is turned into decimal text and used only when
                // no MAC address is reported.
                String ipAddr = Integer.toString(info.getIpAddress());
                if (mMacAddr == null)
                {
                    mMacAddr = ipAddr;
                }
            }
        }
        catch (Exception e)
        {
            mMacAddr = "123456789";
        }
        
        mPkgName = mContext.getPackageName();
        
        mModel = android.os.Build.MODEL;
        mManufacturer = android.os.Build.MANUFACTURER;
        
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        // Pixel size of the default display at init time; it is not read again, so a later
        // rotation is not reflected.
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();
        mAndroidVersion = android.os.Build.VERSION.SDK_INT;
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Total RAM in bytes as reported by ActivityManager.MemoryInfo.
        mMemory = mi.totalMem;
        LogHelper.log("mMemory+++++++++" + (mi.totalMem + mi.availMem));
        mAndroidID = android.provider.Settings.System.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
    }
    
    public static String getIMEI()
    {
        return mIMEI;
    }
    
    /**
     * Same cached value as getIMEI.
     */
    public static String getDeviceId()
    {
        return mIMEI;
    }
    
    public static String getPackageName()
    {
        return mPkgName;
    }
    
    public static String getMacAddress()
    {
        return mMacAddr;
    }
    
    public static String getModel()
    {
        return mModel;
    }
    
    public static String getManufacturer()
    {
        return mManufacturer;
    }

    public static long getMemory()
    {
        return mMemory;
    }

    public static int getScreenWidth()
    {
        return mScreenWidth;
    }
    
    public static int getScreenHeight()
    {
        return mScreenHeight;
    }
    
    public static int getAndroidVersion()
    {
        return mAndroidVersion;
    }
    
    /**
     * Besides returning the cached id, writes the model and manufacturer to the log.
     */
    public static String getAndroidID() {
        LogHelper.log("modle++++++++"+mModel);
        LogHelper.log("mManufacturer++++++++"+mManufacturer);
        return mAndroidID;
    }
    
}
