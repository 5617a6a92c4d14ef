/*
 * Produces the lowercase hex MD5 of a string: 32 characters for the 16 digest bytes.
 */
package cn.xiaoneng.util2;

import java.security.MessageDigest;

public class Md5Util {

	/**
	 * 返回32字节md5串
	 */
	public static String md5(String pwd) {
		String md5Str = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(pwd.getBytes());
			byte[] b = digest.digest();
			for (int i = 0; i < b.length; i++) {
				// Masking with 0xff turns a negative byte such as -1 into 255 (ff), and one-digit
				// results are padded, so 0x0a becomes 0a. If the digest fails, the error is logged
				// and an empty string is returned.
				String tmp = Integer.toHexString(b[i] & 0xff);
				if (tmp.length() == 1) {
					md5Str = md5Str + "0" + tmp;
				} else {
					md5Str = md5Str + tmp;
				}
			}
		} catch (Exception e) {
			Logger.debug("MD5 error ! Exception : {}",e.getMessage());
		}
		return md5Str;
	}

}
