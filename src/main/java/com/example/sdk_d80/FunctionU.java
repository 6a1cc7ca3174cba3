/*
 * Big-endian conversions between ints and byte arrays.
 */
package com.example.sdk_d80;

public class FunctionU {
	/**
	 * int转成4字节数组，高字节在前
	 */
	public static byte[] intToByteArray(int i) {
		byte[] b=new byte[4];
		b[0]=(byte)(i>>24);
		b[1]=(byte)(i>>16);
		b[2]=(byte)(i>>8);
		b[3]=(byte)i;
		return b;
	}
	/**
	 * 2字节数组（高字节在前）转成无符号int
	 */
	public static int byte2ArrayToInt(byte[] b) {
		// Masking keeps both bytes unsigned: {0x01, (byte)0x80} gives 384, not a negative sum.
		return (b[0] & 0xFF) << 8 | b[1] & 0xFF;
	}
}
