/*
 * Resolves resource ids by name at run time through Resources.getIdentifier in the context's
 * package, with one getter per resource type.
 */
package com.netease.npsdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** The SDK's resources by name, looked up in the game's package. */
public class ResourceUtils {
    private static int id(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, so every id
        // getter returns 0 then.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return id(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return id(context, name, "drawable");
    }

    public static int getThemeId(Context context, String name) {
        return id(context, name, "style");
    }

    public static int getArrayId(Context context, String name) {
        return id(context, name, "array");
    }

    public static String getString(Context context, String name) {
        // With an id of 0, getString throws Resources.NotFoundException instead of returning null.
        return context.getString(id(context, name, "string"));
    }

    public static Drawable getDrawable(Context context, String name) {
        // A missing drawable likewise throws rather than returning null.
        return context.getResources().getDrawable(getDrawableId(context, name));
    }
}
