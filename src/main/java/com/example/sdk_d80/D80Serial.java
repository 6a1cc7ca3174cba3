/*
 * Serial transport for the device protocol. open starts a background reader that scans the input
 * for 0xAA, reads each frame using its length byte and parses it with CMDtoPack. SendCMD writes a
 * frame built by PacktoCMD, records the expected function code in CurRspFC and polls Replied. The
 * reader sets Replied after copying a matching reply's payload into Returndatas, and it passes
 * frames with code 0x7f to the registered D80Interface as a MsgRecord. Only one command can be
 * pending at a time, because CurRspFC, Replied and Returndatas are single shared fields.
 */
package com.example.sdk_d80;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class D80Serial {
	/**
	 * Read by the reader thread on each frame; null disables event dispatch.
	 */
	D80Interface d80Interface = null;
	private ReadThread mReadThread;
	 public SerialPort mSerialPort = null;
	 boolean wlog=false;
	 /**
	  * Opens the port with flags 0, takes its streams and starts the reader; any exception yields
	  * false.
	  */
	 public boolean open(String path, int baudrate,boolean log){
		 wlog=log;
		    try {	 	    
		    	File device = new File(path);
		        mSerialPort = new SerialPort(device, baudrate, 0);
		        mOutputStream = mSerialPort.getOutputStream();
		        mInputStream = mSerialPort.getInputStream();
		    	
		        mReadThread = new ReadThread();
		        mReadThread.start();
		        return true;
		    } catch (Exception e) {
		    	return false;
			}	    	    	    	   
	    }
	 /**
	  * Function code of the pending command, compared with each received frame by the reader
	  * thread.
	  */
	 byte CurRspFC=0x00;
	 /**
	  * Volatile so the polling loop in SendCMD sees the reader's write; Returndatas is assigned
	  * before it, so a caller that sees true also sees the payload.
	  */
	 volatile boolean Replied=false;
	 public byte[] Returndatas=null;
	 public boolean SendCMD(byte[] buffer,byte RspFC) {
	      try {  
	    	// State is reset before writing, so a reply left over from an earlier command cannot
	    	// satisfy this one.
	    	CurRspFC=RspFC;
	        Replied=false;
	        Returndatas=null;
	         if (wlog) {  
	        	 MyLog.writeLog("Send："+bytesToHexString(buffer, buffer.length));
			 }	       	         
	        mOutputStream.write(buffer);
	        int t=0;
	        // Polls every 100 ms and gives up after 41 sleeps, about 4.1 seconds.
	        while (Replied==false) {
				Thread.sleep(100);
				t++;if (t>40) {break;}
			}       
          } catch (Exception e) {
        	  
          }
	        
		 // Any exception, including one from write, ends the wait and returns whatever Replied
		 // holds, normally false.
		 return Replied;		 	 		 
	 }
	 
	    //----------数据读取----------

    private class ReadThread extends Thread{
        @Override
        public void run() {
            super.run();              
            life=true;   
            byte[] buffer = new byte[1024];   
            byte[] readbuffer = new byte[1024];  
            // Runs until Close clears life or the input stream is gone.
            while (life){
                try {
    				try {
    					Thread.sleep(1);
    				} catch (InterruptedException e) {}
					if (mInputStream != null) {
							InputStreamRead(buffer,1);
							String hexstr=Integer.toHexString(buffer[0] & 0xFF);
							// Bytes are dropped one at a time until the 0xAA start tag appears.
							if (hexstr.toUpperCase().equals("AA")) {
								System.arraycopy(buffer, 0, readbuffer, 0, 1);
								
								// The next four bytes are Length, the two unit-tag bytes and the
								// function code, so buffer[0] holds Length.
								if (InputStreamRead(buffer,4)==4) {									
									System.arraycopy(buffer, 0, readbuffer, 1, 4);										
									// E.g. Length 12 leaves 9 bytes: six payload bytes, two SN
									// bytes and the checksum.
									int len=buffer[0]-3;  // 剩余字节数：帧总长(Length+2)减去已读取的5字节
									if (InputStreamRead(buffer,len)==len) {								 
										System.arraycopy(buffer, 0, readbuffer, 5, len); 
										// The whole frame of Length+2 bytes is parsed.
										CMDPackStruct pack=CMDtoPack(readbuffer,5+len);
										if (pack!=null) {
											// Only a reply whose function code equals the pending
											// one is stored for SendCMD.
											if (pack.RspFC==CurRspFC) {
												Returndatas=new byte[pack.Data.length];
												System.arraycopy(pack.Data, 0, Returndatas, 0, pack.Data.length);
												Replied=true;
											}
											if (d80Interface!=null) {													
												// Unsolicited 0x7f frames become a MsgRecord; other
												// frames are only logged.
												if (pack.RspFC==0x7f) {
													// 设备主动上报的IO事件
													MsgRecord msgRecord=new MsgRecord();
													msgRecord.IONo=pack.Data[1];
													msgRecord.MsgType=pack.Data[0];
													msgRecord.SN=pack.SN;
													msgRecord.Addr=pack.UTag;
													msgRecord.Groupnumber=pack.Data[1];
													for (int a=0;a<8;a++) {
														   // Bit a of Data[2] goes to ChangeV[a], least
														   // significant first, e.g. 0x05 sets entries 0 and 2.
														   msgRecord.ChangeV[a]=(byte)((pack.Data[2]>>a)&1);
													}
													for (int a=0;a<8;a++) {
														msgRecord.TotalState[a]=(pack.Data[3]>>a)&1;
													}
													for (int a=0;a<7;a++) {
														// Time takes the seven bytes Data[4] to Data[10].
														msgRecord.Time[a]=pack.Data[a+4];
											        }
													d80Interface.CallBackMethod(msgRecord);
												}else{
													if (wlog) {  
										        	 MyLog.writeLog("Receive："+bytesToHexString(readbuffer, 5+len));
												    }
												}
											}else{			
												// Without a listener, 0x7f frames are not logged.
												if (wlog) {  if (pack.RspFC!=0x7f) {
									        	 MyLog.writeLog("Receive："+bytesToHexString(readbuffer, 5+len));}
											    }
											}
										}
						 		    }
								}									
							}
						}else{
							break;
						}                 
                } catch (Exception e) {
				    // Exceptions are printed, and the loop goes on scanning for the next start
				    // tag.
				    e.printStackTrace();
				}
            }            
        }
    }
    /**
     * Splits a frame of size bytes: header fields from bytes 0 to 4, SN from the two bytes before
     * the last, CHC from the last byte, and the size-8 bytes in between as Data. A size below 8
     * makes the array size negative, which the catch turns into null.
     */
    public CMDPackStruct CMDtoPack(byte[] readbuffer,int size){
    	CMDPackStruct pack=new CMDPackStruct();
		try {
			 pack.FTag=readbuffer[0];
			 pack.Length=readbuffer[1];
			 byte[] byteArray=new byte[2];
			 byteArray[0]=readbuffer[2];byteArray[1]=readbuffer[3];
			 pack.UTag=FunctionU.byte2ArrayToInt(byteArray);
			 pack.RspFC=readbuffer[4];
		     byteArray[0]=readbuffer[size-3];byteArray[1]=readbuffer[size-2];			 
			 pack.SN=FunctionU.byte2ArrayToInt(byteArray);
			 
			 pack.CHC=readbuffer[size-1];
		     pack.Data=new byte[size-8];
		     for (int a=0;a<(size-8);a++) {
		    	 pack.Data[a]=readbuffer[a+5];
			}
		} catch (Exception e) {		
			return null;
		}	        
    	return pack;
    }
    /**
     * Serializes a frame of Length+2 bytes: tag, Length, the last two bytes of UTag, function
     * code, Length-6 payload bytes from Data, the last two bytes of SN, then the checksum. E.g.
     * Length 6 gives 8 bytes, with SN at indices 5 and 6 and the checksum at 7.
     */
    public byte[] PacktoCMD(CMDPackStruct pack){
    	int datalen=pack.Length+2;
        byte[] cmdarr = new byte[datalen];//帧总长 = Length + 2
        cmdarr[0]=pack.FTag;cmdarr[1]=pack.Length;
        byte[] d=FunctionU.intToByteArray(pack.UTag);
 		cmdarr[2]=d[2];cmdarr[3]=d[3];
 		cmdarr[4]=pack.RspFC;
 		int x=0;
        datalen=pack.Length-6;
 		for (int a=0;a<datalen;a++) {
 			cmdarr[4+a+1]=pack.Data[a];
		}
 		d=FunctionU.intToByteArray(pack.SN);
 		cmdarr[pack.Length-1]=d[2];cmdarr[pack.Length+0]=d[3];
 		// 校验和：前Length+1个字节之和
 		for (int a=0;a<pack.Length+1;a++) {
 			// Summing signed bytes and casting to byte gives the same low 8 bits as an unsigned
 			// sum.
 			x=x+cmdarr[a];
		}
 		cmdarr[pack.Length+1]=(byte)x;
    	return cmdarr;
    }
    /**
     * Spins without sleeping until at least size bytes are available, then reads size bytes. It
     * returns 0 when the stream is null or life is cleared while waiting.
     */
    private int InputStreamRead(byte[] buffer,int size){    	
    	life=true;
    	while (life) {
			if (mInputStream==null) {return 0;}
    		try {
    			int available = mInputStream.available();
    			if (available>=size) {
    				mInputStream.read(buffer, 0, size);
    				return size;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}		
		return 0;   	
    }
    
    /**
     * 右对齐
     * @param src
     * @param len
     * @param ch
     */
    public static String padRight(String src, int len, char ch) {  
    	    // Padding goes on the left: ("ab", 5, '0') gives "000ab"; a string already at least
    	    // len long is returned unchanged.
    	    int diff = len - src.length(); 
    	    if (diff <= 0) { 
    	     return src; 
    	    } 
    	    char[] charr = new char[len]; 
    	    System.arraycopy(src.toCharArray(), 0, charr, diff, src.length()); 
    	    for (int i = 0; i < diff; i++) { 
    	     charr[i] = ch; 
    	    } 
    	    return new String(charr); 
   }
    /** 
     * 从指定位置获取4个字节 
     * @param src 
     * @param offset 
     */  
    public static int bytesToInt2(byte[] src, int offset) {  
        // Reads four bytes from offset, most significant first; offset+3 must be within src.
        int value = ((src[offset] & 0xFF) << 24) | ((src[offset + 1] & 0xFF) << 16)  
                | ((src[offset + 2] & 0xFF) << 8) | (src[offset + 3] & 0xFF);  
        

        
        return value;  
    }       	
	/**
	 * 将byte转成16进制的字符串
	 * 
	 * @param b
	 */
	public static String BytetoHexString(byte b) {
		// Masks to 0 to 255 and pads to two lowercase digits, e.g. 0x0A gives "0a".
		String str = Integer.toHexString(b & 0xff);
		if (str.length() == 1) {
			str = '0' + str;
		}
		return str;
	}
	public long getUnsignedIntt(int data) {		
		// Reinterprets the int as unsigned, e.g. -1 gives 4294967295.
		return data&0x0ffffffffl;
	}
	/**
	 * 将字节数组转化成16进制的字符串
	 * 
	 * @param src
	 * @param len
	 */
	public  static String bytesToHexString(byte[] src, int len) {

		StringBuilder stringBuilder = new StringBuilder("");
		// A null array or a non-positive len returns null rather than an empty string.
		if (src == null || len <= 0) {
			return null;
		}
		for (int i = 0; i < len; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Single-digit values get a leading 0, so every byte takes two characters.
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}
    //----------关闭连接----------
    public void Close(){
    	if (mSerialPort!=null) {
	        try {
	        	// Clearing life and waiting a second gives the reader thread time to leave its
	        	// loop before the stream is closed.
	        	life=false;
	        	Thread.sleep(1000);
				mInputStream.close();
				mSerialPort.close();
				mSerialPort=null;
				mInputStream=null;
			} catch (Exception e) {  		
    		}
    	}
    }  

			
		/**
		 * Loop flag shared by the reader thread, InputStreamRead and Close.
		 */
		private boolean life=true;
		/**
		 * Implemented by callers to receive 0x7f event frames, invoked on the reader thread.
		 */
		public interface D80Interface {
			public void CallBackMethod(MsgRecord msgRecord);
		}
		public void setCallfuc(D80Interface mc){
			this.d80Interface=mc;
		}	
		public void RemoveCallfuc(){
			this.d80Interface=null;
		}	
		protected OutputStream mOutputStream;
		private InputStream mInputStream;
}
