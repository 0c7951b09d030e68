package com.netease.nusdk.base;

import android.content.Context;

import com.netease.nusdk.helper.NEOnlineUser;
import com.netease.nusdk.internal.OrderCreator;
import com.netease.nusdk.internal.UserManager;

import java.util.Map;

public abstract class PayExtend implements IPayExtend {
    public PayExtend() {
        super();
    }

    public void createOrder(Context context, PayInfo info, DoAfter after, Map map) {
        OrderCreator orderImpl = new OrderCreator();
        UserManager userManager = UserManager.getInstance();
        if(userManager.currentUser == null) {
            after.afterFailed("user id is null", null);
        }
        else {
            NEOnlineUser mUser = userManager.currentUser;
            orderImpl.createOrder(context, after, info, mUser.getChannelUserId(), mUser.getToken(), map);
        }
    }
}
