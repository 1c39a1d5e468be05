/*
 * Fixed set of push platform identifiers; the declaration order sets each constant's ordinal.
 */
package com.sydefen.platform;

public enum PushPlatform {
	JALDEZO_PUSH_V1, JALDEZO_PUSH_V2, TIANDIKUANSHI, CHUANGGAO, OKVIEW, XUNMEI, XVR
}
