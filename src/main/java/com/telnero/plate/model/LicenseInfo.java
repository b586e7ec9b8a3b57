package com.telnero.plate.model;

public class LicenseInfo {

    /** 版本描述信息 */
    public String versionInfo;

    /** 有效期 */
    public String endTime;

    /** 使用范围 */
    public int licType;

    /** 适用平台 */
    public int platform;

    /** 授权产品数量 */
    public int productCount;

    /** 当前通用授权版本 */
    public String licVersion;

    /** 授权产品 */
    public String products;
}
