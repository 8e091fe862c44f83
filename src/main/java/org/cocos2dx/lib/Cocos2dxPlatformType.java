/*
 * Holds integer codes for distribution targets, a selector naming the current one, and three
 * boolean flags, all set to true, for sharing services.
 */
package org.cocos2dx.lib;

public class Cocos2dxPlatformType {
	public static final int T_TARGET_91 = 0;
	public static final int T_TARGET_MZW = 1;
	public static final int T_TARGET_OPS = 2;
	public static final int T_TARGET_GOOGLE = 3;
	public static final int T_TARGET_MYCARD = 4;
	public static final int T_TARGET_GFAN = 5;
	public static final int T_TARGET_KS = 6;
	public static final int T_TARGET_LENOVO = 7;
	public static final int T_TARGET_ANZHI = 8;
	public static final int T_TARGET_MZWS = 9;
	public static final int T_TARGET_HUAWEI = 10;
	public static final int T_TARGET_MM = 11;

    /**
     * Not final, so code can switch the target at runtime; it starts at the code 4 constant.
     */
    public static int T_TARGET_PLATFORM = T_TARGET_MYCARD;
    
    public static final boolean T_WEIBO_TX = true;
    public static final boolean T_WEIBO_FB = true;
    public static final boolean T_WEIBO_XL = true;
}
