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
        OrderCreator orderImpl = new OrderCreator();
        UserHolder userManager = UserHolder.getInstance();
        if(userManager.user == null) {
            after.afterFailed("user id is null", null);
        }
        else {
            NEOnlineUser mUser = userManager.user;
            orderImpl.create(context, after, info, mUser.getChannelUserId(), mUser.getToken(), map);
        }
    }
}
