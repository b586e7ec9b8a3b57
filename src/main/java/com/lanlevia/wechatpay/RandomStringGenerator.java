/*
 * Empty class; declares no fields, methods or constructors here.
 */
package com.lanlevia.wechatpay;

public class RandomStringGenerator
{
}
