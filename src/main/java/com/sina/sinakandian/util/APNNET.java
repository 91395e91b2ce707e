/*
 * ApnUtil treats CMWAP, GWAP_3 and UNIWAP, plus a literal ctwap, as wap types; the net constants
 * are not checked there.
 */
package com.sina.sinakandian.util;

/**
 * 运营商 APN 名称前缀（小写，APNMatchTools 用小写的 APN 名比较）
 */
public class APNNET {
	public static final String CMNET = "cmnet";
	public static final String CMWAP = "cmwap";
	public static final String GNET_3 = "3gnet";
	public static final String GWAP_3 = "3gwap";
	public static final String UNINET = "uninet";
	public static final String UNIWAP = "uniwap";
}
