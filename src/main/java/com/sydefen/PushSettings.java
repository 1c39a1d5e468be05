/*
 * Holds the global platform choice that PushLog uses to index its host and key tables; among the
 * shown methods, only LTPushSevices.setCompany changes it.
 */
package com.sydefen;

import com.sydefen.platform.PushPlatform;

/********************************************************************************************
 * 类功能：全局属性定义类，定义全局属性默认值
 ********************************************************************************************/
public final class PushSettings {

	// 登陆公司，默认为 JALDEZO_PUSH_V2
	public static PushPlatform company = PushPlatform.JALDEZO_PUSH_V2;
	public static int appId = 1485073385;

}
