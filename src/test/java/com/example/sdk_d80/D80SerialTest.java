/*
 * Checks that D80Serial.PacktoCMD lays out a frame and that CMDtoPack reads the same fields back.
 */
package com.example.sdk_d80;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class D80SerialTest {
	static void roundTrip(int length, int fc, byte[] data) {
		D80Serial serial=new D80Serial();
		CMDPackStruct pack=new CMDPackStruct();
		pack.FTag=(byte)0xAA;
		pack.Length=(byte)length;
		pack.UTag=0x0001;
		pack.RspFC=(byte)fc;
		System.arraycopy(data, 0, pack.Data, 0, data.length);
		pack.SN=0x1387;
		byte[] frame=serial.PacktoCMD(pack);
		// The frame is FTag, then Length, then Length bytes: UTag (two bytes, high first), RspFC,
		// the data, SN (two bytes) and a checksum. That makes 6 plus the data length, e.g. 12 for
		// six date bytes.
		assertEquals(length+2, frame.length);
		assertEquals((byte)0xAA, frame[0]);
		assertArrayEquals(new byte[] {0, 1}, Arrays.copyOfRange(frame, 2, 4));
		assertArrayEquals(new byte[] {0x13, (byte)0x87}, Arrays.copyOfRange(frame, length-1, length+1));
		int sum=0;
		// The checksum is the low byte of the sum of every earlier byte, FTag and Length included.
		for (int a=0;a<length+1;a++) {
			sum+=frame[a]&0xFF;
		}
		assertEquals((byte)sum, frame[length+1]);
		CMDPackStruct back=serial.CMDtoPack(frame, frame.length);
		assertEquals(1, back.UTag);
		assertEquals((byte)fc, back.RspFC);
		assertEquals(0x1387, back.SN);
		assertArrayEquals(data, back.Data);
	}
	@Test
	public void framesWithAndWithoutDataRoundTrip() {
		roundTrip(6, 112, new byte[0]);
		roundTrip(12, 103, new byte[] {26, 12, 16, 23, 59, 58});
	}
}
