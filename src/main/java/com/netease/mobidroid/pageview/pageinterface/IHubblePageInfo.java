/*
 * Implemented by a tracked page; PageTracker reads its HubblePageInfo when stopping.
 */
package com.netease.mobidroid.pageview.pageinterface;

import com.netease.mobidroid.pageview.HubblePageInfo;

/**
 * 动态属性接口。通过IHubblePageInfo可获取动态的页面属性
 */
public interface IHubblePageInfo {
    HubblePageInfo getPageInfo();
}
