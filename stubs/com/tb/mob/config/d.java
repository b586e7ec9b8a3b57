package com.tb.mob.config;

import com.tb.mob.TbManager;

/**
 * Stand-in for the ad SDK's rewarded video config:
 * a().c(codeId).e(userId).b(extraData).d(orientation).a() builds it.
 */
public final class d {
    public final String codeId;
    public final String userId;
    public final String extraData;
    /**
     * The stub never reads orientation, so the placeholder looks the same either way, unlike the
     * SDK, whose video follows it.
     */
    public final TbManager.Orientation orientation;

    private d(Builder builder) {
        codeId = builder.codeId;
        userId = builder.userId;
        extraData = builder.extraData;
        orientation = builder.orientation;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private String codeId;
        private String userId;
        private String extraData;
        private TbManager.Orientation orientation = TbManager.Orientation.VIDEO_VERTICAL;

        public Builder c(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder e(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder b(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public Builder d(TbManager.Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public d a() {
            return new d(this);
        }
    }
}
