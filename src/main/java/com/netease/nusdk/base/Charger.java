/*
 * Creates a payment order for the logged-in user. It reads the user from UserHolder and passes the
 * pay info, the user's channel id and token, and the extra headers to a new OrderCreator.
 */
package com.netease.nusdk.base;

import android.content.Context;

import com.netease.nusdk.core.OrderCreator;
import com.netease.nusdk.core.UserHolder;
import com.netease.nusdk.helper.NEOnlineUser;

import java.util.Map;

/**
 * 用户充值
 */
public abstract class Charger implements ICharger {
    @Override
	public void createOrder(Context context, PayInfo info, DoAfter<String> callback, Map<String, String> headerExtra) {
        OrderCreator creator = new OrderCreator();

        NEOnlineUser user = UserHolder.getInstance().user;
        // With no stored user, the callback gets a failure and no order request is made.
        if (user == null) {
            callback.afterFailed("user id is null", null);
            return;
        }

        creator.create(context, callback, info, user.getChannelUserId(), user.getToken(), headerExtra);
    }
}
