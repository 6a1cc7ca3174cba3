/*
 * Per-group output settings that SetOutput packs as four bytes each.
 */
package com.example.sdk_d80;

public class RelayData {	
	 //输出持续时间
	 public Integer TimeS=5;	
	 //输出电平长度
	 public Byte PWM=0x05;	
	 //输出电平高低切换周期
	 public Byte Period=0x05;	
   
}
