/*
 * Appends one time-stamped line per call to D80Log.txt in the JVM temporary directory, reopening
 * the file each time.
 */
package com.example.sdk_d80;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyLog {
	/**
	 * 写日志：临时目录下的D80Log.txt，每行为时间加内容
	 */
	public static synchronized void writeLog(String text) {
		File file=new File(System.getProperty("java.io.tmpdir"), "D80Log.txt");
		String time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		// Append mode keeps earlier lines, and write failures are swallowed, so logging never
		// throws to the caller.
		try (Writer w=new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
			w.write(time+" "+text+"\n");
		} catch (Exception e) {
		}
	}
}
