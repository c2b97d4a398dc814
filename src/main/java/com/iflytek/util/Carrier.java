package com.iflytek.util;

/**
 * 运营商类型
 */
public enum Carrier
{
    /** 中国移动 */
    China_Mobile,
    /** 中国联通 */
    China_Unicom,
    /** 中国电信 */
    China_Telecom,
    /** unknown */
    Unknown;
}
