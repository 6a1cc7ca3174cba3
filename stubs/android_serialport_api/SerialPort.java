/*
 * Stand-in for android_serialport_api.SerialPort, the JNI serial-port class of Android boards,
 * which does not load on a desktop JVM. It hands the work on to jSerialComm; only the members
 * that D80Serial calls are here.
 */
package android_serialport_api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
	private final com.fazecast.jSerialComm.SerialPort port;

	/**
	 * flags is ignored here, whereas the Android class passes it on to the native open of the
	 * device.
	 */
	public SerialPort(File device, int baudrate, int flags) throws IOException {
		port=com.fazecast.jSerialComm.SerialPort.getCommPort(device.getPath());
		port.setBaudRate(baudrate);
		port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
		if (!port.openPort()) {
			throw new IOException("cannot open "+device);
		}
	}
	public InputStream getInputStream() {
		return port.getInputStream();
	}
	public OutputStream getOutputStream() {
		return port.getOutputStream();
	}
	public void close() {
		port.closePort();
	}
}
