package com.tb.mob.config;

import android.view.ViewGroup;

/** Stand-in for the ad SDK's splash ad config: a().b(codeId).c(container).a() builds it. */
public final class e {
    public final String codeId;
    public final ViewGroup container;

    private e(String codeId, ViewGroup container) {
        this.codeId = codeId;
        this.container = container;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private String codeId;
        private ViewGroup container;

        public Builder b(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder c(ViewGroup container) {
            this.container = container;
            return this;
        }

        public e a() {
            return new e(codeId, container);
        }
    }
}
