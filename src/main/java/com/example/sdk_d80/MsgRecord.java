/*
 * Holds one device-pushed 0x7f event, filled by the serial reader and passed to the registered
 * listener.
 */
package com.example.sdk_d80;

public class MsgRecord {	
	 public byte MsgType;//消息类型
		 //消息序列号
	 public int SN;	
		 //单元标识
	 public int Addr;	
	 public byte Groupnumber=0;	 //分组号
	 public byte[] ChangeV=new byte[8]; // 各通道变化值 0/1
	 public byte IONo; // IO号
	 public byte[] Time=new byte[7]; // 状态变化时间
	 public int[] TotalState=new int[8]; //各通道目前最新状态
	
   
}
