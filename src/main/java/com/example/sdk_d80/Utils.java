/*
 * Provides only a method returning a fixed string, and holds no state.
 */
package com.example.sdk_d80;

public class Utils {
	public static String showLog() {
		return "jar--返回";
	}
}
