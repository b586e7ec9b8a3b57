package com.tb.mob.config;

/** Stand-in for the ad SDK's feed ad config: a().b(codeId).c(widthDp).a() builds it. */
public final class a {
    public final String codeId;
    /**
     * The stub never reads viewWidth, so the ad fills its container whatever width is asked,
     * unlike the SDK, which sizes the ad to it.
     */
    public final int viewWidth;

    private a(String codeId, int viewWidth) {
        this.codeId = codeId;
        this.viewWidth = viewWidth;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private String codeId;
        private int viewWidth;

        public Builder b(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder c(int viewWidth) {
            this.viewWidth = viewWidth;
            return this;
        }

        public a a() {
            return new a(codeId, viewWidth);
        }
    }
}
