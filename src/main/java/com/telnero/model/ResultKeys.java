/*
 * Holds the shared string keys that label the VIN rule, result, thumbnail path, area image path
 * and recognition code values.
 */
package com.telnero.model;

public abstract class ResultKeys {
    public static String RULE_KEY = "vinRule";
    public static String RESULT_KEY = "vinResult";
    public static String THUMB_PATH_KEY = "vinThumbPath";
    public static String AREA_PATH_KEY = "vinAreaPath";
    public static String RECOG_CODE_KEY = "recogCode";
}
