// Stand-in for Umeng share's com.umeng.socialize.PlatformConfig (share service, not available here):
// a platform is configured once the app gives it its key (WeChat: setWeixin).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, Platform> platforms = new ConcurrentHashMap<>();

    public static class Platform {
        private String appId;

        public boolean isConfigured() {
            return appId != null && !appId.isEmpty();
        }
    }

    public static Platform getPlatform(SHARE_MEDIA media) {
        return platforms.computeIfAbsent(media, m -> new Platform());
    }

    public static void setWeixin(String appId, String appSecret) {
        getPlatform(SHARE_MEDIA.WEIXIN).appId = appId;
    }
}
