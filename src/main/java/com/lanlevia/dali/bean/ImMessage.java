package com.lanlevia.dali.bean;

/**
 * A chat message that the page hands to noti(2, ...): the group it belongs to and the sender's name.
 */
public class ImMessage {
    private String group;
    private String funame;

    public String getGroup() {
        return group;
    }

    public String getFuname() {
        return funame;
    }
}
