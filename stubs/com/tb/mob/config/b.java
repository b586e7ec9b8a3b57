package com.tb.mob.config;

/** Stand-in for the ad SDK's init config: a().a(appId).b() builds it. */
public final class b {
    public final String appId;

    private b(String appId) {
        this.appId = appId;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private String appId;

        public Builder a(String appId) {
            this.appId = appId;
            return this;
        }

        public b b() {
            return new b(appId);
        }
    }
}
