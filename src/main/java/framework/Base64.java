/*
 * Converts strings to and from Base64 text through their UTF-8 bytes.
 */
package framework;

import java.nio.charset.Charset;

/**
 * 标准Base64（UTF-8），用于LOGINID和提现密码
 */
public class Base64 {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(String str) {
		return java.util.Base64.getEncoder().encodeToString(str.getBytes(UTF8));
	}

	public static String decode(String str) {
		// The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
		// so wrapped input still decodes; encode never wraps.
		return new String(java.util.Base64.getMimeDecoder().decode(str), UTF8);
	}
}
