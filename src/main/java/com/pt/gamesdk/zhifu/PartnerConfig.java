/*
 * Shared payment constants: the payment provider's RSA public key and the plugin package's file
 * name.
 */
package com.pt.gamesdk.zhifu;

public class PartnerConfig {

	// 支付宝公钥
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDaFSrVeezLcMFbdVVyh7NHjPzvukr8eykzjVpOYYqydbp1KPbG+aysjOv5Vn440ONnTpP4wMtgs5m61P3osPLf/gFDUsjUMdsckikUFxA5eg5vVQ9Bno/GvGPX23wZTRYGb9tRFIX0WvMCnPUaYGOqxVr2lLBkP8dKNVMTwMrO8QIDAQAB";
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
}
