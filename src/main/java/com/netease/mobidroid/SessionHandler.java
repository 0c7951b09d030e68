/*
 * Runs an analytics session engine on one Handler looper: callers post Message codes, and
 * handleMessage turns each into session open or close records, tracked events, profile updates,
 * super-property changes or uploads. Events are built as JSON strings, merged with the shared
 * super-property map, timers and the last known location, and stored through AnalyticsDatabase.
 * Uploading prepares a batch inside a database transaction and hands the JSON to a separate upload
 * thread; the uploading flag blocks overlapping uploads until a clear or reset message comes back.
 * initialize must run first so that the user id and super properties are restored from storage
 * before events use them.
 */
package com.netease.mobidroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.mobidroid.experiment.ConfigAsync;
import com.netease.mobidroid.experiment.ExperimentAsync;
import com.netease.mobidroid.multiprocess.ProcessChecker;
import com.netease.mobidroid.util.Logger;
import com.netease.mobidroid.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because every message runs on one looper, most fields are touched serially; only eventTimers and
 * superProperties are locked, since public methods also reach them directly.
 */
public class SessionHandler extends Handler {

    public static final String TAG = "DA.SessionHandler";

    /**
     * Values for Message.what, each matched by exactly one case in handleMessage; a value with no
     * case only reaches the logging default branch.
     */
    public static final int MESSAGE_INIT = 0;
    public static final int MESSAGE_ACTIVATE = 1;
    public static final int MESSAGE_STOP_SESSION = 2;
    public static final int MESSAGE_UPLOAD = 3;
    public static final int MESSAGE_TRACK_EVENT = 4;
    public static final int MESSAGE_OPEN_SESSION = 5;
    public static final int MESSAGE_CLEAR_UPLOADED = 6;
    public static final int MESSAGE_RESET_UPLOAD = 7;
    public static final int MESSAGE_ON_OPEN = 8;
    public static final int MESSAGE_MARK_ACTIVATED = 9;
    public static final int MESSAGE_LOGIN = 10;
    public static final int MESSAGE_LOGOUT = 11;
    public static final int MESSAGE_MISSION_BEGIN = 12;
    public static final int MESSAGE_MISSION_END = 13;
    public static final int MESSAGE_MISSION_FAIL = 14;
    public static final int MESSAGE_SET_AUTO_UPLOAD = 15;
    public static final int MESSAGE_SET_SEND_ON_WIFI = 16;
    public static final int MESSAGE_LOCATION = 17;
    public static final int MESSAGE_SCREEN = 18;
    public static final int MESSAGE_TRACK_TIMER = 19;
    public static final int MESSAGE_ENTER_FOREGROUND = 20;
    public static final int MESSAGE_ENTER_BACKGROUND = 21;
    public static final int MESSAGE_CLEAR_TIMERS = 22;
    public static final int MESSAGE_REGISTER_SUPER = 23;
    public static final int MESSAGE_REGISTER_SUPER_ONCE = 24;
    public static final int MESSAGE_UNREGISTER_SUPER = 25;
    public static final int MESSAGE_CLEAR_SUPER = 26;
    public static final int MESSAGE_PROFILE_SET = 28;
    public static final int MESSAGE_PROFILE_SET_KV = 29;
    public static final int MESSAGE_PROFILE_SET_ONCE = 30;
    public static final int MESSAGE_PROFILE_SET_ONCE_KV = 31;
    public static final int MESSAGE_PROFILE_UNSET = 32;
    public static final int MESSAGE_PROFILE_DELETE = 33;
    public static final int MESSAGE_PROFILE_CHARGE = 34;
    public static final int MESSAGE_PROFILE_CHARGE_CLEAR = 35;
    public static final int MESSAGE_PROFILE_COMMON = 36;
    public static final int MESSAGE_MARK_APP_ACTIVATED = 37;
    public static final int MESSAGE_H5_EVENT = 38;
    public static final int MESSAGE_SET_CUSTOM_ID = 39;
    public static final int MESSAGE_UPLOAD_INTERVAL = 40;
    public static final int MESSAGE_ORDER_PAY = 41;
    public static final int MESSAGE_REGISTER = 42;

    /**
     * Static, so every SessionHandler instance builds its UploadHandler on the same thread's
     * looper, and network work from all instances is serialized there.
     */
    private static final HandlerThread handlerThread = DATracker.makeHandlerThread(UploadHandler.class.getSimpleName());
    /**
     * Receives prepared payloads through obtainMessage codes; sendMessage returning false is
     * treated as a failed launch by the callers.
     */
    private Handler uploadHandler;

    private DAClient client;
    private DiskBasedCache abTestStore;
    private Context context;

    /**
     * Starts as "" and is replaced by login, logout or a stored id in initialize; it is stamped
     * into every event and profile record.
     */
    private String userId;
    private String appKey;
    private String appVersion;
    private String appChannel;
    /**
     * Set only through MESSAGE_SET_CUSTOM_ID and passed into the upload head metrics and the
     * activation payload; it stays null until set.
     */
    private String customId;

    /**
     * Shared by every event built while the session lasts; it is replaced by openSession or by the
     * uuid in a restore map.
     */
    private String sessionUuid;
    /**
     * Seconds since the epoch, because both open and close divide currentTimeMillis by 1000.
     */
    private long sessionStartTime;
    /**
     * Zero until the first close, so the first resume always finds a gap far over 60 seconds and
     * opens a new session.
     */
    private long sessionStopTime;
    /**
     * Holds the previous screen so each screen event can report where the user came from.
     */
    private String lastScreenName;

    private boolean sessionOpened;
    /**
     * While true, upload refuses to start another batch and counts the request in uploadFailTimes
     * instead.
     */
    private boolean uploading;
    /**
     * Counts upload requests rejected while a batch was in flight; checkUploadFailures collapses
     * them into one retry.
     */
    private int uploadFailTimes;

    // whether to upload automatically when the app goes to background or a session is opened
    boolean autoUpload;
    // whether to upload data only when Wifi available
    boolean sendOnWifi;

    /**
     * Written by the listener and by startLocation, and read by event builders as a fallback
     * position when a caller gives none.
     */
    private Location lastLocation = null;
    private LocationManager locationManager = null;
    /**
     * Keeps only non-null fixes, so a null callback never erases the last good position; the other
     * callbacks only log.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                lastLocation = location;
            }
            Logger.debug(LocationListener.class.getSimpleName(), "onLocationChanged is called");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.debug(LocationListener.class.getSimpleName(), "onStatusChanged is called. "
                    + "provider: " + provider + ", status: " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.debug(LocationListener.class.getSimpleName(), "onProviderEnabled is called: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.debug(LocationListener.class.getSimpleName(), "onProviderDisabled is called: " + provider);
        }
    };

    /**
     * Keyed by event id; an entry is consumed by the next event tracked with that id.
     */
    private final Map<String, DATracker.EventTimer> eventTimers;
    /**
     * Merged into every "e" type event and H5 "e" event; every change is also written back to the
     * database as JSON.
     */
    private final Map<String, String> superProperties;

    /**
     * Only stores arguments and builds the upload handler; nothing is loaded from the database
     * here, which is why MESSAGE_INIT has to be handled first.
     */
    public SessionHandler(Context context, String appKey, String appVersion, String appChannel, Looper looper, boolean autoUpload, boolean sendOnWifi, DAClient client, DiskBasedCache abTestStore) {
        super(looper);
        this.context = context;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.appChannel = appChannel;
        this.autoUpload = autoUpload;
        this.sendOnWifi = sendOnWifi;
        this.userId = "";
        this.lastScreenName = "";
        this.sessionOpened = false;
        this.uploading = false;
        this.client = client;
        this.abTestStore = abTestStore;
        this.uploadHandler = new UploadHandler(this, handlerThread.getLooper(), client);
        // Created before any message can run, so the synchronized blocks always lock a non-null
        // map.
        eventTimers = new HashMap<>();
        superProperties = new HashMap<>();
    }

    /**
     * Defaults to uploading automatically and on any network type.
     */
    public SessionHandler(Context context, String appKey, String appVersion, String appChannel, Looper looper, DAClient client, DiskBasedCache abTestStore) {
        this(context, appKey, appVersion, appChannel, looper, true, false, client, abTestStore);
    }

    @Override
    public void handleMessage(Message msg) {
        // In a secondary process sendToMainProcess returns true and the message is forwarded
        // instead of being handled here, so storage writes happen only in the main process.
        super.handleMessage(msg);

        if (ProcessChecker.getInstance().sendToMainProcess(context, msg)) {
            Logger.error("MultiProcess", "Handle msg in sub process type: " + msg.what);
            return;
        }
        Logger.error("MultiProcess", "Handle msg in main process. type: " + msg.what);

        try {
            // Each case casts msg.obj to the type its sender must supply; a wrong or missing
            // object throws and lands in the catch below.
            switch (msg.what) {

            case SessionHandler.MESSAGE_INIT:
                this.initialize();
                break;

            case SessionHandler.MESSAGE_ACTIVATE:
                break;

            case SessionHandler.MESSAGE_ON_OPEN:
                // Activation is sent at most until the database reports it done; see activateOnce.
                this.activateOnce();
                break;

            case SessionHandler.MESSAGE_TRACK_EVENT:
                EventMessage eventMessage = (EventMessage) msg.obj;
                // Passes the event's own type, so caller events can be "e" and pick up super
                // properties.
                this.trackEventWithId(eventMessage.getType(), eventMessage.getEventId(), eventMessage.getAcc(),
                        eventMessage.getLatitude(), eventMessage.getLongitude(), eventMessage.getLabel(),
                        eventMessage.getTag(), eventMessage.getAttributes(), eventMessage.isDebug());
                break;

            case SessionHandler.MESSAGE_OPEN_SESSION:
                // resume() and close() send no map: the handler opens and closes a session itself
                if (msg.obj == null) { this.resumeSession(); break; }
                // A map carries a start time, uuid and start type prepared by the sender, and the
                // session start is rebuilt from those values.
                this.restoreSession(((Map) msg.obj));
                break;

            case SessionHandler.MESSAGE_STOP_SESSION:
                // With a map the close record is written directly; without one the deprecated
                // in-memory session is closed and queued.
                if (msg.obj == null) { this.closeSession(); break; }
                this.stopSession((Map) msg.obj);
                break;

            case SessionHandler.MESSAGE_UPLOAD:
                this.upload();
                break;

            case SessionHandler.MESSAGE_CLEAR_UPLOADED:
                // The upload thread reports success by this message; all stored events are
                // deleted, the flag is released, and any requests that arrived during the upload
                // trigger one more upload.
                AnalyticsDatabase.getInstance(context).clearAllEvents();
                Logger.debug(TAG, "Uploaded data is deleted from db");
                this.setUploading(false);
                checkUploadFailures();
                break;

            case SessionHandler.MESSAGE_RESET_UPLOAD:
                // Failure path from the upload thread: the flag is released but the events stay
                // stored for the next attempt.
                this.setUploading(false);
                checkUploadFailures();
                break;

            case SessionHandler.MESSAGE_MARK_ACTIVATED:
                AnalyticsDatabase.getInstance(context).setActivated();
                Logger.debug(TAG, "Mark app as activated");
                break;
            case SessionHandler.MESSAGE_MARK_APP_ACTIVATED:
                AnalyticsDatabase.getInstance(context).setAppActivated();
                Logger.debug(TAG, "Mark app as app_activated");
                break;
            case SessionHandler.MESSAGE_TRACK_TIMER:
                Pair timer = (Pair) msg.obj;
                // The pair holds the event id and the time unit for a new timer.
                this.trackTimer((String) timer.first, (TimeUnit) timer.second);
                break;

            case SessionHandler.MESSAGE_ENTER_BACKGROUND:
                this.appEnterBackground();
                break;

            case SessionHandler.MESSAGE_ENTER_FOREGROUND:
                this.appBecomeActive();
                break;

            case SessionHandler.MESSAGE_CLEAR_TIMERS:
                this.clearTimers();
                break;

            case SessionHandler.MESSAGE_LOGIN:
                String userId = (String) msg.obj;
                // Logged after login so the message reflects the id that was passed in, which
                // login may normalize to "".
                login(userId);
                Logger.debug(TAG, "Login as " + userId);
                break;

            case SessionHandler.MESSAGE_LOGOUT:
                this.logout();
                Logger.debug(TAG, "Login out");
                break;

            case SessionHandler.MESSAGE_MISSION_BEGIN:
                String missionBeginId = (String) msg.obj;
                this.missionBegin(missionBeginId);
                Logger.info(TAG, "Mission " + missionBeginId + " began");
                break;

            case SessionHandler.MESSAGE_MISSION_END:
                String missionEndId = (String) msg.obj;
                this.missionAccomplished(missionEndId);
                Logger.info(TAG, "Mission " + missionEndId + " accomplished");
                break;

            case SessionHandler.MESSAGE_MISSION_FAIL:
                // The pair holds the mission id first and the failure reason second.
                Pair<String, String> fail = (Pair<String, String>) msg.obj;
                String missionFailId = fail.first;
                this.missionFailed(missionFailId, fail.second);
                Logger.info(TAG, "Mission " + missionFailId + " failed");
                break;

            case SessionHandler.MESSAGE_SET_AUTO_UPLOAD:
                Boolean autoUploadOn = (Boolean) msg.obj;
                this.setAutoUpload(autoUploadOn);
                Logger.debug(TAG, "Set auto upload on as " + autoUploadOn);
                break;

            case SessionHandler.MESSAGE_SET_SEND_ON_WIFI:
                Boolean sendOnWifiOn = (Boolean) msg.obj;
                this.setSendOnWifi(sendOnWifiOn);
                Logger.debug(TAG, "Set send on wifi on as " + sendOnWifiOn);
                break;

            case SessionHandler.MESSAGE_ORDER_PAY:
                // The map becomes the order event's attributes unchanged.
                Map<String, String> pVars = (Map) msg.obj;
                this.trackOrderPay(pVars);
                break;

            case SessionHandler.MESSAGE_REGISTER:
                String userIdRegister = (String) msg.obj;
                this.trackRegister(userIdRegister);
                break;

            case SessionHandler.MESSAGE_LOCATION:
                // Latitude first, longitude second; passing 0 and 0 makes trackEventWithId fall
                // back to the last listener fix.
                Pair<Double, Double> location = (Pair<Double, Double>) msg.obj;
                this.trackEventWithId("ie", "da_location", 0,
                        location.first, location.second, "", "",
                        null, false);
                break;

            case SessionHandler.MESSAGE_SCREEN:
                // Example: screens "A" then "B" produce events with screenName A and
                // lastScreenName "", then screenName B and lastScreenName A.
                String screenName = (String) msg.obj;
                Map<String, String> attributes = new HashMap<>();
                attributes.put("screenName", screenName);
                attributes.put("lastScreenName", lastScreenName);
                // Updated before the event is built, but the attributes already hold the previous
                // value, so the order is safe.
                this.lastScreenName = screenName;
                this.trackEventWithId("ie", "da_screen", 0, 0.0, 0.0, "", "",
                        attributes, false);
                break;

            case SessionHandler.MESSAGE_REGISTER_SUPER:
                this.registerSuperProperties((Map) msg.obj);
                break;

            case SessionHandler.MESSAGE_REGISTER_SUPER_ONCE:
                this.registerSuperPropertiesOnce((Map) msg.obj);
                break;

            case SessionHandler.MESSAGE_UNREGISTER_SUPER:
                this.unregisterSuperProperty((String) msg.obj);
                break;

            case SessionHandler.MESSAGE_CLEAR_SUPER:
                this.clearSuperProperties();
                break;

            case SessionHandler.MESSAGE_PROFILE_SET:
                // The map's entries become the profile JSON, tagged with the profile type.
                this.sendProfileWithType((Map<String, String>) msg.obj,
                        "profile_set");
                break;
            case SessionHandler.MESSAGE_PROFILE_SET_KV:
                Pair<String, String> setProperty = (Pair<String, String>) msg.obj;
                this.sendProfileProperty(setProperty.first,
                        setProperty.second,
                        "profile_set");
                break;
            case SessionHandler.MESSAGE_PROFILE_SET_ONCE:
                this.sendProfileWithType((Map<String, String>) msg.obj,
                        "profile_set_once");
                break;
            case SessionHandler.MESSAGE_PROFILE_SET_ONCE_KV:
                Pair<String, String> setOnceProperty = (Pair<String, String>) msg.obj;
                this.sendProfileProperty(setOnceProperty.first,
                        setOnceProperty.second,
                        "profile_set_once");
                break;
            case SessionHandler.MESSAGE_PROFILE_UNSET:
                // The property name is sent with an empty value under the unset type.
                unsetProfile((String) msg.obj);
                break;
            case SessionHandler.MESSAGE_PROFILE_DELETE:
                deleteProfile();
                break;
            case SessionHandler.MESSAGE_PROFILE_CHARGE:
                // The pair holds the charge amount first and extra properties second.
                Pair<Double, Map<String, String>> profileCharge = (Pair<Double, Map<String, String>>) msg.obj;
                profileCharge(profileCharge.first, profileCharge.second);
                break;
            case SessionHandler.MESSAGE_PROFILE_CHARGE_CLEAR:
                clearProfileCharges();
                break;
            case SessionHandler.MESSAGE_PROFILE_COMMON:
                JSONObject object = (JSONObject) msg.obj;
                profileCommon(object);
                break;

            case SessionHandler.MESSAGE_H5_EVENT:
                String h5Data = (String) msg.obj;
                trackH5Event(h5Data);
                break;

            case SessionHandler.MESSAGE_SET_CUSTOM_ID:
                String customId = (String) msg.obj;
                setCustomId(customId);
                break;

            case SessionHandler.MESSAGE_UPLOAD_INTERVAL:
                // Each handled interval message uploads and reposts itself, forming the periodic
                // loop.
                scheduleUpload();
                break;

            default:
                Logger.debug(SessionHandler.class.getName(),
                        String.format("Can't handle this message：%d", msg.what));
                break;
            }
        } catch (Throwable e) {
            Logger.debug(TAG, "Exception occurs, name: " + e.toString() + " reason: " + e.getLocalizedMessage());
            this.setUploading(false);
        }
    }

    /**
     * Loads persisted state into memory; events handled before this ran would carry an empty user
     * id and no super properties.
     */
    void initialize() {
        if (!ProcessChecker.getInstance().isMainProcess(context)) {
            return;
        }
        Logger.debug(TAG, "Initializing ...");
        AnalyticsDatabase db = AnalyticsDatabase.getInstance(context);
        // The app key is stored before sendActivation builds its payload.
        db.setAppKey(appKey);
        sendActivation();

        String userId = AnalyticsDatabase.getInstance(context).getUserId();
        // A stored literal "null" string is treated the same as no stored id, leaving userId as
        // "".
        if (userId != null && !"null".equals(userId)) {
            this.userId = userId;
            Logger.debug(TAG, "read userId from db: " + userId);
        }
        // restore super properties
        JsonBuilder.parseJsonIntoStrings(db.getSuperProperties(), superProperties);
        Logger.debug(TAG, "read SuperProperties from db: " + JsonBuilder.mapToJson(superProperties));
        // Loads the A/B test cache after the user id is known.
        abTestStore.loadCache();
    }

    /**
     * Starts a new in-memory session and writes its start event; it is skipped when a session is
     * already open or the stored data is too large.
     */
    void openSession() {
        Logger.debug(TAG, "Begin to open session");
        if (isSessionOpened()) {
            Logger.debug(TAG, "Session is already opened, abort");
            return;
        }

        AnalyticsDatabase db = AnalyticsDatabase.getInstance(context);
        long dataBaseSize = db.getDatabaseSize();
        // Opening is refused when getDatabaseSize reports more than 5000000, so no further session
        // starts are written until uploads shrink the store.
        if (dataBaseSize > 5000000L) {
            Logger.debug(TAG, "Database is over size, abort open");
            return;
        }

        // a queued close event is written to db before the new session starts
        String lastCloseEvent = db.getLastCloseEventJson();
        if (lastCloseEvent != null) {
            if (!db.saveEvent(lastCloseEvent)) {
                Logger.debug(TAG, "Failed to save the queued close session event to db, restore it to queue");
                db.setLastCloseEventJson(lastCloseEvent);
            }
            Logger.debug(TAG, "Queued close session event is saved to db");
        }

        // The session counter, the last start time and the start event are written inside one
        // transaction, which is committed only when the start event saved.
        db.beginTransaction();
        try {
            long lastSessionStartTime = db.getLastSessionStart();
            // Seconds, matching the stored last start time used in the duration below.
            sessionStartTime = System.currentTimeMillis() / 1000;
            db.setLastSessionStart(sessionStartTime);

            long sessionNum = db.nextSessionNum();

            sessionUuid = UUID.randomUUID().toString().toUpperCase();

            long sessionDuration = 0;
            // not first session
            if (lastSessionStartTime > 0) {
                // Example: previous start 1000 and this start 1600 give a duration of 600; the
                // very first session has no stored start and reports 0.
                sessionDuration = sessionStartTime - lastSessionStartTime;
            }

            String sessionStartEvent = JsonBuilder.buildSessionStartJsonNoAttrs(
                    sessionUuid, userId, sessionStartTime, sessionNum, sessionDuration, 0.0, 0.0);
            Logger.debug(TAG, "Open session event is generated as: \n" + sessionStartEvent);

            if (db.saveEvent(sessionStartEvent)) {
                db.setTransactionSuccessful();
            }

            // The session counts as open even if the start event could not be saved, so later
            // events still use this uuid.
            setSessionOpened(true);
            Logger.debug(TAG, "Finish openning session");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reopens a session that closed recently instead of starting a new one.
     */
    @Deprecated
    void resumeSession() {
        Logger.debug(TAG, "Begin to resume session");
        if (isSessionOpened()) {
            Logger.debug(TAG, "Session is already opened, abort");
            return;
        }

        long now = System.currentTimeMillis() / 1000;
        // Example: closed at 1000 and resumed at 1050, the gap of 50 is within 60, so the same
        // uuid continues and its queued close record is discarded; resumed at 1061, a new session
        // opens.
        if (now - sessionStopTime <= 60) {
            setSessionOpened(true);
            AnalyticsDatabase db = AnalyticsDatabase.getInstance(context);
            db.setLastCloseEventJson(null);
            Logger.debug(TAG, "Resume decides to reopen the session, queued closed session event is removed.");
        } else {
            Logger.debug(TAG, "Resume decides to open a new session");
            this.openSession();
            // Only a brand-new session triggers an automatic upload.
            if (this.autoUpload) {
                this.upload();
            }
        }
    }

    /**
     * Writes a start event from values the sender measured, keeping its uuid and start time
     * instead of the current clock; it does not change sessionOpened.
     */
    private void restoreSession(Map map) {
        AnalyticsDatabase db = AnalyticsDatabase.getInstance(context);
        db.beginTransaction();
        try {
            long lastSessionStartTime = db.getLastSessionStart();
            // The map must hold a Long under this key; a missing entry throws on unboxing and is
            // caught in handleMessage.
            long startTime = (Long) map.get("session_start_time");
            db.setLastSessionStart(startTime);

            long sessionNum = db.nextSessionNum();

            String uuid = (String) map.get("session_uuid");
            sessionUuid = uuid;

            long sessionDuration = 0;
            // not first session
            if (lastSessionStartTime > 0) {
                sessionDuration = startTime - lastSessionStartTime;
            }

            // The start type is the only attribute added to this start event.
            String sessionStartType = (String) map.get("session_start_type");
            Map<String, String> attrs = new HashMap<String, String>();
            attrs.put("session_start_type", sessionStartType);

            String sessionStartEvent = JsonBuilder.buildSessionStartJson(
                    uuid, userId, startTime, sessionNum, sessionDuration, 0.0, 0.0, attrs);
            Logger.debug(TAG, "Open session event is generated as: \n" + sessionStartEvent);

            if (db.saveEvent(sessionStartEvent)) {
                db.setTransactionSuccessful();
            }

            Logger.debug(TAG, "Finish openning session");
        } finally {
            db.endTransaction();
        }
        // Runs after the transaction closes, so the fresh start event is already committed when
        // the batch is prepared.
        if (this.autoUpload) {
            this.upload();
        }
    }

    /**
     * Writes the close event immediately from the map's times and uuid, without the queuing that
     * closeSession uses.
     */
    private void stopSession(Map map) {
        Logger.debug(TAG, "Begin to stop session");
        long stopTime = (Long) map.get("session_stop_time");
        long startTime = (Long) map.get("session_start_time");
        String uuid = (String) map.get("session_uuid");

        String sessionCloseEvent = JsonBuilder.buildSessionCloseJson(
                uuid, startTime, stopTime, userId, 0.0, 0.0);
        Logger.debug(TAG, "Close session event is generated as:\n" + sessionCloseEvent);
        AnalyticsDatabase.getInstance(context).saveEvent(sessionCloseEvent);
    }

    /**
     * Builds the close record but only queues it, so a resume within 60 seconds can drop it and
     * keep the session going.
     */
    @Deprecated
    void closeSession() {
        Logger.debug(TAG, "Begin to close session");
        if (!isSessionOpened()) {
            Logger.debug(TAG, "Session is not opened, abort");
            return;
        }

        sessionStopTime = System.currentTimeMillis() / 1000;

        String sessionCloseEvent = JsonBuilder.buildSessionCloseJson(
                sessionUuid, sessionStartTime, sessionStopTime, userId, 0.0, 0.0);
        Logger.debug(TAG, "Close session event is generated as:\n" + sessionCloseEvent);

        // The queued record is written to the event table later by openSession.
        if (AnalyticsDatabase.getInstance(context).setLastCloseEventJson(sessionCloseEvent)) {
            Logger.debug(TAG, "Close session is queued to db");
            Logger.debug(TAG, "Finish closing session");
        } else {
            Logger.debug(TAG, "Failed to close session");
        }
        // Marked closed even when queuing failed, so the next resume does not skip as if the
        // session were still open.
        setSessionOpened(false);
    }

    /**
     * Shorthand for caller events of type "e", which receive super properties.
     */
    void trackEvent(String eventId, int acc, double lat, double lng, String label, String tag, Map<String, String> attributes, boolean isDebug) {
        trackEventWithId("e", eventId, acc, lat, lng, label, tag, attributes, isDebug);
    }

    /**
     * Builds one event JSON from the arguments plus any pending timer, super properties and last
     * location, then stores it.
     */
    void trackEventWithId(String type, String eventId, int acc, double lat, double lng, String label, String tag, Map<String, String> attributes, boolean isDebug) {
        DATracker.EventTimer timer = null;
        if (eventId != null) {
            // Any timer for this id is removed even when a duration is passed in, so each timer
            // serves one event at most.
            synchronized (eventTimers) {
                timer = eventTimers.get(eventId);
                eventTimers.remove(eventId);
            }
        }
        long occurTime = System.currentTimeMillis();
        // A caller's non-zero acc wins; with acc 0 the timer's elapsed time and its occur time are
        // used instead of now.
        if (acc == 0 && timer != null) {
            acc = (int) timer.getElapsedTime();
            occurTime = timer.getOccurTime();
        }
        Map<String, String> allAttributes = new HashMap<String, String>();

        // The event's own attributes are copied first, then super properties for type "e" only;
        // internal "ie" events never carry them.
        JsonBuilder.copyStringMap(attributes, allAttributes, true);
        if (type.equals("e")) {
            synchronized (superProperties) {
                JsonBuilder.copyStringMap(superProperties, allAttributes, false);
            }
        }
        // fetch last location info when lat = lng = 0
        if (lat == 0d && lng == 0d && lastLocation != null) {
            lat = lastLocation.getLatitude();
            lng = lastLocation.getLongitude();
        }

        String eventJsonObject = JsonBuilder.buildEventJson(
                type, eventId, sessionUuid, occurTime, acc, userId, lat, lng, label, tag, allAttributes);

        saveEvent(eventJsonObject);
    }

    /**
     * Enriches a JSON event posted from web content with session, user, location and device
     * fields, then stores it like any other event.
     */
    private void trackH5Event(String h5Data) throws JSONException {
        JSONObject h5Object = new JSONObject(h5Data);
        if (h5Object == null) {
            Logger.error(TAG, "h5 event is not an invalid json.");
            return;
        }

        String dataType = h5Object.optString("dataType");

        // The page supplies milliseconds; dividing by 1000 gives seconds, for example
        // 1700000000123 becomes 1700000000.
        long occurTime = (h5Object.optLong("time")) / 1000;
        // Only "e" type web events get super properties merged into their attributes.
        if ("e".equals(dataType)) {
            String attrs = h5Object.optString("attributes");
            Map<String, Object> attributes = new HashMap<>();
            JsonBuilder.parseJsonIntoObjects(attrs, attributes);

            synchronized (superProperties) {
                JsonBuilder.copyObjectMap(superProperties, attributes, false);
            }
            h5Object.put("attributes", new JSONObject(attributes));
        }

        // Unlike native events, the last fix is applied whenever one exists, replacing any
        // coordinates the page sent.
        if (lastLocation != null) {
            double lat = lastLocation.getLatitude();
            double lng = lastLocation.getLongitude();
            h5Object.put("latitude", lat);
            h5Object.put("longitude", lng);
        }
        h5Object.put("userId", userId);
        h5Object.put("occurTime", occurTime);
        h5Object.put("sessionUuid", sessionUuid);
        h5Object.put("persistedTime", AnalyticsDatabase.getInstance(context).getPersistedTime());
        h5Object.put("appKey", appKey);
        h5Object.put("sdkType", DeviceInfo.getPlatform());
        h5Object.put("sdkVersion", DeviceInfo.getSdkVersion());
        h5Object.put("deviceUdid", DeviceInfo.getUdid(context));
        h5Object.put("deviceModel", DeviceInfo.getModel());
        h5Object.put("deviceOs", DeviceInfo.getOsName());
        h5Object.put("devicePlatform", DeviceInfo.getDeviceType(context));
        h5Object.put("deviceOsVersion", DeviceInfo.getOsVersion());
        // Marks web events as debug whenever the debug channel is set.
        if (DAConfig.getInstance().isAppChannelSet()) {
            h5Object.put("isDebug", "1");
        }
        // Stored with a trailing newline after the JSON text.
        saveEvent(h5Object.toString() + "\n");
    }

    /**
     * With the debug channel set, every event goes to the remote debug path, and it reaches the
     * database only when the channel reports an update; otherwise it is stored normally, and each
     * stored event triggers the batch-size check.
     */
    private void saveEvent(String eventJsonObject) {
        if (DAConfig.getInstance().isAppChannelSet()) {
            sendRemoteDebugEvent(eventJsonObject);
            if (DAConfig.getInstance().isAppChannelUpdated()) {
                Logger.error(TAG, "isDebuggingUpload");
                AnalyticsDatabase.getInstance(context).saveEvent(eventJsonObject);
                checkBatchUpload();
            }
        } else {
            AnalyticsDatabase.getInstance(context).saveEvent(eventJsonObject);
            checkBatchUpload();
        }
    }

    /**
     * Posts the event JSON to the upload thread with what code 4; a false result is only logged.
     */
    private void sendAbRemoteDebugEvent(String eventJsonObject) {
        boolean res = uploadHandler.sendMessage(uploadHandler.obtainMessage(4,
                eventJsonObject));
        if (res) {
            Logger.debug(TAG, "Sending ab Remote Debug Event ...");
        } else {
            Logger.debug(TAG, "Failed to start sending ab Remote Debug Event");
        }
    }

    /**
     * Posts the event JSON to the upload thread with what code 2; a false result is only logged.
     */
    private void sendRemoteDebugEvent(String eventJsonObject) {
        boolean res = uploadHandler.sendMessage(uploadHandler.obtainMessage(2,
                eventJsonObject));
        if (res) {
            Logger.debug(TAG, "Sending Remote Debug Event ...");
        } else {
            Logger.debug(TAG, "Failed to start sending Remote Debug Event");
        }
    }

    /**
     * Batch uploading only runs once the bulk size has been changed in config; example: a bulk
     * size of 100 uploads when the 101st stored event is counted.
     */
    void checkBatchUpload() {
        AnalyticsDatabase db = AnalyticsDatabase.getInstance(context);
        long eventCount = db.getEventCount();
        if (DAConfig.getInstance().isBulkSizeChanged()) {
            if (eventCount > DAConfig.getInstance().getFlushBulkSize()) {
                Logger.debug(TAG, "upload by batch strategy");
                upload();
            }
        }
    }

    /**
     * Uploads now and reposts MESSAGE_UPLOAD_INTERVAL after getFlushInterval milliseconds, so the
     * loop continues until cancelUploadSchedule removes the pending message.
     */
    private void scheduleUpload() {
        Logger.debug(TAG, "Upload by interval strategy");
        upload();
        // upload loop
        long timeInterval = DAConfig.getInstance().getFlushInterval();
        sendMessageDelayed(obtainMessage(MESSAGE_UPLOAD_INTERVAL), timeInterval);
    }


    /**
     * Drops pending interval messages so the loop stops while the app is in the background.
     */
    private void cancelUploadSchedule() {
        removeMessages(MESSAGE_UPLOAD_INTERVAL);
    }

    /**
     * Retries the upload once if an upload was requested while another one was in progress.
     */
    private void checkUploadFailures() {
        Logger.info(TAG, "checkUploadFailTimes: " + uploadFailTimes);
        // Example: three upload requests rejected during a transfer set the count to 3, and this
        // runs one upload, not three.
        if (uploadFailTimes > 0) {
            uploadFailTimes = 0;
            upload();
        }
    }

    /**
     * Prepares one batch and hands it to the upload thread; the flag it sets stays true until a
     * clear or reset message, or an exception in handleMessage, sets it false.
     */
    void upload() {
        Logger.debug(TAG, "Begin to upload");

        if (isUploading()) {
            uploadFailTimes++;
            Logger.debug(TAG, "Uploading is already in progress, abort");
            return;
        }
        // With sendOnWifi on, any network type other than "wifi" cancels without counting as a
        // rejected request.
        if (sendOnWifi && !DeviceInfo.getNetworkType(context).equals("wifi")) {
            Logger.debug(TAG, "Cancel uploading because wifi is not on, abort");
            return;
        }
        AnalyticsDatabase db = AnalyticsDatabase.getInstance(context);
        // Nothing is sent when no events are waiting to be assigned to a batch.
        if (db.getUnassignedEventCount() <= 0) {
            Logger.debug(TAG, "No marked for uploading events exists, abort");
            return;
        }

        // The upload number, head metrics and event assignment are prepared in one transaction so
        // a partial batch is never committed.
        db.beginTransaction();
        try {
            setUploading(true);

            long uploadNumber = db.nextUploadNum();
            Logger.debug(TAG, "Upload number is increased to " + Long.toString(uploadNumber));

            String headMetrics = JsonBuilder.buildUploadJson(
                    uploadNumber, db.getPersistedTime(), System.currentTimeMillis() / 1000, appKey, appVersion, appChannel, customId, context);
            // An id of -1 means the head metrics were not saved, and the batch is abandoned.
            long metricsId = db.insertHeadMetrics(headMetrics, uploadNumber);
            boolean isReady = true;
            if (metricsId == -1) {
                Logger.debug(TAG, "Failed to save metrics to db");
                isReady = false;
            }
            Logger.debug(TAG, "Save metrics to db with metrics id: " + Long.toString(metricsId));

            if (isReady) {
                isReady = db.assignMetricsId(metricsId);
                Logger.debug(TAG, "Mark events with metrics id " + Long.toString(metricsId));
            }

            // On failure the flag is released before returning; the finally block still ends the
            // transaction without marking it successful.
            if (isReady) { // data prepared
                db.setTransactionSuccessful();
            } else { // cancel uploading and roll back
                Logger.debug(TAG, "Failed to prepare uploading, rollback");
                setUploading(false);
                return;
            }
        } finally {
            db.endTransaction();
        }

        // Read after the transaction ends, so it sees the committed batch.
        String json = db.getPendingMetrics();
        Logger.debug(TAG, "Generate json string for uploading:\n" + json);

        // What code 0 carries a pair of payload and receiver address; if posting fails the flag is
        // released at once, since no completion message will arrive.
        boolean res = uploadHandler.sendMessage(uploadHandler.obtainMessage(0, new Pair(json, "https://analytics.example/track/m/receiver")));
        if (res) {
            Logger.debug(TAG, "Finish preparing, launch real uploading ...");
        } else {
            Logger.debug(TAG, "Failed to launch real uploading, abort");
            setUploading(false);
        }
    }

    public String getAppKey() {
        return appKey;
    }

    boolean isSessionOpened() {
        return sessionOpened;
    }

    void setSessionOpened(boolean on) {
        sessionOpened = on;
    }

    boolean isUploading() {
        return uploading;
    }

    /**
     * Every change is logged because a stuck true value blocks all uploads.
     */
    void setUploading(boolean on) {
        this.uploading = on;
        Logger.info(TAG, "setUploadingOn: " + on);
    }

    /**
     * Lets a caller supply the close time that resumeSession compares against its 60 second
     * window.
     */
    void setSessionStopTime(long stopTime) {
        sessionStopTime = stopTime;
    }

    /**
     * Sends campaign info to the upload thread until the database reports the app as activated;
     * MESSAGE_MARK_ACTIVATED sets that mark.
     */
    void activateOnce() {
        if (AnalyticsDatabase.getInstance(context).isActivated()) {
            Logger.debug(TAG, "This App has already been activated, abort");
            return;
        }

        String activationInfo = JsonBuilder.buildAppInfoJson(context, appKey, appVersion, appChannel);
        Logger.debug(TAG, "Generate campaign info as " + activationInfo);
        // An empty info string aborts, so no empty payload is posted.
        if (TextUtils.isEmpty(activationInfo)) {
            Logger.debug(TAG, "Campaign info is invalid, abort");
            return;
        }
        boolean res = uploadHandler.sendMessage(uploadHandler.obtainMessage(1, activationInfo));
        if (res) {
            Logger.debug(TAG, "Sending activation message ...");
        } else {
            Logger.debug(TAG, "Failed to start sending activation message");
        }
    }

    /**
     * Sends the app activation data, at most three attempts until the app is marked as app_activated.
     */
    private void sendActivation() {
        SharedPrefManager sp = SharedPrefManager.getInstance(context);
        String daActivate = sp.getString("da_activate", "activate", "0");
        Logger.info(TAG, "da_activate :" + daActivate);

        int appActivate = 0;
        try {
            appActivate = Integer.valueOf(daActivate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsDatabase db = AnalyticsDatabase.getInstance(context);
        // Stored values 0, 1 and 2 allow a try and become 1, 2 and 3; at 3, or once the database
        // marks app_activated, no more tries are made.
        if (appActivate < 3 && !db.isAppActivated()) {
            appActivate++;
            // The counter is raised before sending, so a try counts even if the send later fails.
            sp.putString("da_activate", "activate", String.valueOf(appActivate));
            // Upload number 0 is used here, separate from the numbers nextUploadNum hands out for
            // event batches.
            String headMetrics = JsonBuilder.buildUploadJson(
                    0, db.getPersistedTime(), System.currentTimeMillis() / 1000, appKey, appVersion, appChannel, customId, context);
            Logger.debug(TAG, "Generate app activation headMetrics as " + headMetrics);
            String activationInfo = JsonBuilder.buildActivateJson(context, appKey, appVersion, appChannel, sessionUuid);
            Logger.debug(TAG, "Generate app activation info as " + activationInfo);

            // Head metrics and activation info are joined as plain strings into one payload.
            String data = headMetrics + activationInfo;
            Logger.debug(TAG, "Generate app activation data as " + data);

            if (TextUtils.isEmpty(data)) {
                Logger.debug(TAG, "app activation data is invalid, abort");
                return;
            }

            // What code 3 carries the activation payload and the receiver address.
            uploadHandler.sendMessage(uploadHandler.obtainMessage(3,
                    new Pair(data, "https://analytics.example/track/m/receiver")));
        } else {
            Logger.debug(TAG, "This App has already been app_activated, abort");
        }
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * A null or empty id becomes "", the same value logout uses.
     */
    void login(String newId) {
        String oldId = userId;
        newId = TextUtils.isEmpty(newId) ? "" : newId;
        userId = newId;
        AnalyticsDatabase.getInstance(context).setUserId(newId);
        // Tracked after userId is set, so the login event carries the new id.
        trackEventWithId("ie", "da_u_login", 0, 0.0, 0.0, "", "", null, false);
        // Only a real id change records the old and new ids and drops the stored experiments,
        // because they were fetched for the previous user; the config is refreshed in both
        // branches.
        if (!oldId.equals(newId)) {
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put("oldUserId", oldId);
            attributes.put("newUserId", newId);
            trackEventWithId("ie", "da_u_signup", 0, 0.0, 0.0, "", "", attributes, false);
            abTestStore.removeExperimentFile();
            refreshConfig();
        } else {
            refreshConfig();
        }
    }

    /**
     * The logout event is tracked before the id is cleared, so it still carries the departing
     * user's id.
     */
    void logout() {
        trackEventWithId("ie", "da_u_logout", 0, 0.0, 0.0, "", "", null, false);
        this.userId = "";
        AnalyticsDatabase.getInstance(context).setUserId(userId);
        // Experiments tied to the old user are dropped before fetching them again for the
        // anonymous device.
        abTestStore.removeExperimentFile();
        refreshConfig();
    }

    /**
     * Each mission method tracks one internal event carrying the mission id; failure also carries
     * the reason.
     */
    void missionBegin(String missionId) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("missionId", missionId);

        trackEventWithId("ie", "da_s_mission", 0, 0.0, 0.0, "", "", attributes, false);
    }

    void missionAccomplished(String missionId) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("missionId", missionId);

        trackEventWithId("ie", "da_c_mission", 0, 0.0, 0.0, "", "", attributes, false);
    }

    void missionFailed(String missionId, String reason) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("missionId", missionId);
        attributes.put("reason", reason);

        trackEventWithId("ie", "da_f_mission", 0, 0.0, 0.0, "", "", attributes, false);
    }

    /**
     * Unboxes its argument, so a null Boolean throws and is caught in handleMessage.
     */
    void setSendOnWifi(Boolean bool) {
        sendOnWifi = bool;
    }

    void setAutoUpload(Boolean bool) {
        autoUpload = bool;
    }

    /**
     * A second call for the same id replaces the earlier timer, restarting its measurement.
     */
    public void trackTimer(String eventId, TimeUnit timeUnit) {
        synchronized (eventTimers) {
            eventTimers.put(eventId, new DATracker.EventTimer(timeUnit));
            Logger.debug(TAG, String.format("trackTimer is called fot event with id = %s.", eventId));
        }
    }

    public void clearTimers() {
        synchronized (eventTimers) {
            eventTimers.clear();
            Logger.debug(TAG, "all TrackTimers are cleared.");
        }
    }

    /**
     * Returns the handler's own map instance; the lock covers only the return.
     */
    public Map<String, DATracker.EventTimer> getEventTimers() {
        synchronized (eventTimers) {
            return eventTimers;
        }
    }

    /**
     * Freezes running timers, stops location updates, uploads if enabled, then stops the upload
     * loop.
     */
    protected void appEnterBackground() {
        synchronized (eventTimers) {
            try {
                for (Map.Entry<String, DATracker.EventTimer> entry : eventTimers.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    DATracker.EventTimer eventTimer = entry.getValue();
                    if (eventTimer != null) {
                        // Example: 2000 ms already accumulated and a start 5000 ms ago give 7000
                        // ms; the start is then reset to now.
                        long eventAccumulatedDuration = eventTimer.getEventAccumulatedDuration() + System.currentTimeMillis()
                                - eventTimer.getStartTime();
                        eventTimer.setEventAccumulatedDuration(eventAccumulatedDuration);
                        eventTimer.setStartTime(System.currentTimeMillis());
                        Logger.debug(TAG, String.format("EventTimer: eventId = %s, eventAccumulatedDuration = %d",
                                entry.getKey(), eventAccumulatedDuration));
                    }
                }
            } catch (Exception e) {
                Logger.debug(getClass().getSimpleName(), "appEnterBackground error:" + e.getMessage());
            }
        }

        // Location updates run only while enabled; they are stopped on background and restarted
        // on foreground.
        if (DAConfig.getInstance().isLocationEnabled()) {
            stopLocation();
        }
        if (autoUpload) {
            this.upload();
        }
        // Cancelled after the upload call, so only the pending interval message is removed, not
        // this upload.
        cancelUploadSchedule();
    }

    /**
     * Restarts timers, location and remote config, then starts the upload loop.
     */
    protected void appBecomeActive() {
        synchronized (eventTimers) {
            try {
                for (Map.Entry<String, DATracker.EventTimer> entry : eventTimers.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    DATracker.EventTimer eventTimer = entry.getValue();
                    if (eventTimer != null) {
                        // Moving the start to now keeps the time spent in background out of the
                        // next accumulation in appEnterBackground.
                        eventTimer.setStartTime(System.currentTimeMillis());
                    }
                }
            } catch (Exception e) {
                Logger.debug(getClass().getSimpleName(), "appBecomeActive error:" + e.getMessage());
            }
        }
        DAConfig daConfig = DAConfig.getInstance();
        if (daConfig.isLocationEnabled()) {
            startLocation();
        }

        long currentTime = System.currentTimeMillis();
        final long configSavedMillis = daConfig.getConfigSavedMillis();
        final long experimentsSavedMillis = daConfig.getExperimentsSavedMillis();
        final long configInterval = daConfig.getConfigIntervalMillis();
        final long experimentsInterval = daConfig.getExperimentsIntervalMillis();
        // The config is fetched again only when the gap since the config was last saved
        // exceeds the configured interval. This comparison and the experiment refresh below are
        // checked on their own, and both may run.
        if (currentTime - configSavedMillis > configInterval) {
            ConfigAsync configTask = new ConfigAsync(abTestStore, client, appKey);
            // Runs on the shared executor so the fetch stays off this handler's looper.
            configTask.executeOnExecutor(ExecutorProvider.getExecutor());
        }

        if (currentTime - experimentsSavedMillis > experimentsInterval) {
            this.refreshConfig();
        }

        // Starts the loop with an immediate upload, then repeats every flush interval until the
        // next background.
        scheduleUpload();
    }

    /**
     * Falls back to the device udid when no user is logged in, so experiments always have an id.
     */
    private String resolveUserId() {
        String resolvedUserId = this.getUserId();
        if (!TextUtils.isEmpty(resolvedUserId)) {
            return resolvedUserId;
        }
        return DeviceInfo.getUdid(context);
    }

    /**
     * Call this method to refresh config.
     */
    public void refreshConfig() {
        if (DAConfig.getInstance().isAbTestEnabled()) {
            // The parameters carry the resolved user, key, version and channel, and fillParams
            // completes them from the context before the task runs.
            ExperimentAsync.ExperimentParams params = new ExperimentAsync.ExperimentParams();
            params.userId = resolveUserId();
            params.appKey = appKey;
            params.appVersion = appVersion;
            params.appChannel = appChannel;
            ExperimentAsync.ExperimentParams filledParams = ExperimentAsync.fillParams(context, params);
            ExperimentAsync task = new ExperimentAsync(abTestStore, client, filledParams, null);
            task.execute();
        }
    }

    /**
     * 注册公共属性
     */
    public void registerSuperProperties(Map<String, String> superProperties) {
        synchronized (this.superProperties) {
            if (superProperties != null) {
                for (final String key : superProperties.keySet()) {
                    // A null key is stored as the text "null", and a missing value is stored as
                    // "null" too.
                    String tmpKey = (key == null) ? "null" : key;
                    String tmpValue = (superProperties.get(tmpKey)) == null ? "null" : superProperties.get(tmpKey);
                    this.superProperties.put(tmpKey, tmpValue);
                }
                String json = JsonBuilder.mapToJson(this.superProperties);
                AnalyticsDatabase.getInstance(context).setSuperProperties(json);
                Logger.debug(TAG, "SuperProperties are registered: " + json);
            }
        }
    }

    /**
     * 仅注册一次公共属性
     */
    public void registerSuperPropertiesOnce(Map<String, String> superProperties) {
        synchronized (this.superProperties) {
            if (superProperties != null) {
                for (final String key : superProperties.keySet()) {
                    String tmpKey = (key == null) ? "null" : key;
                    if (!this.superProperties.containsKey(tmpKey)) {
                        String tmpValue = (superProperties.get(tmpKey)) == null ? "null" : superProperties.get(tmpKey);
                        this.superProperties.put(tmpKey, tmpValue);
                    }
                }
                String json = JsonBuilder.mapToJson(this.superProperties);
                AnalyticsDatabase.getInstance(context).setSuperProperties(json);
                Logger.debug(TAG, "SuperProperties are registered Once: " + json);
            }
        }
    }

    /**
     * @param superPropertyName 取消注册公共属性
     */
    public void unregisterSuperProperty(String superPropertyName) {
        synchronized (this.superProperties) {
            if (this.superProperties.containsKey(superPropertyName)) {
                this.superProperties.remove(superPropertyName);
                String json = JsonBuilder.mapToJson(this.superProperties);
                AnalyticsDatabase.getInstance(context).setSuperProperties(json);
                Logger.debug(TAG, String.format("%s in SuperProperties is unregistered: %s ", superPropertyName, json));
            }
        }
    }

    /**
     * 清除注册的所有公共属性
     */
    public void clearSuperProperties() {
        synchronized (this.superProperties) {
            this.superProperties.clear();
            String json = "{}";
            AnalyticsDatabase.getInstance(context).setSuperProperties(json);
            Logger.debug(TAG, "SuperProperties are cleared: " + json);
        }
    }

    /**
     * 获取当前设置的超级属性
     *
     * @return SuperProperty 超级属性
     */
    public Map<String, String> getSuperProperties() {
        synchronized (this.superProperties) {
            Logger.debug(TAG, "Current SuperProperties are " + JsonBuilder.mapToJson(this.superProperties));
            return this.superProperties;
        }
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        if (this.context.getPackageManager().checkPermission(
                "android.permission.ACCESS_COARSE_LOCATION", this.context
                        .getPackageName()) == PackageManager.PERMISSION_GRANTED
                || this.context.getPackageManager().checkPermission(
                "android.permission.ACCESS_FINE_LOCATION", this.context
                        .getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            // 获取 Location Manager 对象
            this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            if (this.locationManager != null) {
                Location location = null;
                // 取得可能的位置提供器的一个列表
                List<String> providers = this.locationManager.getProviders(true);
                // GPS is preferred: its last known fix seeds lastLocation and updates are
                // requested every 15000 ms or 10 meters.
                if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 10, locationListener);
                    Logger.debug(TAG, "Location service is provided by gps");
                }
                // Network location is used only when GPS gave no last known fix, with updates
                // every 1000 ms or 10 meters; if GPS is listed but has no fix, both providers end
                // up registered.
                if (location == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, locationListener);
                    Logger.debug(TAG, "Location service is provided by network");
                }
                // 获取 latitude 和 longitude 的值.
                if (location != null) {
                    this.lastLocation = location;
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void stopLocation() {
        if (this.context.getPackageManager().checkPermission(
                "android.permission.ACCESS_COARSE_LOCATION",
                this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED
                || this.context.getPackageManager().checkPermission(
                "android.permission.ACCESS_FINE_LOCATION",
                this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            if (this.locationManager != null) {
                this.locationManager.removeUpdates(locationListener);
                this.locationManager = null;
                Logger.debug(TAG, "Location service is stopped.");
            }
        }
    }

    /**
     * Every profile operation ends in sendProfile, tagged by its "$type" field.
     */
    void sendProfileWithType(Map<String, String> properties, String type) throws JSONException {
        JSONObject obj = new JSONObject(properties);
        obj.put("$type", type);
        sendProfile(obj);
    }

    /**
     * One property and the type go into a new object, so no other keys are sent.
     */
    void sendProfileProperty(String name, String value, String type) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("$type", type);
        obj.put(name, value);
        sendProfile(obj);
    }

    void unsetProfile(String name) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("$type", "profile_unset");
        // The property is listed with an empty value so the receiver knows which name to unset.
        obj.put(name, "");
        sendProfile(obj);
    }

    void deleteProfile() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("$type", "profile_delete");
        sendProfile(obj);
    }

    /**
     * Wraps the profile JSON as text under "$userProfile" in one internal event, so profile
     * changes travel through the same storage and upload path as events.
     */
    private void sendProfile(JSONObject obj) throws JSONException {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("$userProfile", obj.toString());
        trackEventWithId("ie", "da_user_profile", 0, 0.0, 0.0, "", "", properties, false);
    }

    /**
     * Adds the amount and the current time in milliseconds to the given properties before sending.
     */
    public void profileCharge(double amount, Map<String, String> properties) throws JSONException {
        JSONObject obj = new JSONObject(properties);

        obj.put("$type", "profile_charges");
        obj.put("$amount", amount);
        obj.put("$time", System.currentTimeMillis());
        sendProfile(obj);
    }

    public void clearProfileCharges() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("$type", "profile_charges_clear");
        sendProfile(obj);
    }

    /**
     * Affects only payloads built after the call, since upload reads the field when preparing each
     * batch.
     */
    private void setCustomId(String customId) {
        this.customId = customId;
    }

    /**
     * Adds the type to the caller's object in place before sending it.
     */
    void profileCommon(JSONObject obj) throws JSONException {
        obj.put("$type", "profile_common");
        Logger.debug(TAG, "ProfileSuperProperties are updated: " + obj.toString());
        sendProfile(obj);
    }

    /**
     * The given map is used as the order event's attributes.
     */
    public void trackOrderPay(Map<String, String> properties) {
        trackEventWithId("ie", "da_orderPay", 0, 0.0, 0.0, "", "", properties, false);
    }

    /**
     * Records the registered id as an attribute; it does not change the logged-in userId.
     */
    public void trackRegister(String userId) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("userId", userId);
        trackEventWithId("ie", "da_u_register", 0, 0.0, 0.0, "", "", properties, false);
    }
}
