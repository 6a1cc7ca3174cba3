/*
 * Holds one counter group's value and its formatted time from RRCounter.
 */
package com.example.sdk_d80;

public class IOData {	
	 ///计数记录
	 public int Countvalue=0;
	 public String DateTimeStr="";
   
}
