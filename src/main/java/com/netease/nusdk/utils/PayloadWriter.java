package com.netease.nusdk.utils;

import com.netease.npsdk.utils.IPW;

/** The payload of a request command. */
public class PayloadWriter extends IPW {
}
