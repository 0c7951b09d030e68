/*
 * A static wrapper around android.util.Log. It drops every message until setDebug(true) is called,
 * and also drops null or empty messages. Each level has a two-argument and a three-argument form
 * that pass through to the matching Log method. The flag is one static field shared by all
 * callers, so the multiprocess classes' error logging appears only when debugging is on.
 */
package com.netease.mobidroid.util;

import android.text.TextUtils;
import android.util.Log;

public final class Logger
{
	/**
	 * Off by default, so nothing is logged until setDebug(true) is called.
	 */
	private static boolean enabled = false;

	public static void setDebug(boolean enabled)
	{
		Logger.enabled = enabled;
	}

	public static void verbose(String tag, String msg)
	{
		// TextUtils.isEmpty treats null and "" alike, so a null message is skipped rather than
		// passed to Log.
		if (enabled && !TextUtils.isEmpty(msg))
		{
			Log.v(tag, msg);
		}
	}

	public static void verbose(String tag, String msg, Throwable tr)
	{
		if (enabled && !TextUtils.isEmpty(msg))
		{
			Log.v(tag, msg, tr);
		}
	}

	public static void debug(String tag, String msg)
	{
		if (enabled && !TextUtils.isEmpty(msg))
		{
			Log.d(tag, msg);
		}
	}

	public static void debug(String tag, String msg, Throwable tr)
	{
		if (enabled && !TextUtils.isEmpty(msg))
		{
			Log.d(tag, msg, tr);
		}
	}

	public static void info(String tag, String msg)
	{
		if (enabled && !TextUtils.isEmpty(msg))
		{
			Log.i(tag, msg);
		}
	}

	public static void info(String tag, String msg, Throwable tr)
	{
		if (enabled && !TextUtils.isEmpty(msg))
		{
			Log.i(tag, msg, tr);
		}
	}

	public static void warn(String tag, String msg)
	{
		if (enabled && !TextUtils.isEmpty(msg))
		{
			Log.w(tag, msg);
		}
	}

	public static void warn(String tag, String msg, Throwable tr)
	{
		if (enabled && !TextUtils.isEmpty(msg))
		{
			Log.w(tag, msg, tr);
		}
	}

	public static void error(String tag, String msg)
	{
		if (enabled && !TextUtils.isEmpty(msg))
		{
			Log.e(tag, msg);
		}
	}

	public static void error(String tag, String msg, Throwable tr)
	{
		if (enabled && !TextUtils.isEmpty(msg))
		{
			Log.e(tag, msg, tr);
		}
	}
}
