package com.tb.mob.bean;

/** Stand-in for the ad SDK's position: the ad that was shown (no ad network here). */
public class a {
    private final String codeId;

    public a(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }
}
