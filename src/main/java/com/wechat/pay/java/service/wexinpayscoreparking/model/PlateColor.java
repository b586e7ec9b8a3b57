/*
 * Lists the licence plate colours as Gson-serializable constants, each written and read under its
 * own upper-case name.
 */
package com.wechat.pay.java.service.wexinpayscoreparking.model;

import com.google.gson.annotations.SerializedName;

/**
* 车牌颜色
 */

public enum PlateColor {
    
    @SerializedName("BLUE") BLUE,
    
    @SerializedName("GREEN") GREEN,
    
    @SerializedName("YELLOW") YELLOW,
    
    @SerializedName("BLACK") BLACK,
    
    @SerializedName("WHITE") WHITE,
    
    @SerializedName("LIMEGREEN") LIMEGREEN
}
