/*
 * Declares three named constants; no behavior is attached to them here.
 */
package com.lanlevia.dali.utils.qiniu;

public enum  OssDeleteType {

    NULL,
    DELETE,
    COVER_EMPTY

}
