/*
 * Static front end for the device that owns one shared D80Serial link and one shared sequence
 * counter. The open calls create the link and immediately send a time sync. Every later command
 * needs the link open and otherwise returns false or null. Each command fills a CMDPackStruct with
 * start tag 0xAA, unit tag 1, a function code and its payload, then bumps SN. It serializes the
 * frame with PacktoCMD and blocks in SendCMD until a reply with the same function code arrives or
 * about four seconds pass. Reply payloads are then read from the link's Returndatas field.
 */
package com.example.sdk_d80;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class D80 {
	/**
	 * Returns a fixed string and touches no device state.
	 */
	public static String showLog() {
		return "jar--返回";
	}
	/**
	 * Single link shared by all static methods; null means closed, and the open methods act only
	 * while it is null.
	 */
	static D80Serial hFSerial=null;
	/**
	 * Sequence number shared by every command; each command increments it first and wraps values
	 * above 5000 back to 1, so sent values stay within 1 to 5000.
	 */
	static int SN=1;
	 /* 
	  * 打开串口（记录日志）并同步时间
	  * @param 串口地址
	  * @return 成功返回True,否则False
	  */  
	public static boolean  OpenIODevDebug(String comm) {	 
		 // Opening twice without CloseIODev returns false and keeps the existing link. A failed
		 // time sync also returns false but leaves the link open, so CloseIODev is needed before
		 // calling again.
		 if (hFSerial==null) {
			 hFSerial=new D80Serial();
			 // The true flag makes D80Serial log every sent and received frame as hex; on open
			 // failure the field is reset so a later call can try again.
			 if (!hFSerial.open(comm, 115200, true)) {hFSerial=null;return false;}
			 return SyncDate();
		}
		return false;
	}
	 /* 
	  * 打开默认串口并同步时间
	  * @return 成功返回True,否则False
	  */  
	public static boolean  OpenIODev() {
		 if (hFSerial==null) {
			 hFSerial=new D80Serial();
			 // Same as the debug variant, but on a fixed device path with logging off.
			 if (!hFSerial.open("/dev/ttyS9", 115200 , false)) {hFSerial=null;return false;}
			 return SyncDate();
		}
		return false;
	}
	 /* 
	  * 关闭串口
	  */  
	public static void  CloseIODev() {
		 if (hFSerial!=null) {
			 hFSerial.Close();
			 // Clearing the field lets the open methods create a new link.
			 hFSerial=null;
		}
	}
	 /* 
	  * 同步时间
	  * @return 成功返回True,否则False
	  */  
	public static boolean  SyncDate() {
		 if (hFSerial!=null) {
			 CMDPackStruct PackS=new CMDPackStruct();
			 PackS.FTag=(byte)0xAA;
			 // Length 12 gives a 14-byte frame whose payload is Length-6 = 6 bytes: year minus
			 // 2000, month, day, hour, minute, second.
			 PackS.Length=0x0C;
			 PackS.UTag=0x0001;
			 PackS.RspFC=103;
			 
		    byte[] TimeX=new byte[6];
			Calendar CD=Calendar.getInstance();
			TimeX[0]=(byte)(CD.get(Calendar.YEAR)-2000);		 
			// Calendar months start at 0, hence the +1.
			TimeX[1]=(byte)(CD.get(Calendar.MONTH)+1);
			TimeX[2]=(byte)CD.get(Calendar.DATE);
			TimeX[3]=(byte)CD.get(Calendar.HOUR_OF_DAY);
			TimeX[4]=(byte)CD.get(Calendar.MINUTE);
			TimeX[5]=(byte)CD.get(Calendar.SECOND);
			 
			 for (int a=0;a<6;a++) {		 
				 PackS.Data[a]=TimeX[a];
			 }
			 SN++;if (SN>5000) {SN=1;}
			 PackS.SN=SN;
			 byte[] cmds=hFSerial.PacktoCMD(PackS);
			 // Success means only that a reply with function code 103 arrived in time; its content
			 // is not inspected.
			 return hFSerial.SendCMD(cmds, PackS.RspFC);
		}
		 return false;
	}
	 /* 
	  * 读取IO状态
	  * @param 	StartGroupNum 起始Groupnumber
	  * @param 	Groups 读取的组数
	  * @return 成功返回数组 失败返回NULL
	  */  
	public static String[] ReadIO(byte StartGroupNum,byte Groups) {
		 if (hFSerial!=null) {
			 CMDPackStruct PackS=new CMDPackStruct();
			 PackS.FTag=(byte)0xAA;
			 // Length 8 leaves a two-byte payload: start group and group count.
			 PackS.Length=0x08;
			 PackS.UTag=0x0001;
			 PackS.RspFC=65;
			 
			 PackS.Data[0]=StartGroupNum;
			 PackS.Data[1]=Groups;
			 SN++;if (SN>5000) {SN=1;}
			 PackS.SN=SN;
			 byte[] cmds=hFSerial.PacktoCMD(PackS);
			 // Each reply data byte becomes one string of its eight bits, so the array length
			 // follows the reply frame, not Groups.
			 if (hFSerial.SendCMD(cmds, PackS.RspFC)) {
				 String ret[]=new String[hFSerial.Returndatas.length];
				 for (int a=0;a<hFSerial.Returndatas.length;a++) {
				    ret[a]=getBit(hFSerial.Returndatas[a]);
				 }
				return ret;
			}
			return null;
		}
		return null;
	}
	/**
	 * Renders a byte as its bits from most to least significant, separated by semicolons, e.g.
	 * 0x05 gives 0;0;0;0;0;1;0;1. Shifting the sign-extended int still yields the right bit for
	 * negative bytes.
	 */
	public static String getBit(byte by) {
	    StringBuffer sb = new StringBuffer();  
	    sb.append((by >> 7) & 0x1);  
	    sb.append(';'); 
	    sb.append((by >> 6) & 0x1);  
	    sb.append(';'); 
	    sb.append((by >> 5) & 0x1);  
	    sb.append(';'); 
	    sb.append((by >> 4) & 0x1);  
	    sb.append(';'); 
	    sb.append((by >> 3) & 0x1);  
	    sb.append(';'); 
	    sb.append((by >> 2) & 0x1);  
	    sb.append(';'); 
	    sb.append((by >> 1) & 0x1);  
	    sb.append(';'); 
	    sb.append((by >> 0) & 0x1);  
	    return sb.toString();  
	}
	 /* 
	  * testDevice
	  * @return 返回设备应答数据，失败返回NULL
	  */ 
	public static byte[] PingDev() {
		 if (hFSerial!=null) {
			 CMDPackStruct PackS=new CMDPackStruct();
			 PackS.FTag=(byte)0xAA;
			 // Length 6 means an empty payload: an 8-byte frame of tag, length, unit tag, function
			 // code, SN and checksum.
			 PackS.Length=0x06;
			 PackS.UTag=0x0001;
			 PackS.RspFC=112;
			 SN++;if (SN>5000) {SN=1;}
			 PackS.SN=SN;
			 byte[] cmds=hFSerial.PacktoCMD(PackS);
			 if (hFSerial.SendCMD(cmds, PackS.RspFC)){
				 byte[] Returndatas=new byte[hFSerial.Returndatas.length];
				 // A copy is returned, so later commands, which reset the shared field, do not
				 // affect what the caller holds.
				 System.arraycopy(hFSerial.Returndatas, 0, Returndatas, 0, hFSerial.Returndatas.length);return Returndatas;
			}
			return null;
		}
		return null;
	}
	 /* 
	  * 输出Output
	  * @param 	StartGroupNum 起始Groupnumber
	  * @param 	Groups 组数
	  * @param 	RelayDataList  Groups长度集合
	  * @return 成功True
	  */  
	public static boolean  SetOutput(byte StartGroupNum,byte Groups,RelayData[] RelayDataList) {
		 if (hFSerial!=null) {
			 CMDPackStruct PackS=new CMDPackStruct();
			 PackS.FTag=(byte)0xAA;
			 // Each group adds 4 payload bytes after the 2-byte header, e.g. Groups=2 gives Length
			 // 16 and a 10-byte payload. Data holds 90 bytes, so Groups must stay at most 22, and
			 // RelayDataList needs at least Groups entries.
			 PackS.Length=(byte)(0x08+4*Groups);
			 PackS.UTag=0x0001;
			 PackS.RspFC=68;
			 
			 PackS.Data[0]=StartGroupNum;
			 PackS.Data[1]=Groups;
			 
		    int x=0;
		    for (int a=0;a<Groups;a++) {
		       // Only the last two of the four bytes from FunctionU.intToByteArray are sent for
		       // TimeS, followed by PWM and Period at one byte each.
		       byte[] TimeSarr=FunctionU.intToByteArray(RelayDataList[a].TimeS);
		       PackS.Data[2+x]=TimeSarr[2];
		       PackS.Data[3+x]=TimeSarr[3];
		       PackS.Data[4+x]=RelayDataList[a].PWM;
		       PackS.Data[5+x]=RelayDataList[a].Period;
		       x=x+4;
			}
			 SN++;if (SN>5000) {SN=1;}
			 PackS.SN=SN;
			 byte[] cmds=hFSerial.PacktoCMD(PackS);
			return hFSerial.SendCMD(cmds, PackS.RspFC);
		}
		return false;
	}
	 /* 
	  * 读取全局参数
	  * @return 三个参数值（读取失败时为0），未打开串口时返回NULL
	  */  
	public static int[] ReadParameter() {
		// Allocated before the checks, so a send that gets no reply still returns three zeros;
		// null comes only from a closed link.
		int[] Returndatas=new int[3];
		 if (hFSerial!=null) {
			 CMDPackStruct PackS=new CMDPackStruct();
			 PackS.FTag=(byte)0xAA;
			 PackS.Length=0x0A;
			 PackS.UTag=0x0001;
			 PackS.RspFC=3;
			 // Fixed four-byte request payload; SetParameter sends the same four bytes ahead of
			 // its values.
			 PackS.Data[0]=0x00;
			 PackS.Data[1]=0x08;
			 PackS.Data[2]=0x00;
			 PackS.Data[3]=0x05;
			 SN++;if (SN>5000) {SN=1;}
			 PackS.SN=SN;
			 byte[] cmds=hFSerial.PacktoCMD(PackS);
			 if (hFSerial.SendCMD(cmds, PackS.RspFC)){
				 byte[] rescmds=new byte[2];
				 rescmds[0]=hFSerial.Returndatas[0];
				 rescmds[ 1]=hFSerial.Returndatas[1];
				 // Values come from reply data bytes 0-1, 2-3 and 8-9, with each pair combined by
				 // FunctionU.byte2ArrayToInt.
				 Returndatas[0]=FunctionU.byte2ArrayToInt(rescmds);
				 
				 rescmds[0]=hFSerial.Returndatas[2];
				 rescmds[ 1]=hFSerial.Returndatas[3];
				 Returndatas[1]=FunctionU.byte2ArrayToInt(rescmds);
				 
				 rescmds[0]=hFSerial.Returndatas[8];
				 rescmds[ 1]=hFSerial.Returndatas[9];
				 Returndatas[2]=FunctionU.byte2ArrayToInt(rescmds);

				}
				return Returndatas;
		}
		return null;
	}
	 /* 
	  * 设置全局参数
	  * @param 	Filtrationtime 过滤时间
	  * @param 	IOMode IO模式
	  * @param 	keep
	  * @return 成功True
	  */  
	public static boolean  SetParameter(int Filtrationtime,int IOMode,int keep) {
		 if (hFSerial!=null) {
			 CMDPackStruct PackS=new CMDPackStruct();
			 PackS.FTag=(byte)0xAA;
			 // Length 20 gives a 14-byte payload: the 4-byte header, then IOMode, keep, four zero
			 // bytes and Filtrationtime, each value taking two bytes.
			 PackS.Length=0x14;
			 PackS.UTag=0x0001;
			 PackS.RspFC=16;
			 
			 PackS.Data[0]=0x00;
			 PackS.Data[1]=0x08;
			 PackS.Data[2]=0x00;
			 PackS.Data[3]=0x05;
			 
			 byte[] Packdata=FunctionU.intToByteArray(IOMode);
			 // Only the last two of the four bytes returned by FunctionU.intToByteArray are sent
			 // for each value.
			 PackS.Data[4]=Packdata[2];PackS.Data[5]=Packdata[3];
			 Packdata=FunctionU.intToByteArray(keep);
			 PackS.Data[6]=Packdata[2];PackS.Data[7]=Packdata[3];
			 PackS.Data[8]=0;PackS.Data[9]=0;
			 PackS.Data[10]=0;PackS.Data[11]=0;
			 Packdata=FunctionU.intToByteArray(Filtrationtime);
			 PackS.Data[12]=Packdata[2];PackS.Data[13]=Packdata[3];
			 
			 SN++;if (SN>5000) {SN=1;}
			 PackS.SN=SN;
			 byte[] cmds=hFSerial.PacktoCMD(PackS);
			 if (hFSerial.SendCMD(cmds, PackS.RspFC)) {
				 return true;
			}
			return false;
		}
		return false;
	}
	 /* 
	  * 读取/清零计数器
	  * @param 	StartGroupNum 起始Groupnumber
	  * @param 	Groups 组数
	  * @param 	RRFlag 清零标志
	  * @return List
	  */  
	public static List<IOData> RRCounter(byte StartGroupNum,byte Groups,byte RRFlag) {
		 if (hFSerial!=null) {
			 CMDPackStruct PackS=new CMDPackStruct();
			 PackS.FTag=(byte)0xAA;
			 // Length 9 gives a three-byte payload: start group, group count and RRFlag.
			 PackS.Length=0x09;
			 PackS.UTag=0x0001;
			 PackS.RspFC=66;
			 
			 PackS.Data[0]=StartGroupNum;
			 PackS.Data[1]=Groups;
			 PackS.Data[2]=RRFlag;
			 
			 SN++;if (SN>5000) {SN=1;}
			 PackS.SN=SN;
			 byte[] cmds=hFSerial.PacktoCMD(PackS);
			 if (hFSerial.SendCMD(cmds, PackS.RspFC)) {
				 List<IOData> list=new ArrayList<IOData>();
				 byte[] bytes=new byte[4];
			     int p=0;
				 // Each group occupies 11 reply bytes, a 4-byte count read most significant first
				 // and then 7 time bytes, so group a starts at offset 11*a. The reply must hold at
				 // least 11*Groups data bytes, or the indexing throws.
				 for (int a=0;a<Groups;a++) {
					 bytes[3]=hFSerial.Returndatas[3+p];
					 bytes[2]=hFSerial.Returndatas[2+p];
					 bytes[1]=hFSerial.Returndatas[1+p];
					 bytes[0]=hFSerial.Returndatas[0+p];
					 // E.g. bytes 00 00 01 2C give 300.
					 int d=byteArrayToInt(bytes);
					 IOData iOData=new IOData();
					 iOData.Countvalue=d;
					 // The year byte is added to 2000 as a number before string conversion. The
					 // other fields print as signed decimals without padding, in the form y-M-d
					 // h:m:s, followed by a colon and the seventh byte.
					 String y=2000+hFSerial.Returndatas[4+p]+"";
					 String t=y+"-"+hFSerial.Returndatas[5+p]+"-"+hFSerial.Returndatas[6+p]+" "+
					 hFSerial.Returndatas[7+p]+":"+hFSerial.Returndatas[8+p]+":"+hFSerial.Returndatas[9+p]+":"+hFSerial.Returndatas[10+p];
					 iOData.DateTimeStr=t;
					 list.add(iOData);
					 p=p+4+7;
				}return list;
			}
			return null;
		}
		return null;
	}
    /**
     * Combines four bytes most significant first; masking with 0xFF keeps negative bytes from
     * sign-extending, e.g. FF FF FF FE gives -2.
     */
    public static int byteArrayToInt(byte[] b) {
	        return   b[3] & 0xFF |
	                (b[2] & 0xFF) << 8 |
	                (b[1] & 0xFF) << 16 |
	                (b[0] & 0xFF) << 24;
	    }
		/**
		 * 注册事件
		 */			
		public static boolean CallBackIOData(D80Serial.D80Interface mc) {			
			// The listener is stored on the current link only, so it must be registered after
			// opening, and it is gone once the link is closed and recreated.
			if (hFSerial!=null) {
				// The reader thread calls it for every frame with function code 0x7f.
				hFSerial.setCallfuc(mc);
				return true;
			}
			return false;
		}
		/**
		 * 注销事件
		 */			
		public static boolean RemoveCallBackIOData() {
			if (hFSerial!=null) {
				hFSerial.RemoveCallfuc();
			}
			// Returns true even when no link is open.
			return true;
		}		
}
