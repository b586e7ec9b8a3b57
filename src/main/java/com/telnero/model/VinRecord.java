/*
 * Plain public-field holder for one VIN recognition: its check rule, result text, error code, area
 * size and the paths of its two images.
 */
package com.telnero.model;

public class VinRecord {
    /**
     * vin校验规则
     */
    public String rule;
    /**
     * 识别结果
     */
    public String result;
    /**
     * 识别错误码
     */
    public int recogCode;
    /**
     * 尺寸x
     */
    public int areaX;
    /**
     * 尺寸y
     */
    public int areaY;
    /**
     * 截图路径
     */
    public String thumbPath;
    /**
     * 区域图路径
     */
    public String areaPath;
}
