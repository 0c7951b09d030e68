/*
 * Starts an order for the signed-in user: createOrder reads the UserHolder singleton and passes
 * its channel user id and token, with the pay info and map, to an OrderCreator.
 */
package com.netease.nusdk.base;

import android.content.Context;

import com.netease.nusdk.helper.NEOnlineUser;
import com.netease.nusdk.core.OrderCreator;
import com.netease.nusdk.core.UserHolder;

import java.util.Map;

public abstract class PayExtend implements IPayExtend {
    public PayExtend() {
        super();
    }

    public void createOrder(Context context, PayInfo info, DoAfter after, Map map) {
        OrderCreator creator = new OrderCreator();
        UserHolder holder = UserHolder.getInstance();
        // With no user signed in, the callback fails at once and no order is made.
        if(holder.user == null) {
            after.afterFailed("user id is null", null);
        }
        else {
            NEOnlineUser user = holder.user;
            creator.create(context, after, info, user.getChannelUserId(), user.getToken(), map);
        }
    }
}
