/*
 * Holds one protocol frame's fields; PacktoCMD serializes it and CMDtoPack fills it from received
 * bytes.
 */
package com.example.sdk_d80;

/* 
  * 数据格式定义 
  *   
  */  
public class CMDPackStruct {
	 public byte FTag;//起始标志
	 public byte Length;//长度
	 public int UTag;//单元标识
	 public byte RspFC;//应答功能
	 
	 public int SN;//序列号
	 public byte CHC;//校验和
	 public byte[] Data=new byte[90];
	 
}
