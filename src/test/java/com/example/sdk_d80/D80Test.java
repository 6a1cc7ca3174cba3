/*
 * Runs every D80 call against D80Device boards served on two socat pseudo-terminal pairs, ttyS9
 * and ttyS8. D80 is opened on ttyS9 once in open(), and all tests share that connection and the
 * board's state, so each test sets the outputs it reads. ttyS8 is left for tests that open and
 * close ports of their own.
 */
package com.example.sdk_d80;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import device.D80Device;

/**
 * Each call of D80 against the board stand-in, opened once: the SDK opens one port at a time.
 */
public class D80Test {
	/**
	 * INPUT0 has only bit 0 high, the input that each group's relay drives, and it is shown as the
	 * last field.
	 */
	static final String OFF="0;0;0;0;0;0;0;0", INPUT0="0;0;0;0;0;0;0;1";
	static File dir, log=new File(System.getProperty("java.io.tmpdir"), "D80Log.txt");
	static Process socat, socat2;
	static long logStart;
	static boolean opened;

	@BeforeClass
	public static void open() throws Exception {
		dir=Files.createTempDirectory("d80").toFile();
		socat=D80Device.start(dir+"/ttyS9");
		socat2=D80Device.start(dir+"/ttyS8");
		logStart=log.length();
		opened=D80.OpenIODevDebug(dir+"/ttyS9");
	}
	@AfterClass
	public static void close() {
		socat.destroy();
		socat2.destroy();
	}
	static RelayData[] relays(int groups, int timeS) {
		RelayData[] list=new RelayData[groups];
		for (int a=0;a<groups;a++) {
			list[a]=new RelayData();
			list[a].TimeS=timeS;
		}
		return list;
	}
	@Test
	public void openSyncsClockAndLogsTraffic() throws Exception {
		assertTrue(opened);
		byte[] all=Files.readAllBytes(log.toPath());
		String added=new String(all, (int)logStart, all.length-(int)logStart, "UTF-8");
		// Code 0x67 (103) sets the clock: the request, length 12, carries six date bytes, and the
		// answer, length 6, carries none.
		assertTrue(added, added.contains("Send：aa0c000167"));
		assertTrue(added, added.contains("Receive：aa06000167"));
	}
	@Test
	public void pingAnswersAddressAndGroups() {
		assertArrayEquals(new byte[] {0, 1, 8}, D80.PingDev());
	}
	@Test
	public void parametersReadBackAsWritten() {
		assertTrue(D80.SetParameter(400, 2, 1));
		// The arguments come back reversed: 400, 2, 1 reads as {2, 1, 400}.
		assertArrayEquals(new int[] {2, 1, 400}, D80.ReadParameter());
	}
	@Test
	public void outputsDriveTheirInputs() {
		assertTrue(D80.SetOutput((byte)2, (byte)2, relays(2, 5)));
		String[] io=D80.ReadIO((byte)0, (byte)8);
		for (int g=0;g<8;g++) {
			assertEquals(g==2 || g==3 ? INPUT0 : OFF, io[g]);
		}
		assertTrue(D80.SetOutput((byte)2, (byte)2, relays(2, 0)));
		assertArrayEquals(new String[] {OFF, OFF}, D80.ReadIO((byte)2, (byte)2));
	}
	@Test
	public void callbackGetsEventsUntilRemoved() throws Exception {
		BlockingQueue<MsgRecord> got=new LinkedBlockingQueue<MsgRecord>();
		assertTrue(D80.CallBackIOData(got::add));
		D80.SetOutput((byte)6, (byte)1, relays(1, 5));
		MsgRecord m=got.poll(2, TimeUnit.SECONDS);
		assertEquals(6, m.Groupnumber);
		// Here index 0 is bit 0, the reverse of the ReadIO strings.
		assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 0, 0}, m.ChangeV);
		assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0}, m.TotalState);
		D80.RemoveCallBackIOData();
		D80.SetOutput((byte)6, (byte)1, relays(1, 0));
		// Opening the relay again is still a change, so an empty queue here shows that the
		// callback was removed.
		assertNull(got.poll(500, TimeUnit.MILLISECONDS));
	}
	@Test
	public void countersCountRisingEdgesAndClear() {
		// Clear flag 1 zeroes the counters after reading, so this call only resets all eight of
		// them.
		D80.RRCounter((byte)0, (byte)8, (byte)1);
		D80.SetOutput((byte)4, (byte)2, relays(2, 5));
		D80.SetOutput((byte)4, (byte)2, relays(2, 0));
		// Group 5 closes twice and group 4 once, so the counts are 1 and 2.
		D80.SetOutput((byte)5, (byte)1, relays(1, 5));
		D80.SetOutput((byte)5, (byte)1, relays(1, 0));
		List<IOData> counts=D80.RRCounter((byte)4, (byte)2, (byte)1);
		assertEquals(1, counts.get(0).Countvalue);
		assertEquals(2, counts.get(1).Countvalue);
		Calendar today=Calendar.getInstance();
		// The date is today's, unpadded, because open() synced the board's clock.
		String date=today.get(Calendar.YEAR)+"-"+(today.get(Calendar.MONTH)+1)+"-"+today.get(Calendar.DATE)+" ";
		assertTrue(counts.get(1).DateTimeStr, counts.get(1).DateTimeStr.startsWith(date));
		counts=D80.RRCounter((byte)4, (byte)2, (byte)0);
		assertEquals(0, counts.get(0).Countvalue);
		assertEquals(0, counts.get(1).Countvalue);
	}
	@Test
	public void closeFreesThePort() {
		D80Serial first=new D80Serial();
		assertTrue(first.open(dir+"/ttyS8", 115200, false));
		// A port that is already held cannot be opened a second time, and Close frees it.
		assertFalse(new D80Serial().open(dir+"/ttyS8", 115200, false));
		first.Close();
		D80Serial again=new D80Serial();
		assertTrue(again.open(dir+"/ttyS8", 115200, false));
		again.Close();
	}
	@Test
	public void mistakesGiveNullOrFalse() {
		// Groups 7 and 8 run past the eight groups, so no answer comes back and ReadIO gives null.
		assertNull(D80.ReadIO((byte)7, (byte)2));
		D80Serial open=D80.hFSerial;
		// With no port, every call is expected to give null or false, and finally restores the
		// shared connection for the other tests.
		D80.hFSerial=null;
		try {
			assertFalse(D80.SyncDate());
			assertNull(D80.PingDev());
			assertNull(D80.ReadIO((byte)0, (byte)1));
			assertFalse(D80.SetOutput((byte)0, (byte)1, relays(1, 5)));
			assertNull(D80.ReadParameter());
			assertFalse(D80.SetParameter(1, 1, 1));
			assertNull(D80.RRCounter((byte)0, (byte)1, (byte)0));
			assertFalse(D80.OpenIODevDebug(dir+"/none"));
			assertTrue(D80.OpenIODevDebug(dir+"/ttyS8"));
			D80.CloseIODev();
		} finally {
			D80.hFSerial=open;
		}
	}
}
