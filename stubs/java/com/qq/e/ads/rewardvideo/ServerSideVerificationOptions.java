// Stand-in for the GDT ad SDK (an ad service, not rebuilt): reward verification options.
package com.qq.e.ads.rewardvideo;

public class ServerSideVerificationOptions {
    public final String userId;

    ServerSideVerificationOptions(String userId) {
        this.userId = userId;
    }

    public static class Builder {
        private String userId;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(userId);
        }
    }
}
