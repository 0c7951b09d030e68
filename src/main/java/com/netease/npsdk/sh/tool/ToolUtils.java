/*
 * Static helpers for an Android SDK that check strings and convert dp and sp sizes to pixels. They
 * also read the device configuration (orientation, locale, IPv4 address), read manifest meta-data
 * with fallback defaults, and pull a version number from a bundled HTML asset. isYeasterDay and
 * isLoginPrompt compare timestamps, and upLoadInfo builds a JSON statistics payload on a
 * background thread and posts it through HttpUtils. The only shared state is the static metrics
 * field, which each conversion call overwrites.
 */
package com.netease.npsdk.sh.tool;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.netease.npsdk.base.DeviceInfo;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.GetDeviceId;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolUtils {

    public static boolean isEmtpty(String rlt)  {
        // Null and "" count as empty; a string of only spaces does not.
        return rlt == null || "".equals(rlt);
    }

    public static boolean isEmail(String email) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9][\\w\\._]*[a-zA-Z0-9]+@[A-Za-z0-9-_]");
        pattern.matcher(email);
        return email.contains("@") && !email.startsWith("@") && !email.endsWith("@");
    }

    /**
     * Shared by both converters and reassigned on each call, so it holds the metrics of whichever
     * context was passed last.
     */
    private static DisplayMetrics metrics ;
    public static int dip2pixel(Context context,float dipValue) {
        metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density
        // 2.75, 10dp gives 27.5 + 0.5 = 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue,metrics) + 0.5);
    }

    public static int sp2pixel(Context context,float spValue) {
        metrics = context.getResources().getDisplayMetrics();
        // scaledDensity includes the user's font-size setting, so at density 2 with font scale
        // 1.15, 14sp gives 14 * 2.3 + 0.5 = 32.7, truncated to 32.
        float fontScale = metrics.scaledDensity;
        return  (int) (spValue * fontScale + 0.5f);
    }

    public static void sendSmsWithBody(Context context,String number,String body) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to number, with body
        // prefilled through the "sms_body" extra.
        sendIntent.setData(Uri.parse("smsto:"+number));
        sendIntent.putExtra("sms_body",body);
        context.startActivity(sendIntent);
    }

    public static String[] getAreaCodes(Context context) {
        // The array resource id is looked up by name at runtime through ResourceUtils rather than
        // through a compiled R constant.
        return context.getResources().getStringArray(ResourceUtils.getArrayId(context, "area_code"));
    }

    public static String[] getEmailCodes(Context context) {
        return context.getResources().getStringArray(ResourceUtils.getArrayId(context, "email_name"));
    }

    public static String getIPAddress() {
        String ipAddress = "";
        try {
            // Every interface and address is visited and later matches overwrite earlier ones, so
            // the result is the last non-loopback IPv4 address found, or "" when there is none or
            // a SocketException occurs.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        ipAddress = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        LogHelper.log("URS get ip address:" + ipAddress);
        return ipAddress;
    }

    public static boolean isLandScreen(Context context){
        // Orientations other than landscape, including undefined, yield false.
        boolean isLand = false;
        Configuration mConfiguration = context.getResources().getConfiguration();
        int ori = mConfiguration.orientation ;
        if(ori == Configuration.ORIENTATION_LANDSCAPE){
            isLand = true ;
        }else if(ori == Configuration.ORIENTATION_PORTRAIT){
            isLand = false ;
        }
        return isLand ;
    }

    public static int getScreenOrienation(Context context){
        Configuration mConfiguration = context.getResources().getConfiguration();
        int ori = mConfiguration.orientation ;
        LogHelper.log("ori++++++++"+ori);
        return ori ;
    }


    public static String getChannelId(Context context){
        // Each of these meta-data getters falls back to a fixed default string when IUtils returns
        // null for a missing key.
        String cm = IUtils.getMetaDataString(context, "com.npsdk.channelid");
        if(cm == null)
            cm = "npsdk_id";
        return cm ;
    }

    public static String getChannelKey(Context context){
        String cm = IUtils.getMetaDataString(context,"com.npsdk.channelkey");
        if(cm == null)
            cm = "npsdk_key";
        return cm ;
    }

    public static String getHaBoKey(Context context){
        String cm = IUtils.getMetaDataString(context,"com.habo.channelkey");
        if(cm == null)
            cm = "habo_key";
        return cm ;
    }

    public static int getToutiaoAppId(Context context){
        // No fallback is applied; whatever IUtils returns for this key is passed through.
        return IUtils.getMetaDataInt(context,"com.toutiao.app.id");
    }

    public static String getToutiaoAppName(Context context){
        String cm = IUtils.getMetaDataString(context,"com.toutiao.app.name");
        if(cm == null)
            cm = "toutiao";
        return cm;
    }

    public static String getLanguage(Context context){
        // Produces "language-country", e.g. "zh-CN"; for a locale without a country the result
        // ends in a dash, e.g. "en-".
        Locale locale = context.getResources().getConfiguration().locale;
        StringBuffer buffer = new StringBuffer();
        buffer.append(locale.getLanguage());
        buffer.append("-");
        buffer.append(locale.getCountry());
        LogHelper.log("lang+++++++++"+locale.toString());
        return buffer.toString();
    }

    public static int getProtocolVersion(Context context){
        // Stays -1 if the asset cannot be opened or no line contains "revised".
        int version = -1 ;
        try {
            InputStreamReader inputStreamReader =
                    new InputStreamReader(context.getResources().getAssets().open("ne_sh_user_protocol.html"));
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
             String line ;
            while (true){
                line = bufferedReader.readLine();
                if(line == null)
                    break;
                if(line.contains("revised")){
                    // Parses the text from two characters after the last '=' up to the last '"':
                    // for a line ending revised="12", start+2 lands on '1' and end on the closing
                    // quote, giving 12. Non-numeric text throws NumberFormatException, which is
                    // not caught here.
                    int start = line.lastIndexOf("=") ;
                    int end = line.lastIndexOf("\"");
                    version = Integer.parseInt(line.substring(start+2,end));
                    break;
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static boolean isOppoAndVivo(){
        LogHelper.log("modle++++++"+Build.MANUFACTURER);
        String model = Build.MANUFACTURER;
        // The manufacturer checks are case-sensitive and mix contains with startsWith, so only the
        // listed spellings and positions match.
        if(model.contains("VIVO") || model.startsWith("OPPO") || model.contains("vivo")
                || model .startsWith("oppo") || model.contains("OnePlus"))
            return true;
        return false;
    }

    /**
     * 数据统计
     * @param context
     */
   public static void upLoadInfo(final Context context){
       // The work runs on a new thread so the HTTP post stays off the caller's thread, and the
       // method returns at once.
       new Thread(new Runnable() {
           @Override
           public void run() {
               JSONObject object = new JSONObject();
               JSONObject object_list = new JSONObject();
               JSONObject obj = new JSONObject();
               JSONArray array = new JSONArray();
               try {
                   object.put("appId",IUtils.getMiddleAppid());
                   object.put("deviceKey",GetDeviceId.getDeviceId(context));
                   object.put("model", DeviceInfo.getModel());
                   object.put("systemVersion", DeviceInfo.getAndroidVersion());
                   object.put("userId",UserInfo.getUserId());

                   // The inner record is stored as a JSON string rather than a nested object, then
                   // wrapped with tag 1 and version 1 into a one-element dataList.
                   obj.put("data",object.toString());
                   obj.put("tag",1);
                   obj.put("version",1);
                   LogHelper.log("obj++++++"+obj.toString());
                   LogHelper.log("object++++++"+object.toString());
                   array.put(obj);
                   object_list.put("dataList",array);
               } catch (JSONException e) {
                   e.printStackTrace();
               }

               LogHelper.log("dataList++++++"+object_list.toString());
               // The post happens even after a JSONException, in which case object_list may lack
               // dataList.
               HttpUtils.postRequest(NPConst.STATISTIC_URL,object_list.toString());
           }
       }).start();
    }

    /**
     * Returns true when oldtime is 0 (no earlier time) or when old falls on an earlier calendar
     * day than newtime in the default time zone.
     */
    public static boolean isYeasterDay(long oldtime,long newtime){
        boolean result = true ;

        if(oldtime != 0){
            Date old = new Date(oldtime);
            Date now = new Date(newtime);
            // Packs year, month and day into one comparable number; month (0–11) times 100 and day
            // (1–31) never overlap, e.g. year 124, month 4, day 9 gives 1240409.
            if(old.getYear() * 10000 + old.getMonth() * 100 + old.getDate()
                >= now.getYear() * 10000 + now.getMonth() * 100 + now.getDate())
                result = false ;
        }
        return result ;
    }


    public static boolean isLoginPrompt(long oldtime,long newtime){
        // mInterval is treated as hours and converted to milliseconds, e.g. 24 becomes 86,400,000;
        // the method returns true once at least that much time has passed.
        long delta = newtime - oldtime ;
        if(delta >= LoginInfo.mInterval*60*60*1000)
           return true ;
        else
            return false ;
    }

}
