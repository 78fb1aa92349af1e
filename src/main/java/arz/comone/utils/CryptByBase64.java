/*
 * Encodes strings to Base64 text and decodes them back, turning text into bytes with the platform
 * default charset in both directions.
 */
package arz.comone.utils;

import android.util.Base64;

public class CryptByBase64 {


	// 加密
	public static String encrypt(String content) {
		return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
	}

	// 解密
	public static String decrypt(String content){
		return new String(Base64.decode(content.getBytes(), Base64.DEFAULT));
	}
}
