/*
 * Encodes strings by chaining two CodecUtils calls and decodes by applying their counterparts in
 * reverse order, with the String-to-byte conversions in the platform default charset.
 */
package mobile.w3studio.android.da2.util;

import com.belvalin.security.scmutils.CodecUtils;

public class CodeUtil_W3 {

	public static String EncodeString(String string_need_encoder) {
		byte[] strTemp = CodecUtils.byteToBase64(string_need_encoder.getBytes())
				.getBytes();
		return CodecUtils.EncodeBytes(strTemp);
	}

	public static String DecodeString(String string_need_decoder) {

		return new String(CodecUtils.base64ToByte(CodecUtils
				.DecodeBytes(string_need_decoder)));

	}

	/**
	 * Skips the byteToBase64 step and encodes the md5String result directly.
	 */
	public static String EncodeUseridWithMd5(String string_need_encoder) {
		string_need_encoder = CodecUtils.md5String(string_need_encoder);
		byte[] strTemp = string_need_encoder.getBytes();
		return CodecUtils.EncodeBytes(strTemp);
	}

}
