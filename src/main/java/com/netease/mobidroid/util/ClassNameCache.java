/*
 * An LruCache that computes a class's canonical name on a miss and keeps at most maxSize entries.
 * For classes with no canonical name, create returns null and nothing is cached.
 */
package com.netease.mobidroid.util;

import android.util.LruCache;

public class ClassNameCache extends LruCache<Class<?>, String> {
    public ClassNameCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected String create(Class<?> clazz) {
        return keyOf(clazz);
    }

    protected String keyOf(Class<?> clazz) {
        return clazz.getCanonicalName();
    }
}
