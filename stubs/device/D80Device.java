/*
 * Stands in for the D80 IO board, which this machine does not have: it serves one end of a pair of
 * linked pseudo-terminals made by socat, and the SDK opens the other end as its serial port.
 * 8 groups, each with 8 inputs, one relay wired back to input 0 of its own group and one counter;
 * 16-bit parameter registers and a clock. PWM and Period of the relays are not simulated.
 */
package device;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;

public class D80Device {
	static final int GROUPS=8;
	final byte[] inputs=new byte[GROUPS];
	final int[] counts=new int[GROUPS];
	final byte[][] countTimes=new byte[GROUPS][7];
	final int[] registers=new int[65536];
	Duration clock=Duration.between(LocalDateTime.now(), LocalDateTime.of(2000, 1, 1, 0, 0));
	int events=0;
	final DataInputStream in;
	final OutputStream out;

	D80Device(File tty) throws IOException {
		in=new DataInputStream(new FileInputStream(tty));
		out=new FileOutputStream(tty);
	}
	/**
	 * Links PORT to PORT-d80 with socat, serves PORT-d80 in a daemon thread and returns socat.
	 */
	public static Process start(String port) throws Exception {
		Process socat=new ProcessBuilder("socat", "pty,raw,echo=0,link="+port, "pty,raw,echo=0,link="+port+"-d80").inheritIO().start();
		File tty=new File(port+"-d80");
		while (!new File(port).exists() || !tty.exists()) {
			if (!socat.isAlive()) {
				throw new IOException("socat ended with "+socat.exitValue());
			}
			Thread.sleep(50);
		}
		D80Device device=new D80Device(tty);
		Thread t=new Thread(device::serve);
		t.setDaemon(true);
		t.start();
		return socat;
	}
	public static void main(String[] args) throws Exception {
		Process socat=start(args[0]);
		System.out.println("D80 board stand-in listening on "+args[0]);
		socat.waitFor();
	}
	void serve() {
		try {
			while (true) {
				if (in.readUnsignedByte()!=0xAA) {
					continue;
				}
				int len=in.readUnsignedByte();
				byte[] f=new byte[len+2];
				f[0]=(byte)0xAA;
				f[1]=(byte)len;
				in.readFully(f, 2, len);
				if (f[len+1]!=sum(f, len+1)) {
					continue;
				}
				byte[] data=answer(f[4], ByteBuffer.wrap(Arrays.copyOfRange(f, 5, len-1)));
				if (data!=null) {
					send(f[4], data, f[len-1], f[len]);
				}
			}
		} catch (IOException e) {
		}
	}
	static byte sum(byte[] f, int n) {
		int x=0;
		for (int a=0;a<n;a++) {
			x+=f[a];
		}
		return (byte)x;
	}
	void send(byte fc, byte[] data, byte snHigh, byte snLow) throws IOException {
		int len=data.length+6;
		byte[] f=new byte[len+2];
		f[0]=(byte)0xAA;
		f[1]=(byte)len;
		f[3]=1;
		f[4]=fc;
		System.arraycopy(data, 0, f, 5, data.length);
		f[len-1]=snHigh;
		f[len]=snLow;
		f[len+1]=sum(f, len+1);
		out.write(f);
	}
	/**
	 * The answer's data to a request, or null for no answer.
	 */
	byte[] answer(byte fc, ByteBuffer d) throws IOException {
		switch (fc) {
		case 103:
			clock=Duration.between(LocalDateTime.now(), LocalDateTime.of(2000+d.get(), d.get(), d.get(), d.get(), d.get(), d.get()));
			return new byte[0];
		case 112:
			return new byte[] {0, 1, GROUPS};
		case 3:
		case 16: {
			int register=d.getShort()&0xFFFF, count=d.getShort()&0xFFFF;
			if (fc==16) {
				for (int a=0;a<count;a++) {
					registers[register+a]=d.getShort()&0xFFFF;
				}
				return Arrays.copyOf(d.array(), 4);
			}
			ByteBuffer b=ByteBuffer.allocate(2*count);
			for (int a=0;a<count;a++) {
				b.putShort((short)registers[register+a]);
			}
			return b.array();
		}
		}
		int start=d.get()&0xFF, groups=d.get()&0xFF;
		if (start+groups>GROUPS) {
			return null;
		}
		switch (fc) {
		case 65:
			return Arrays.copyOfRange(inputs, start, start+groups);
		case 68:
			for (int g=start;g<start+groups;g++) {
				int timeS=d.getShort()&0xFFFF;
				d.getShort();
				setRelay(g, timeS>0);
			}
			return new byte[0];
		case 66:
			ByteBuffer b=ByteBuffer.allocate(11*groups);
			for (int g=start;g<start+groups;g++) {
				b.putInt(counts[g]).put(countTimes[g]);
			}
			if (d.get()!=0) {
				Arrays.fill(counts, start, start+groups, 0);
			}
			return b.array();
		}
		return null;
	}
	void setRelay(int g, boolean closed) throws IOException {
		byte old=inputs[g];
		inputs[g]=(byte)(closed ? old|1 : old&~1);
		if (inputs[g]==old) {
			return;
		}
		byte[] time=now();
		if (closed) {
			counts[g]++;
			countTimes[g]=time;
		}
		events++;
		byte[] data=ByteBuffer.allocate(11).put(new byte[] {1, (byte)g, 1, inputs[g]}).put(time).array();
		send((byte)0x7F, data, (byte)(events>>8), (byte)events);
	}
	byte[] now() {
		LocalDateTime t=LocalDateTime.now().plus(clock);
		return new byte[] {(byte)(t.getYear()-2000), (byte)t.getMonthValue(), (byte)t.getDayOfMonth(),
				(byte)t.getHour(), (byte)t.getMinute(), (byte)t.getSecond(), (byte)(t.getNano()/10000000)};
	}
}
