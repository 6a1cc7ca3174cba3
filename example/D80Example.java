/*
 * Opens a D80 board on the port given as the first argument, or on the default port, and prints
 * the result of each call once: ping, parameter write and read, a relay write, an input read, two
 * counter reads, then callback removal and close. The IO-event callback is registered before
 * SetOutput, so input changes caused by the relay write can be printed while the program runs.
 */
import com.example.sdk_d80.D80;
import com.example.sdk_d80.D80Serial;
import com.example.sdk_d80.IOData;
import com.example.sdk_d80.MsgRecord;
import com.example.sdk_d80.RelayData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Makes each call of D80 once and prints what came back. Argument: the serial port (default /dev/ttyS9).
 */
public class D80Example {
	public static void main(String[] args) throws Exception {
		boolean opened=args.length>0 ? D80.OpenIODevDebug(args[0]) : D80.OpenIODev();
		System.out.println("open and clock sync: "+opened);
		byte[] ping=D80.PingDev();
		System.out.println("PingDev: "+(ping==null ? null : D80Serial.bytesToHexString(ping, ping.length)));
		System.out.println("SetParameter: "+D80.SetParameter(20, 1, 0));
		System.out.println("ReadParameter: "+Arrays.toString(D80.ReadParameter()));
		D80.CallBackIOData(new D80Serial.D80Interface() {
			public void CallBackMethod(MsgRecord m) {
				System.out.println("IO event: group "+m.Groupnumber+" changed "+Arrays.toString(m.ChangeV)
						+" state "+Arrays.toString(m.TotalState)+" time "+Arrays.toString(m.Time));
			}
		});
		RelayData[] relays={new RelayData(), new RelayData()};
		System.out.println("SetOutput: "+D80.SetOutput((byte)0, (byte)2, relays));
		System.out.println("ReadIO: "+Arrays.toString(D80.ReadIO((byte)0, (byte)8)));
		for (byte clear=0;clear<2;clear++) {
			List<IOData> counts=D80.RRCounter((byte)0, (byte)2, clear);
			System.out.print("RRCounter (clear "+clear+"):"+(counts==null ? " null" : ""));
			// The first pass reads the counters as they are, and the second asks for them to be
			// cleared after reading. A null list prints as null and is skipped.
			for (IOData d : counts==null ? Collections.<IOData>emptyList() : counts) {
				System.out.print(" "+d.Countvalue+" at "+d.DateTimeStr);
			}
			System.out.println();
		}
		System.out.println("RemoveCallBackIOData: "+D80.RemoveCallBackIOData());
		D80.CloseIODev();
	}
}
