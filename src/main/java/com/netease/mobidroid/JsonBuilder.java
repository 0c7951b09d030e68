package com.netease.mobidroid;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mobidroid.util.Logger;

public class JsonBuilder 
{
    // {"key":"value"[,]"key2":value2]},前面的逗号算共享的
    static String pairField(String key, String value, boolean noCommaBefore) {
    	StringBuilder json = new StringBuilder();
    	if(!noCommaBefore) {	//只有第一个field是true
    		json.append(",");
    	}
    	json.append(String.format("%s:%s", String.format("\"%s\"", key), value));
    	return json.toString();
    }
    
    // {"key":"value"[,]"key2":value2]},前面的逗号算共享的
    static String quotedField(String key, String value, boolean noCommaBefore) {
    	// A null value becomes the bare JSON literal null, not the string "null". Any other value
    	// is quoted but not escaped here, so callers that take free text run it through escapeJson
    	// first.
    	return pairField(key, value==null?"null":String.format("\"%s\"", value), noCommaBefore);
    }
    
    static String rawField(String key, String value, boolean noCommaBefore) {
        // The value is inserted without quotes or escaping, so it must already be a JSON literal,
        // object or array.
        return pairField(key, value==null?"null":String.format("%s", value), noCommaBefore);
    }
    // 整型，不用引号
    static String longField(String key, long value, boolean noCommaBefore) {
    	// Numbers are written without quotes so the receiver reads them as numbers.
    	return pairField(key, Long.toString(value), noCommaBefore);
    }
    
    static String doubleField(String key, double value, boolean noCommaBefore) {
    	return pairField(key, Double.toString(value), noCommaBefore);
    }
    
    /**
     * The backslash must be doubled first: if it ran later, it would double the backslashes added
     * by the other replacements. For example, a"b becomes a\"b. A null value throws
     * NullPointerException.
     */
    static String escapeJson(String value) {
        String v = value;
        v = v.replace("\\", "\\\\");
        v = v.replace("\"", "\\\"");
        v = v.replace("'", "\\u0027");
        v = v.replace("\n", "\\n");
        v = v.replace("\t", "\\t");
        v = v.replace("\b", "\\b");
        v = v.replace("\r", "\\r");
        v = v.replace("\f", "\\f");
        return v;
    }
    /**
     * Fields are appended in a fixed order, with only dataType written without a leading comma.
     * Any field added before it must take over the true flag.
     */
    public static String buildEventJson(String dataType, String eventId, String sessionUUID,
                                        long occurrenceTime, long eventTime, String userId, double latitude,
                                        double longitude, String category, String label,
                                        Map<String, String> attributes) {

    	StringBuilder json = new StringBuilder();
    	json.append("{");
        json.append(quotedField("dataType", dataType, true));
        json.append(quotedField("sessionUuid", sessionUUID, false));
        json.append(quotedField("eventId", escapeJson(eventId), false));     // 转义
        // occurTime is in seconds and time is in milliseconds, from the same value. For example,
        // 1700000001500 ms gives occurTime 1700000001.
        json.append(longField("occurTime", occurrenceTime/1000, false));  
        json.append(longField("time", occurrenceTime, false));
        json.append(longField("costTime", eventTime, false));
        json.append(quotedField("userId", userId, false));
        //向服务器发送纬度、经度坐标
        if (latitude != 0 && longitude != 0) {
	        json.append(doubleField("latitude", latitude, false));	//纬
	        json.append(doubleField("longitude", longitude, false));  //经
        }
        //动作类别，将用户的行为定义成一些通用分类
        json.append(quotedField("category", category == null ? null : escapeJson(category), false));
        json.append(quotedField("label", label == null ? null : escapeJson(label), false));
        // timeZone
        if (TimeZone.getDefault() != null) {
            json.append(quotedField("timeZone", TimeZone.getDefault().getID(), false));
        }
        if (DAConfig.getInstance().isAppChannelSet()) {
            json.append(quotedField("isDebug", "1", false));
        }      
        if (attributes != null) {
        	// The attributes object is opened here and closed after the loop. An empty map still
        	// yields "attributes":{}.
        	json.append(String.format(",\"%s\":{", "attributes"));
        	int i = 0;
        	for (String key: attributes.keySet()) {
        		if (key == null) {
        			key = "null";
        		}
        		// The lookup uses the replaced key, so a null key reads the entry stored under
        		// "null".
        		String value = attributes.get(key);
        		
        		if (value == null) {
        			value = "null";
        		}
                // $userProfile is written raw, unquoted and unescaped, so its value must already
                // be a JSON object or other literal.
                if(key.equals("$userProfile")) {
                    json.append(rawField(key, value, i==0));	
                } else {
                    // i==0 keeps the first attribute free of a leading comma inside the nested
                    // object.
                    json.append(quotedField(escapeJson(key), escapeJson(value), i==0)); // 转义
                }
                i++;
        	}
        	json.append("}");
        }
        // Each record ends with a newline, so several records can be joined one per line.
        json.append("}\n");
        return json.toString();
    }
    
    /**
     * @param latitude 纬度
     * @param longitude 经度
     */
    public static String buildSessionStartJson(String sessionUUID, String userId, long timestamp, long sessionCount,
	        					   long lastSessionLen, double latitude, double longitude,
	        					   Map<String, String> attributes) {
    	StringBuilder json = new StringBuilder();
    	json.append("{");

        json.append(quotedField("dataType", "s", true));
        json.append(quotedField("sessionUuid", sessionUUID, false));  
        json.append(quotedField("userId", userId, false));
        json.append(longField("sessionStartTime", timestamp, false));
        json.append(longField("sessionNum", sessionCount, false)); 
        json.append(longField("sessionInterval", lastSessionLen, false));
        //向服务器发送纬度、经度坐标
        if (latitude != 0 && longitude != 0) {
	        json.append(doubleField("latitude", latitude, false));	//纬
	        json.append(doubleField("longitude", longitude, false));  //经
        }
        if (DAConfig.getInstance().isAppChannelSet()) {
            json.append(quotedField("isDebug", "1", false));
        }        
        if (attributes != null) {
        	json.append(String.format(",\"%s\":{", "attributes"));
        	int i = 0;
        	for (String key: attributes.keySet()) {
        		if (key == null) {
        			key = "null";
        		}
        		String value = attributes.get(key);
        		if (value == null) {
        			value = "null";
        		}
        		if(key.equals("$userProfile")) {
                    json.append(rawField(key, value, i==0));	
                } else {
        		    json.append(quotedField(escapeJson(key), escapeJson(value), i==0)); // 转义
                }
        		i++; 
        	}
        	json.append("}");
        }
        json.append("}\n");
        return json.toString();
    }
    
    /**
     * This is the same output as buildSessionStartJson with a null attributes map.
     */
    public static String buildSessionStartJsonNoAttrs(String sessionUUID, String userId, long timestamp, long sessionCount,
            long lastSessionLen, double latitude, double longitude) 
    {
    	StringBuilder json = new StringBuilder();
        json.append("{");

        json.append(quotedField("dataType", "s", true));
        json.append(quotedField("sessionUuid", sessionUUID, false));  
        json.append(quotedField("userId", userId, false));
        json.append(longField("sessionStartTime", timestamp, false));
        json.append(longField("sessionNum", sessionCount, false));  
        json.append(longField("sessionInterval", lastSessionLen, false));
        //向服务器发送纬度、经度坐标
        if (latitude != 0 && longitude != 0) {
            json.append(doubleField("latitude", latitude, false)); //纬
            json.append(doubleField("longitude", longitude, false));  //经
        }
        if (DAConfig.getInstance().isAppChannelSet()) {
            json.append(quotedField("isDebug", "1", false));
        }      
        
        json.append("}\n");
        return json.toString();
    }
    
    public static String buildSessionCloseJson(String sessionUUID, long startTime, long endTime, String userId,
    										   double latitude, double longitude) {
    	StringBuilder json = new StringBuilder();
        json.append("{");

        json.append(quotedField("dataType", "c", true));
        json.append(quotedField("sessionUuid", sessionUUID, false));  
        json.append(longField("sessionStartTime", startTime, false));
        json.append(longField("sessionCloseTime", endTime, false));  
        // The length is computed from the two values as given. For example, start 100 and close
        // 160 give 60, in the same unit as the inputs.
        json.append(longField("sessionTotalLength", endTime - startTime, false));
        json.append(quotedField("userId", userId, false));
        //向服务器发送纬度、经度坐标
        if (latitude != 0 && longitude != 0) {
	        json.append(doubleField("latitude", latitude, false));	//纬
	        json.append(doubleField("longitude", longitude, false));  //经
        }
        if (DAConfig.getInstance().isAppChannelSet()) {
            json.append(quotedField("isDebug", "1", false));
        }     
        json.append("}\n");
        return json.toString();
    }    
    
    /**
     * @param uploadNum 上报的次数
     * @param uploadTime 上报时间
     */
    public static String buildUploadJson(long uploadNum, long date, long uploadTime, String appKey,
    									 String appVersion, String channel, String customUDID,
    									 Context context) 
    {        
    	// Every field after dataType carries a leading comma. Of the device strings, only the SSID
    	// is escaped before quoting.
    	return "{" +
                quotedField("dataType", "h", true) +
                longField("uploadNum", uploadNum, false) +
                longField("uploadTime", uploadTime, false) +
                longField("persistedTime", date, false) +
                quotedField("appKey", appKey, false) +
                quotedField("appVersion", appVersion, false) +
                quotedField("appChannel", channel, false) + 
                quotedField("sdkVersion", DeviceInfo.getSdkVersion(), false) + 
                quotedField("sdkType", DeviceInfo.getPlatform(), false) + 
                quotedField("deviceUdid", DeviceInfo.getUdid(context), false) + 
                quotedField("deviceAndroidId", DeviceInfo.getAndroidId(context), false) + 
                quotedField("deviceAdid", DeviceInfo.getDeviceIdPlaceholder(), false) + 
                quotedField("devicePlatform", DeviceInfo.getDeviceType(context), false) +
                quotedField("deviceOs", DeviceInfo.getOsName(), false) +
                quotedField("deviceOsVersion", DeviceInfo.getOsVersion(), false) +
                quotedField("deviceModel", DeviceInfo.getModel(), false) +
                quotedField("deviceMacAddr", DeviceInfo.getMacAddress(context), false) + 
                quotedField("deviceResolution", DeviceInfo.getScreenResolution(context), false) + 
                quotedField("deviceCarrier", DeviceInfo.getCarrierName(context), false) + 
                quotedField("deviceNetwork", DeviceInfo.getNetworkType(context), false) + 
                quotedField("localeLanguage", DeviceInfo.getLanguage(), false) + 
                quotedField("localeCountry", DeviceInfo.getCountry(), false) + 
                quotedField("deviceIMEI", DeviceInfo.getDeviceId(context), false) + 
                quotedField("wifiSsid", JsonBuilder.escapeJson(DeviceInfo.getSsid(context)), false) + 
                quotedField("wifiBssid", DeviceInfo.getBssid(context), false) + 
                quotedField("customUDID", customUDID, false) + 
                quotedField("deviceManufacturer", DeviceInfo.getManufacturer(), false) + 
                "}\n";
    }    
    
    public static String buildAppInfoJson(Context context, String appKey, String appVersion, String channelId) {
    	StringBuilder json = new StringBuilder();
    	json.append("{");
    	json.append(quotedField("appKey", appKey, true));
    	json.append(quotedField("deviceOs", DeviceInfo.getOsName(), false));
    	json.append(quotedField("deviceOsVersion", Build.VERSION.RELEASE, false));
    	json.append(quotedField("deviceModel", DeviceInfo.getModel(), false));
    	String channel = channelId;
    	// A null or empty channel or version is sent as "default", never left empty.
    	if(channel == null || channel.length() == 0)
    		channel = "default";

    	String version = appVersion;
    	if(appVersion == null || appVersion.length() == 0)
    		version = "default";
    	json.append(quotedField("appChannel", channel, false));
    	json.append(quotedField("appVersion", version, false));
    	json.append(quotedField("deviceResolution", DeviceInfo.getScreenResolution(context), false));
    	// clientTime is in seconds. For example, 1700000000999 ms gives 1700000000.
    	json.append(longField("clientTime", System.currentTimeMillis()/1000, false));
    	json.append(quotedField("deviceUdid", DeviceInfo.getUdid(context), false));
        json.append("}\n");
        return json.toString();
    }
    
    public static String buildActivateJson(Context ctx, String appKey, String appVersion, String channelId, String sessionUUID) {
    	long currentTime = System.currentTimeMillis();
        StringBuilder json = new StringBuilder();
        json.append("{");
        json.append(quotedField("dataType", "ie", true));
        json.append(quotedField("sessionUuid", sessionUUID, false));    //session的uuid
        json.append(quotedField("eventId", "da_activate", false));
        json.append(quotedField("appKey", appKey, false));
        json.append(quotedField("deviceOs", DeviceInfo.getOsName(), false));
        json.append(quotedField("deviceOsVersion", Build.VERSION.RELEASE, false));
        json.append(quotedField("deviceModel", DeviceInfo.getModel(), false));
        String channel = channelId;
        if(channel == null || channel.length() == 0)
                channel = "default";

        String version = appVersion;
        if(appVersion == null || appVersion.length() == 0)
        	version = "default";
        json.append(quotedField("appChannel", channel, false));
        json.append(quotedField("appVersion", version, false));
        json.append(quotedField("deviceResolution", DeviceInfo.getScreenResolution(ctx), false));
        // occurTime and time both come from one clock read, so they stay consistent: seconds and
        // milliseconds of the same instant.
        json.append(longField("occurTime", currentTime/1000, false));
        json.append(longField("time", currentTime, false));
        json.append(quotedField("deviceIMEI", DeviceInfo.getDeviceId(ctx), false));
    	json.append(quotedField("wifiSsid", JsonBuilder.escapeJson(DeviceInfo.getSsid(ctx)), false));
    	json.append(quotedField("wifiBssid", DeviceInfo.getBssid(ctx), false));
        json.append(quotedField("deviceUdid", DeviceInfo.getUdid(ctx), false)); 
        json.append(quotedField("deviceManufacturer", DeviceInfo.getManufacturer(), false)); 
        if (DAConfig.getInstance().isAppChannelSet()) {
            json.append(quotedField("isDebug", "1", false));
        }              
        json.append("}\n");
        return json.toString();
    }
    
    /**
     * Keys and values are escaped and quoted. A null map yields "{}\n". The output ends with a
     * newline, unlike mapToJsonCompact.
     */
    public static String mapToJson(Map<String, String> map) {
    	StringBuilder builder = new StringBuilder();
    	builder.append("{");
    	
    	if (map != null) {
	    	int i = 0;
	    	for (String key: map.keySet()) {
	    		if (key == null) {
	    			key = "null";
	    		}
	    		String value = map.get(key);
	    		if (value == null) {
	    			value = "null";
	    		}
	    		String quotedKey = escapeJson(key);
	    		String quotedValue = escapeJson(value);
	    		builder.append(JsonBuilder.quotedField(quotedKey, quotedValue, i==0));
	    		i++;
	    	}
    	}
    	builder.append("}\n");
    		
    	return builder.toString();
    	
    }
    
    public static String urlEncode(String toEncode, String charsetName) throws UnsupportedEncodingException {
    	// Java bytes are signed, so non-ASCII bytes arrive negative.
    	byte[] encodeBytes = toEncode.getBytes(charsetName);
    	StringBuilder builder = new StringBuilder(encodeBytes.length);
    	
    	for(int i = 0; i < encodeBytes.length; i ++) {
    		int n;
    		// Adding 256 maps the byte into 0..255. For example, byte -61 becomes 195 and is
    		// written as %C3.
    		if(encodeBytes[i] < 0)
    			n = encodeBytes[i] + 256;
    		else
    			n = encodeBytes[i];
    		// Only printable ASCII from 33 to 126 is kept as is, minus the listed punctuation.
    		// Space, control bytes and all bytes of 127 and above are percent-encoded with two
    		// uppercase hex digits.
    		if(n > 32 && n < 127 && n!=34 && n!=37 && n!=60 && n!=62 && n!=32 && n!=91
    				&& n!=92 && n!=93 && n!=94 && n!=96 && n!=123 && n!=124 && n!=125)
    			builder.append((char)n);
    		else
    			builder.append(String.format("%%%02X", n));
    	}
    	return builder.toString();
    }
    
    //将json转成map
    public static void parseJsonIntoStrings(String jsonStr, Map <String, String> map) {
    	// Null or empty input leaves the map untouched. Malformed JSON fails in the constructor,
    	// before any put, so the map is also left as it was.
    	if (jsonStr == null || map == null || jsonStr.equals(""))
    		return;
    	
    	try {
    		JSONObject jsonObject = new JSONObject(jsonStr);
    		
    		Iterator<?> keys = jsonObject.keys();    		 
    		while (keys.hasNext()) {
    		  String key = (String)keys.next();
    		  // optString turns nested objects, arrays and numbers into their text form, so every
    		  // value lands as a String.
    		  String value = jsonObject.optString(key);
    		  //duplicated key will overwrite silently
    		  map.put(key, value);
    		}   		
    	} catch(JSONException e) {
    		Logger.debug(JsonBuilder.class.getSimpleName(),
    				"sth is wrong when transfering map to josn: " + e.getLocalizedMessage());
    	}
    }

    //将json转成map
    public static void parseJsonIntoObjects(String jsonStr, Map <String, Object> map) {
        if (jsonStr == null || map == null || jsonStr.equals(""))
            return;

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            Iterator<?> keys = jsonObject.keys();
            while (keys.hasNext()) {
              String key = (String)keys.next();
              // opt keeps the parsed type, so values may be JSONObject, JSONArray, Number, Boolean
              // or String.
              Object value = jsonObject.opt(key);  
              //duplicated key will overwrite silently
              map.put(key, value);
            }       
        } catch(JSONException e) {
            Logger.debug(JsonBuilder.class.getSimpleName(),
                    "sth is wrong when transfering map to josn: " + e.getLocalizedMessage());
        }
    }
    
    //返回紧凑型json字符串
    public static String mapToJsonCompact(Map<String, String> map) {
    	StringBuilder builder = new StringBuilder();
    	builder.append("{");
    	
    	if (map != null) {
	    	int i = 0;
	    	for (String key: map.keySet()) {
	    		if (key == null) {
	    			key = "null";
	    		}
	    		String value = map.get(key);
	    		if (value == null) {
	    			value = "null";
	    		}
	    		String quotedKey = escapeJson(key);
	    		String quotedValue = escapeJson(value);
	    		builder.append(JsonBuilder.quotedField(quotedKey, quotedValue, i==0));
	    		i++;
	    	}
    	}
    	builder.append("}");
    		
    	return builder.toString();
    }
    
    /**
     * dest must be non-null. With overWrite false, keys already in dest keep their value. Null
     * keys and values are stored as the string "null".
     */
    public static void copyStringMap(Map<String, String> src, Map<String, String> dest, boolean overWrite) {
    	if (src != null) {
	    	for (String key: src.keySet()) {
	    		if (key == null) {
	    			key = "null";
	    		}
	    		if (dest.containsKey(key) && !overWrite)
	    			continue;
	    		String value = src.get(key);
	    		if (value == null) {
	    			value = "null";
	    		}
	    		dest.put(key, value);
	    	}
    	}
    }
    
    /**
     * This works like copyStringMap, but into an Object map. A null value is still stored as the
     * string "null".
     */
    public static void copyObjectMap(Map<String, String> src, Map<String, Object> dest, boolean overWrite) {
    	if (src != null) {
	    	for (String key: src.keySet()) {
	    		if (key == null) {
	    			key = "null";
	    		}
	    		if (dest.containsKey(key) && !overWrite)
	    			continue;
	    		Object value = src.get(key);
	    		if (value == null) {
	    			value = "null";
	    		}
	    		dest.put(key, value);
	    	}
    	}
    }
}
