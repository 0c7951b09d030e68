/*
 * Holds the page name, event id and custom attributes that PageTracker sends with a page-duration
 * event. Every instance gets a random uppercase UUID under the $id attribute. An instance built
 * with a page name also gets a default event id of da_duration_ plus that name.
 */
package com.netease.mobidroid.pageview;

import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 存储页面的一些属性信息用于统计上报用。
 */
public class HubblePageInfo {
    private static final String DURATION_PREFIX = "da_duration_";
    private static final String TITLE_KEY = "$title";
    private static final String ID_KEY = "$id";

    /**
     * Package-private; PageTracker reads it for its log lines.
     */
    String pageName;
    /**
     * 自定义属性, 同事件上报时传入的attributes，会作为自定义属性出现在页面停留时长事件中。
     */
    public  Map<String, String> attributes;

    /**
     * 自定义事件ID。不同页面可以享有同一个id， 这里的id对应事件ID。对于同一个页面有普通的停留时长和带下拉的停留时长事件， 会有不同的事件ID，可通过attributes中的id属性进行区分。
     */
    public String eventId;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public HubblePageInfo(String pageName) {
        // The id goes in first, so attributes holds a map once either constructor returns.
        putUniqueId();
        setPageName(pageName);
    }

    public HubblePageInfo() {
        putUniqueId();
    }

    private void setPageName(String pageName) {
        this.pageName = pageName;
        // eventId is still null during construction, so the default is always set there: the name
        // com.example.MainActivity gives da_duration_com.example.MainActivity.
        if (TextUtils.isEmpty(eventId)) {
            eventId = DURATION_PREFIX + pageName;
        }
    }

    private void putUniqueId() {
        String idValue = UUID.randomUUID().toString().toUpperCase();
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        attributes.put(ID_KEY, idValue);
    }

}
