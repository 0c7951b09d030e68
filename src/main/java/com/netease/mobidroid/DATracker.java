/*
 * Turns app calls for events, sessions, user identity, super properties, user profiles and timers
 * into Android Messages, and queues each one on a SessionHandler that runs on a single static
 * background HandlerThread. The class is a lazily built singleton: enable or
 * enableWithConfiguration must run first, and it builds the A/B-test disk cache, the
 * SessionHandler and, on API 14 and up, a LifecycleTracker that shares that same cache. Most
 * public methods only check or reshape their arguments on the caller's thread and then post a
 * message, so the work itself happens later, in posting order, on the handler thread. A few
 * getters instead read SessionHandler state directly and synchronously. The nested People
 * implementation, EventTimer and the crash handler all feed the same handler.
 */
package com.netease.mobidroid;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.mobidroid.pageview.TrackerManager;
import com.netease.mobidroid.util.Logger;
import com.netease.mobidroid.util.Pair;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class DATracker {
    /**
     * Holds the application context passed in by enableWithConfiguration; it stays null only if
     * the constructor got a null context.
     */
    private Context context = null;

    /**
     * Copied from the configuration and passed on to SessionHandler; this class never uses it
     * itself.
     */
    private DAClient client;
    private String appVersion;
    private String channel;
    private String appKey;
    private LifecycleTracker lifecycleCallbacks;
    /**
     * Declared as a plain Handler but always built as a SessionHandler, which the casts in
     * getSessionHandler, currentTrackTimer, currentSuperProperties and getUserId depend on.
     */
    private Handler handler;
    /**
     * One cache instance is shared by the SessionHandler and the LifecycleTracker, so both read
     * and write the same A/B-test file.
     */
    private DiskBasedCache abTestStore;
    /**
     * Grows through filterAutoTrackActivities and is handed out live by getDisabledActivity;
     * nothing here ever removes entries.
     */
    private final HashSet<String> disabledActivities = new HashSet<String>();
    /**
     * The message code appBackground sends; it is defined here, not among the SessionHandler
     * constants.
     */
    static final int APP_BACKGROUND_MSG = 21;
    final private static String TAG = "DA.DATracker";
    final private static String THREAD_EXCEPTION_TAG = "DA.ThreadException";
    /**
     * Volatile so the unlocked first check in enableWithConfiguration never sees a half-built
     * tracker.
     */
    private static volatile DATracker instance = null;
    /**
     * Created and started when the class loads, and shared by every tracker, so all SessionHandler
     * messages run one at a time on this one thread.
     */
    private static final HandlerThread handlerThread = makeHandlerThread(SessionHandler.class.getSimpleName());
    /**
     * Assigned last in the constructor, since PeopleImpl posts through the outer handler.
     */
    People people;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static HandlerThread makeHandlerThread(String threadName) {
        HandlerThread handlerThread = new HandlerThread(threadName,
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        return handlerThread;
    }

    /**
     * With a null context every field stays unset, leaving handler and people null. In that case
     * the methods that check handler do nothing, and the rest are not guarded.
     */
    private DATracker(@NonNull final Context context, DAConfiguration config) {
        if (context != null) {
            this.context = context;
            // abtest store
            String cacheFile = context.getCacheDir() + File.separator + "mobidroid.abtest";
            abTestStore = new DiskBasedCache(cacheFile);

            // initialize configuration
            if (config == null) config = new DAConfiguration();
            client = config.client;
            // appVersion is first taken from config.appVersion. If that is empty, it falls back to
            // the installed app's version name before it is passed to the SessionHandler.
            appVersion = config.appVersion;
            channel = config.channel;
            appKey = config.appKey;

            if (TextUtils.isEmpty(appVersion)) {
                appVersion = DeviceInfo.getAppVersionName(context);
            }
            handler = new SessionHandler(context, appKey, appVersion, channel,
                    handlerThread.getLooper(), config.sessionOptions, config.uploadOptions, client, abTestStore);
            // MESSAGE_INIT is posted before the constructor returns, so it is queued ahead of any
            // message a caller sends through the new instance.
            handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_INIT));

            // Lifecycle callbacks exist only from API 14 onward; below that lifecycleCallbacks
            // stays null and getCreateActivityCount reports 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The cast works because the application context of a normal app process is its
                // Application object.
                Application application = (Application) context.getApplicationContext();
                lifecycleCallbacks = new LifecycleTracker(context, abTestStore);
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                // Page logging is read from the DAConfig singleton, not from the passed
                // configuration, and is only set up on the same API 14+ path.
                if (DAConfig.getInstance().isPageLogEnabled())
                    TrackerManager.getInstance().init(context);
            }

            people = new PeopleImpl();
        }
    }

    /**
     * enable Tracker before using it.
     *
     * @param context application context
     * @return instance of DATracker
     */
    public static DATracker enable(@NonNull Context context) {
        // Each call builds a new default configuration, but it is ignored once an instance exists.
        return enableWithConfiguration(context, new DAConfiguration());
    }

    /**
     * enable Tracker before using it
     *
     * @param context application context
     * @param config  custom configuration of Tracker.
     */
    public static DATracker enableWithConfiguration(@NonNull Context context, DAConfiguration config) {
        // Double-checked locking: only the first successful call builds the tracker, and
        // configurations passed in later calls are dropped. A null context returns whatever
        // instance already exists, which may be null.
        if (instance == null) {
            synchronized (DATracker.class) {
                if (instance == null && context != null) {
                    instance = new DATracker(context.getApplicationContext(), config);
                }
            }
        }
        return instance;
    }

    public void setCustomId(String customId) {
        // Sent without checking customId or handler.
        handler.obtainMessage(SessionHandler.MESSAGE_SET_CUSTOM_ID, customId).sendToTarget();
    }

    /**
     * get the enabled tracker instance.
     *
     * @return the instance of DATracker.
     */
    public static synchronized DATracker getInstance() {
        // Only logs and returns null; callers must check for null before using the result.
        if (instance == null) {
            Logger.debug(TAG, "DATracker is not enabled, please call enableTracker first");
        }
        return instance;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public SessionHandler getSessionHandler() {
        return ((SessionHandler) handler);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public int getCreateActivityCount() {
        // Falls back to 0 when the lifecycle tracker was never registered, as on API levels below
        // 14.
        return lifecycleCallbacks != null ? lifecycleCallbacks.getAliveCount() : 0;
    }

    /**
     * inform the tracker that the session begins.
     */

    public void resume() {
        // Sessions may only be opened from the main thread; a call from any other thread is logged
        // and dropped.
        if (!isOnMainThread()) {
            Logger.error(THREAD_EXCEPTION_TAG, "resume cannot be called outside main thread.");
        } else if (handler != null) {
            handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_OPEN_SESSION));
        }
    }

    /**
     * close the tracker.
     */
    public void close() {
        if (!isOnMainThread()) {
            Logger.error(THREAD_EXCEPTION_TAG, "close cannot be called outside main thread.");
        } else if (handler != null) {
            // The same main-thread rule as resume applies; the stop message carries no map.
            handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_STOP_SESSION));
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void startSession(Map map) {
        if (!isOnMainThread()) {
            Logger.error(THREAD_EXCEPTION_TAG, "resume cannot be called outside main thread.");
        } else if (handler != null) {
            Message m = handler.obtainMessage(SessionHandler.MESSAGE_OPEN_SESSION);
            m.obj = map;
            handler.sendMessage(m);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void stopSession(Map map) {
        if (!isOnMainThread()) {
            Logger.error(THREAD_EXCEPTION_TAG, "close cannot be called outside main thread.");
        } else if (handler != null) {
            Message m = handler.obtainMessage(SessionHandler.MESSAGE_STOP_SESSION);
            m.obj = map;
            handler.sendMessage(m);
        }
    }

    /**
     * interface for event tracking.
     * <li> event id must not be null or empty. </li>
     * <li> count maybe 0 </li>
     *
     * @param id the id of event.
     */

    public void trackEvent(String id) {
        // The plain overloads fill the unused fields with neutral values: count 0, latitude and
        // longitude 0.00, empty category and label, and the non-legacy flag.
        trackInternal(id, 0, 0.00, 0.00, "", "", null, false);
    }

    public void trackEvent(String id, Map<String, String> extra) {
        trackInternal(id, 0, 0.00, 0.00, "", "", extra, false);
    }

    /**
     * event id must not be null or empty.
     *
     * @param id    the id of event.
     * @param count count maybe 0
     */

    public void trackEvent(String id, int count) {
        trackInternal(id, count, 0.00, 0.00, "", "", null, false);
    }

    public void trackEvent(String id, int count, Map<String, String> extra) {
        trackInternal(id, count, 0.00, 0.00, "", "", extra, false);
    }

    public void trackEvent(String id, double latitude, double longitude) {
        trackInternal(id, 0, latitude, longitude, "", "", null, false);
    }

    public void trackEvent(String id, double latitude, double longitude, Map<String, String> extra) {
        trackInternal(id, 0, latitude, longitude, "", "", extra, false);
    }

    public void trackEvent(String id, int count, double latitude, double longitude, Map<String, String> extra) {
        trackInternal(id, count, latitude, longitude, "", "", extra, false);
    }

    /**
     * The only non-deprecated overload that lets the caller choose the event type in place of the
     * fixed "e" used by trackInternal.
     */
    public void trackEvent(String type, String id, int count, double latitude, double longitude, Map<String, String> extra) {
        sendEvent(type, id, count, latitude, longitude, "", "", extra, false);
    }

    /**
     * interface for event tracking with category and label.
     * <li>count maybe 0 </li>
     *
     * @param id the id of event.
     */
    @Deprecated
    public void trackEvent(String id, String category, String label) {
        // The deprecated category/label overloads funnel into the five-argument form with a
        // default count of 0 and a null extra map.
        trackEvent(id, 0, category, label, null);
    }

    @Deprecated
    public void trackEvent(String id, String category, String label, Map<String, String> extra) {
        trackEvent(id, 0, category, label, extra);
    }

    @Deprecated
    public void trackEvent(String id, int count, String category, String label) {
        trackEvent(id, count, category, label, null);
    }

    @Deprecated
    public void trackEvent(String id, int count, String category, String label, Map<String, String> extra) {
        trackInternal(id, count, 0.00, 0.00, category, label, extra, false);
    }

    @Deprecated
    public void trackEvent(String id, int count, double latitude, double longitude, String category, String label, Map<String, String> extra) {
        trackInternal(id, count, latitude, longitude, category, label, extra, false);
    }

    /**
     * Fixes the event type to "e" for all the ordinary trackEvent overloads.
     */
    private void trackInternal(String id, int count, double latitude, double longitude, String category, String label, Map<String, String> extra, boolean isLegacy) {
        sendEvent("e", id, count, latitude, longitude, category, label, extra, isLegacy);
    }

    @Deprecated
    public void trackEvent(String type, String id, int count, double latitude, double longitude, String category, String label, Map<String, String> extra) {
        // The only path that sends isLegacy as true; every other caller of sendEvent passes false.
        sendEvent(type, id, count, latitude, longitude, category, label, extra, true);
    }

    /**
     * Shared by every event path. It drops events whose id is null or empty, and drops them
     * silently when there is no handler. A negative count becomes 0, so trackEvent("buy", -3) is
     * queued with count 0. The fields are wrapped in one AppInfo that travels as the message
     * object.
     */
    private void sendEvent(String type, String id, int count, double latitude, double longitude, String category, String label, Map<String, String> extra, boolean isLegacy) {

        if (id == null || id.length() == 0) {
            Logger.debug(TAG, "Invalid event id");
            return;
        }
        if (handler != null) {
            if (count < 0) count = 0;
            AppInfo event = new AppInfo(type, id, count, latitude, longitude, category, label, extra, isLegacy);
            handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_TRACK_EVENT, event));
        }
    }

    /**
     * Library-generated events such as exceptions, searches, shares, comments, favorites and
     * crashes use the type "ie", which keeps them apart from app events of type "e".
     */
    private void sendInternalEvent(String id, int count, double latitude, double longitude, String category, String label, Map<String, String> extra, boolean isLegacy) {
        sendEvent("ie", id, count, latitude, longitude, category, label, extra, isLegacy);
    }

    public void trackH5Event(String message) {
        // The raw message string is queued as is; it is not checked or parsed here.
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_H5_EVENT, message));
    }

    /**
     * <li>track the exception you have caught.</li>
     *
     * @param exception - Exception you have caught
     */
    public void trackException(Exception exception) {
        // The map holds the Throwable's toString, which is the class name plus its message, and
        // the localized message, which may be null. A null exception throws here, on the caller's
        // thread.
        Map<String, String> exceptionMap = new HashMap<>();
        exceptionMap.put("name", exception.toString());
        exceptionMap.put("reason", exception.getLocalizedMessage());
        sendInternalEvent("da_except", 0, 0, 0, "", "", exceptionMap, false);
    }

    /**
     * <li>track the exception with callstack you have caught</li>
     *
     * @param exception - exception you have caught
     */
    public void trackExceptionWithCallstack(Exception exception){
        try{
            Map<String, String> exMap = new HashMap<>();
            exMap.put("name", exception.toString());
            exMap.put("reason", exception.getLocalizedMessage());

            // printStackTrace writes the full trace, including causes, into an in-memory
            // StringWriter, so the stack travels as one string under the "callstack" key.
            StringWriter out = new StringWriter();
            PrintWriter writer = new PrintWriter(out, true);
            exception.printStackTrace(writer);
            writer.flush();
            out.flush();

            exMap.put("callstack", out.toString());
            sendInternalEvent("da_except", 0, 0, 0, "", "", exMap, false);
        } catch (Throwable t) {
            Logger.debug(TAG, "Error occured during track exception with callstack");
        }
    }

    /**
     * <li>track search behavior</li>
     * interface for track search behavior.
     *
     * @param keyword    - keyword searched
     * @param searchType - type of the search
     */
    public void trackSearch(String keyword, String searchType) {
        // Search, share, comment and favorite events each use a fixed internal id and put their
        // arguments under fixed keys; null arguments are stored as null values.
        Map<String, String> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("searchType", searchType);
        sendInternalEvent("da_search", 0, 0, 0, "", "", map, false);
    }

    /**
     * <li>track share action</li>
     * interface for track share action.
     *
     * @param content - content
     * @param from    - source
     * @param to      - where it goes
     */
    public void trackShare(String content, String from, String to) {
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("from", from);
        map.put("to", to);
        sendInternalEvent("da_share", 0, 0, 0, "", "", map, false);
    }

    /**
     * <li>get unique device id</li>
     *
     * @return unique device id
     */
    public String getDeviceId() {
        // Computed by DeviceInfo from the stored context on the caller's thread, not through the
        // handler.
        return DeviceInfo.getUdid(context);
    }

    /**
     * <li>track user-comment action</li>
     *
     * @param content user-comment content
     * @param from    where it's from
     */
    public void trackComment(String content, String from) {
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("from", from);
        sendInternalEvent("da_comment", 0, 0, 0, "", "", map, false);
    }

    /**
     * <li>track user favorite action</li>
     *
     * @param from where it's from
     */
    public void trackFavorite(String from) {
        Map<String, String> map = new HashMap<>();
        map.put("from", from);
        sendInternalEvent("da_favorite", 0, 0, 0, "", "", map, false);
    }

    /**
     * <li>upload log manually</li>
     * - interface for upload log manually.
     */
    public void upload() {
        // Only asks the handler thread to upload; it returns before any upload happens.
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_UPLOAD));
    }


    /**
     * <li> sign up method</li>
     *
     * @param userId - userId
     */
    public void signUp(String userId) {
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_REGISTER,
                userId));
    }

    /**
     * <li> login method</li>
     *
     * @param userId - userId
     */
    public void loginUser(String userId) {
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_LOGIN,
                userId));
    }

    /**
     * <li> logout method</li>
     */
    public void logoutUser() {
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_LOGOUT));
    }

    /**
     * <li> set location for subsequent data reporting</li>
     *
     * @param latitude  - latitude
     * @param longitude - longitude
     */
    public void setLocation(double latitude, double longitude) {
        // The two doubles are boxed into a Pair, latitude first, for the SessionHandler to unpack.
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_LOCATION,
                new Pair<>(latitude, longitude)));
    }

    /**
     * <li>track screen view</li>
     *
     * @param screen - screen
     */
    public void trackScreen(String screen) {
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_SCREEN,
                screen));
    }

    /**
     * <li> notify tracker that mission has started</li>
     *
     * @param missionId - mission ID
     */
    public void trackOnMissionBegan(String missionId) {
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_MISSION_BEGIN,
                missionId));
    }

    /**
     * <li> notify tracker that mission has been accomplished</li>
     *
     * @param missionId - mission ID
     */
    public void trackOnMissionAccomplished(String missionId) {
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_MISSION_END,
                missionId));
    }

    /**
     * <li> notify tracker that mission fails</li>
     *
     * @param missionId - mission ID
     * @param failedReason - failed reason
     */
    public void trackOnMissionFailed(String missionId, String failedReason) {
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_MISSION_FAIL,
                new Pair<>(missionId, failedReason)));
    }

    /**
     * <li> track event occur time</li>
     *
     * @param eventName - event name
     */
    public void trackTimer(String eventName) {
        // With no unit given, elapsed time is reported in milliseconds.
        trackTimer(eventName, TimeUnit.MILLISECONDS);
    }

    /**
     * <li> track event occur time</li>
     *
     * @param eventName - event name
     * @param timeUnit - timeunit
     */
    public void trackTimer(String eventName, TimeUnit timeUnit) {
        // A null name or unit is dropped here, so the handler thread never gets a Pair with a
        // missing part.
        if (eventName == null || timeUnit == null) return;

        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_TRACK_TIMER,
                new Pair<>(eventName, timeUnit)));
    }

    /**
     * <li> clear event timer</li>
     */
    public void clearTimedEvents() {
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_CLEAR_TIMERS));
    }

    /**
     * <li> get current track event timer</li>
     */
    public Map<String, EventTimer> currentTrackTimer() {
        // Reads the SessionHandler's timers directly on the caller's thread, so a trackTimer call
        // made just before may still be waiting in the queue and not yet show up.
        SessionHandler sessionHandler = (SessionHandler) handler;
        return sessionHandler.getEventTimers();
    }

    /**
     * <li> register super properties to be set for each track</li>
     *
     * @param stringMap - properties to be set
     */
    public void registerSuperProperties(Map<String, String> stringMap) {
        // sanitizeProperties rejects a null map and strips a null key from the caller's own map.
        // The same map object is then queued, so changes the caller makes afterward may be seen
        // when the handler thread reads it.
        if (!sanitizeProperties(stringMap)) return;
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_REGISTER_SUPER, stringMap));
    }

    /**
     * <li> register super properties to be set for each track</li>
     *
     * @param stringMap - properties to be set
     */
    public void registerSuperPropertiesOnce(Map<String, String> stringMap) {
        // The "once" variant posts a separate message code; how it differs from
        // registerSuperProperties is decided in SessionHandler.
        if (!sanitizeProperties(stringMap)) return;
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_REGISTER_SUPER_ONCE, stringMap));
    }

    /**
     * <li> unregister super properties to be set for each track</li>
     *
     * @param stringName - properties to be unregistered
     */
    public void unregisterSuperProperty(String stringName) {
        // A null name is dropped before it reaches the queue.
        if (stringName == null) return;
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_UNREGISTER_SUPER, stringName));
    }

    /**
     * <li> clear all super properties to be set for each track</li>
     */
    public void clearSuperProperties() {
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_CLEAR_SUPER));
    }

    /**
     * <li> get all super properties to be set for each track</li>
     */
    public Map<String, String> currentSuperProperties() {
        // Like currentTrackTimer, this is a synchronous read that can lag behind register or clear
        // messages still in the queue.
        SessionHandler sessionHandler = (SessionHandler) handler;
        return sessionHandler.getSuperProperties();
    }

    /**
     * <li> all supported people operations</li>
     */
    final public People getPeople() {
        return people;
    }

    public interface OnScreenShotGrantListener {
        void onGrant();
    }

    /**
     * Operations on the current user's profile. The setRealName, setAccount, setGender and
     * setBirthday setters return People so calls can be chained.
     */
    public interface People {
        /**
         * <li> set map properties</li>
         *
         * @param stringMap - properties to be set
         */
        void set(Map<String, String> stringMap);

        /**
         * <li> set key-value pair</li>
         *
         * @param key   - property key
         * @param value - property value
         */
        void set(String key, String value);

        /**
         * <li> set properties only once</li>
         *
         * @param stringMap - properties to be set
         */
        void setOnce(Map<String, String> stringMap);

        /**
         * <li> set properties only once</li>
         *
         * @param key   - property key
         * @param value - property value
         */
        void setOnce(String key, String value);

        /**
         * <li> unset properties</li>
         *
         * @param key - property key
         */
        void unset(String key);

        /**
         * <li> delete user</li>
         */
        void deleteUser();

        /**
         * <li> track app purchase </li>
         *
         * @param amount  - income
         */
        void trackCharge(double amount);

        /**
         * <li> track app purchase </li>
         *
         * @param amount     - income
         * @param properties - additional stringMap
         */
        void trackCharge(double amount, Map<String, String> properties);

        /**
         * <li> clear app purchase </li>
         */
        void clearCharges();

        /**
         * <li> set real name</li>
         *
         * @param name - name
         */
        People setRealName(String name);

        /**
         * <li> set account</li>
         *
         * @param account - account
         */
        People setAccount(String account);

        /**
         * <li> set gender</li>
         *
         * @param gender - gender
         */
        People setGender(int gender);

        /**
         * <li> set birthday</li>
         * birthday is sent in the format yyyy-MM-dd
         *
         * @param birthday - birthday
         */
        People setBirthday(Date birthday);

        /**
         * <li> set location</li>
         *
         * @param country - country
         * @param region  - region
         * @param city    - city
         */
        void setLocation(String country, String region, String city);

        /**
         * <li> set multiple user properties</li>
         * birthday is sent in the format yyyy-MM-dd
         *
         * @param account  - account
         * @param realName - real name
         * @param birthday - birthday
         * @param gender   - gender
         */
        void setPopulationAttributes(String account,
                                     String realName,
                                     Date birthday,
                                     int gender);
    }

    /**
     * A non-static inner class, so every method posts through the enclosing tracker's handler.
     */
    private class PeopleImpl implements People {
        final private static String TAG = "DA.PeopleImpl";

        @Override
        public void set(Map<String, String> stringMap) {
            // Map-based setters share the tracker's null checks: a null map sends nothing, and a
            // null key is removed in place first.
            if (!sanitizeProperties(stringMap)) return;
            handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_PROFILE_SET, stringMap));
        }

        @Override
        public void set(String key, String value) {
            // Key/value forms drop the call when either side is null, rather than sending a
            // half-filled Pair.
            if (key == null || value == null) return;
            handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_PROFILE_SET_KV,
                    new Pair<>(key, value)));
        }

        @Override
        public void setOnce(Map<String, String> stringMap) {
            if (!sanitizeProperties(stringMap)) return;
            handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_PROFILE_SET_ONCE, stringMap));
        }

        @Override
        public void setOnce(String key, String value) {
            if (key == null || value == null) return;
            handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_PROFILE_SET_ONCE_KV,
                    new Pair<>(key, value)));
        }

        @Override
        public void unset(String key) {
            if (key == null) return;
            handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_PROFILE_UNSET,
                    key));
        }

        @Override
        public void deleteUser() {
            handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_PROFILE_DELETE));
        }

        @Override
        public void trackCharge(double amount) {
            // An empty map is passed so the sanitize check in the two-argument form passes and the
            // charge is always sent.
            trackCharge(amount, new HashMap<String, String>());
        }

        @Override
        public void trackCharge(double amount, Map<String, String> properties) {
            if (!sanitizeProperties(properties)) return;
            // The amount is boxed as a Double and paired with the properties map.
            handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_PROFILE_CHARGE,
                    new Pair<>(amount, properties)));
        }

        @Override
        public void clearCharges() {
            handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_PROFILE_CHARGE_CLEAR));
        }

        @Override
        public People setRealName(String name) {
            // Named profile fields are sent as small JSONObjects with "$"-prefixed keys under
            // MESSAGE_PROFILE_COMMON. A JSONException is only logged, and this is returned either
            // way, so a chain continues even when nothing was sent.
            try {
                if (name != null) {
                    JSONObject object = new JSONObject();
                    object.put("$realName", name);
                    handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_PROFILE_COMMON, object));
                }
            } catch (JSONException e) {
                Logger.debug(TAG, "Exception happens when put a pair into JSONObject: "
                        + e.getLocalizedMessage());
            }

            return this;
        }

        @Override
        public People setAccount(String account) {
            try {
                if (account != null) {
                    JSONObject object = new JSONObject();
                    object.put("$account", account);
                    handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_PROFILE_COMMON, object));
                }
            } catch (JSONException e) {
                Logger.debug(TAG, "Exception happens when put a pair into JSONObject: "
                        + e.getLocalizedMessage());
            }

            return this;
        }

        @Override
        public People setGender(int gender) {
            try {
                JSONObject object = new JSONObject();
                object.put("$gender", gender);
                handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_PROFILE_COMMON, object));

            } catch (JSONException e) {
                Logger.debug(TAG, "Exception happens when put a pair into JSONObject: "
                        + e.getLocalizedMessage());
            }

            return this;
        }

        @Override
        public People setBirthday(Date birthday) {
            try {
                if (birthday != null) {
                    // The date is formatted with the pattern yyyy-MM-dd in the device's default
                    // time zone, so the calendar day depends on where the device is.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    JSONObject object = new JSONObject();
                    object.put("$birthday", sdf.format(birthday));
                    handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_PROFILE_COMMON, object));
                }
            } catch (JSONException e) {
                Logger.debug(TAG, "Exception happens when put a pair into JSONObject: "
                        + e.getLocalizedMessage());
            }

            return this;
        }

        @Override
        public void setLocation(String country, String region, String city) {
            try {
                // All three parts are needed; if any one is null, nothing is sent at all.
                if (!(country == null || region == null || city == null)) {

                    JSONObject param = new JSONObject();
                    param.put("$country", country);
                    param.put("$region", region);
                    param.put("$city", city);
                    handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_PROFILE_COMMON, param));
                }

            } catch (JSONException e) {
                Logger.debug(TAG, "Exception happens when put a pair into JSONObject: "
                        + e.getLocalizedMessage());
            }
        }

        @Override
        public void setPopulationAttributes(String account,
                                            String realName,
                                            Date birthday,
                                            int gender) {
            try {
                // Account, real name and birthday must all be non-null; gender, being an int, is
                // always included. All four go in one message.
                if (!(account == null || realName == null || birthday == null)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    JSONObject object = new JSONObject();
                    object.put("$account", account);
                    object.put("$realName", realName);
                    object.put("$birthday", sdf.format(birthday));
                    object.put("$gender", gender);
                    handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_PROFILE_COMMON, object));
                }

            } catch (JSONException e) {
                Logger.debug(TAG, "Exception happens when put a pair into JSONObject: "
                        + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns false only for a null map. It otherwise changes the caller's map by removing a null
     * key, if there is one, and returns true.
     */
    private boolean sanitizeProperties(Map<String, String> stringMap) {
        if (stringMap == null) {
            return false;
        }
        if (stringMap.containsKey(null)) {
            stringMap.remove(null);
        }
        return true;
    }

    /**
     * <li> track cross platform behavior</li>
     *
     * @param flush - the flag to display whether to be flushed.
     */
    public DATracker enablePluginTrack(boolean flush) {
        // Stores the flush flag in the global DAConfig, not on this instance, and returns this for
        // chaining.
        DAConfig.getInstance().setFlushOnExit(flush);
        return this;
    }

    /**
     * filter the specified activities while auto tracking.
     *
     * @param activities - activities to be filtered
     */
    public void filterAutoTrackActivities(HashSet<String> activities) {
        // Names add to any filtered before, because the set is never cleared; null names are
        // skipped.
        if (activities == null) return;

        Iterator iterator = activities.iterator();

        while (iterator.hasNext()) {
            String activity = (String) iterator.next();
            if (activity != null) {
                this.disabledActivities.add(activity);
            }
        }
    }

    /**
     * <li> get disabled activity</li>
     *
     * @return set of activity names
     */
    public HashSet<String> getDisabledActivity() {
        // Returns the live set, so changes made by the caller change which activities are
        // filtered.
        return disabledActivities;
    }

    private boolean isOnMainThread() {
        // Compares thread ids to tell whether the caller runs on the main looper's thread.
        return Looper.getMainLooper().getThread().getId() ==
                Thread.currentThread().getId();
    }

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public void showUpWebView(WebView webView, boolean isX5Core) {
        showUpWebView(webView, isX5Core, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public void showUpWebView(WebView webView, boolean isX5Core, JSONObject customProperties) {
        // Below API 17 the JavaScript bridge is only added when isX5Core is true; otherwise the
        // call just logs and returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && !isX5Core) {
            Logger.info(TAG, "For applications targeted to API level " +
                    "JELLY_BEAN or below, this feature NOT SUPPORTED");
        } else if (webView != null) {
            // JavaScript must be on for the page to call the bridge, which is registered under the
            // fixed name from getInterfaceName.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new AppWebViewInterface(context,
                    customProperties), getInterfaceName());
        }
    }

    public AppWebViewInterface getJavascriptInterface(JSONObject customProperties) {
        // Each call builds a new bridge object, for callers who register it themselves under
        // getInterfaceName.
        return new AppWebViewInterface(context, customProperties);
    }

    public String getInterfaceName() {
        return "HubbleData_APP_JS_Bridge";
    }

    public String getUserId() {
        // Returns null when no handler exists; otherwise it reads the SessionHandler's user id
        // synchronously, so a login still queued may not be shown yet.
        if (handler == null) return null;

        SessionHandler sessionHandler = (SessionHandler) handler;
        return sessionHandler.getUserId();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Context getContext() {
        return context;
    }

    public void trackOrder(@NonNull double totalValue, @NonNull String currency, Map<String, String> extras) {
        // A null map is replaced by a new one. A given map is changed in place, and its
        // $totalValue and $currency keys overwrite any the caller set.
        if (extras == null) {
            extras = new HashMap<>();
        }
        // String.valueOf on a double always keeps a decimal part, so 100 becomes "100.0" and 12.5
        // becomes "12.5".
        extras.put("$totalValue", String.valueOf(totalValue));
        extras.put("$currency", currency);
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_ORDER_PAY, extras));
    }

    /**
     * Tracks how long a timed event has run, as time since startTime plus any duration already
     * counted in eventAccumulatedDuration.
     */
    public static class EventTimer {
        private final TimeUnit timeUnit;
        private long occurTime;
        private long startTime;
        private long eventAccumulatedDuration;

        @Override
        public String toString() {
            return "\"EventTimer\":{" +
                    "\"timeUnit\":" + timeUnit +
                    ", \"occurTime\":" + occurTime +
                    ", \"startTime\":" + startTime +
                    ", \"eventAccumulatedDuration\":" + eventAccumulatedDuration +
                    '}';
        }

        EventTimer(TimeUnit unit) {
            // Both timestamps start at construction; occurTime has no setter, while startTime can
            // later be moved through setStartTime.
            this.occurTime = System.currentTimeMillis();
            this.startTime = System.currentTimeMillis();
            this.timeUnit = unit;
            this.eventAccumulatedDuration = 0L;
        }

        long getElapsedTime() {
            // The sum is in milliseconds and is converted to the chosen unit by truncation; with
            // 2,500 ms since startTime plus 500 accumulated, SECONDS gives 3, while 2,999 ms would
            // give 2. A negative result, which can happen if the clock moves back, is clamped to
            // 0.
            long t = timeUnit.convert(System.currentTimeMillis() - startTime + eventAccumulatedDuration,
                    TimeUnit.MILLISECONDS);
            return t >= 0 ? t : 0;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getOccurTime() {
            return occurTime;
        }

        public long getEventAccumulatedDuration() {
            return eventAccumulatedDuration;
        }

        /**
         * The setters let the owner move the start or replace the counted duration; getElapsedTime
         * always uses their current values.
         */
        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEventAccumulatedDuration(long eventAccumulatedDuration) {
            this.eventAccumulatedDuration = eventAccumulatedDuration;
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void appForeground() {
        // Foreground and background changes are only queued, and they go through the same ordered
        // queue as every other call.
        handler.sendMessage(handler.obtainMessage(SessionHandler.MESSAGE_ENTER_FOREGROUND));
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void appBackground() {
        handler.sendMessage(handler.obtainMessage(APP_BACKGROUND_MSG));
    }

    /**
     * Reports crashes as "da_crash" internal events, then passes the exception on to the default
     * handler that was in place when this one was made. It queues nothing when no tracker has
     * been enabled.
     */
    public static class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Read when this handler object is built, so it holds whichever default handler was
         * installed at that moment.
         */
        private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                // Crash events carry the thread id and name instead of the "reason" key that
                // trackException sends.
                Map<String, String> exMap = new HashMap<>();
                exMap.put("name", e.toString());
                exMap.put("threadId", String.valueOf(t.getId()));
                exMap.put("threadName", t.getName());

                StringWriter out = new StringWriter();
                PrintWriter writer = new PrintWriter(out, true);
                e.printStackTrace(writer);
                writer.flush();
                out.flush();

                exMap.put("callstack", out.toString());
                DATracker tracker = DATracker.getInstance();
                if (tracker != null) {
                    // This only queues the crash event and then moves on; whether it is handled
                    // before the process ends depends on the background thread getting to it.
                    tracker.sendInternalEvent("da_crash", 0, 0, 0, "", "", exMap, false);
                }
            } catch (Throwable t2) {
                // Catching Throwable means a failure while reporting cannot stop the chain to the
                // previous handler below.
                Logger.debug(TAG, "Error occured during track uncaught exception");
            }
            // Without an earlier default handler the exception goes no further once it has been
            // reported.
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        }
    }
}
