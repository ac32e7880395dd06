/*
 * Holds shared codes. FAIL001 to FAIL004 are the failure codes BaseAsyncTask passes to
 * HttpRequestCallback, and HANDLER_SUCCESS is the message "what" it sends in handler mode.
 */
package com.norrono.library.util;

public class Constant {

	public static final int FAIL001 = 0;
	public static final int FAIL002 = 1;
	public static final int FAIL003 = 2;
	public static final int FAIL004 = 3;
	public static final int FAIL005 = 4;

	public static final int HANDLER_SUCCESS = 100;


	public static final int NOTIF_SUCCESS = 1000;

	public static final String WEIXIN_WEBURL = "http://weixin.qq.com/cgi-bin/readtemplate?uin=&stype=&fr=m.baidu.com&lang=zh_CN&check=false&t=w_down";



	public static final String CRASH_USERKEY  = "CRASH_USERKEY";
	public static final String CRASH_APPID = "YOUR_CRASH_APPID";

	public static final String MRDSIGN_KEY = "MRDSIGN_KEY";

	public static final String MRDSIGN_TAG = "MRDSIGN_TAG";

	/**
	 * Mutable static cache; BaseAsyncTask fills it from shared preferences when it is empty and
	 * then sends it as the MRDSIGN header.
	 */
	public static String MRDSIGN = "";


	public static final int NOTIFICATION_ID = 1;
}
