/*
 * Empty class with no fields, methods or constructors declared here.
 */
package com.lanlevia.wechatpay.bean;

public class WxOrderVo {
}
