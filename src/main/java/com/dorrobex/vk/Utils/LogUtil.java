/*
 * Static logging helpers over android.util.Log. The logX methods write under the fixed tag uz_vk
 * (log takes its own tag) and are gated by the compile-time DEBUG constant. writeToFile is gated
 * separately by IN_DEBUG, which setDebug changes at run time, and appends timestamped lines to
 * info.log in a .timer folder under UZUtility's storage path.
 */
package com.dorrobex.vk.Utils;

import android.util.Log;

import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil{
	
	private static final boolean DEBUG = true;
	private static final String TAG = "uz_vk";
	
	public static void log(String tag,String info){
		if(DEBUG){
			// Concatenating with "" turns a null info into the text "null".
			Log.i(tag,""+info);
		}
	}

	public static void logi(String info){
		if(DEBUG){
			Log.i(TAG,""+info);
		}
	}
	
	public static void logd(String info){
		if(DEBUG){
			Log.d(TAG,""+info);
		}
	}

	public static void logw(String info){
		if(DEBUG){
			Log.w(TAG,""+info);
		}
	}

	public static void loge(String info){
		if(DEBUG){
			Log.e(TAG,""+info);
		}
	}

	public static void logv(String info){
		if(DEBUG){
			Log.v(TAG,""+info);
		}
	}

	/**
	 * Set when the class loads, so the first logTimeCamp measures from then.
	 */
	static long sLastTimeCamp = System.currentTimeMillis();
	public static void logTimeCamp(String info){
		if(!DEBUG){
			return;
		}
		long now = System.currentTimeMillis();
		// Truncated to whole seconds: 1999 ms since the previous call logs "1s".
		int time = (int) ((now - sLastTimeCamp) / 1000L);
		sLastTimeCamp = now;
		Log.v(TAG,"" + time + "s, " + info);
	}

	private static DateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH-mm-ss", Locale.getDefault());
	private static String nowTimeFormatStr() {
		return formatter.format(new Date());
	}

	private static boolean IN_DEBUG = true;
	
	public static void setDebug(boolean status) {
		IN_DEBUG = status;
	}
	
	public final static void writeToFile(String info) {
		if (!IN_DEBUG) {
			return;
		}
		// Also echoes the line to logcat through logv, which follows DEBUG rather than IN_DEBUG.
		logv(info);
		try {
			File dir = new File(UZUtility.getExternaStoragePath() + ".timer/");
			File logFile = new File(dir, "info" + ".log");
			if(!logFile.getParentFile().exists()) logFile.getParentFile().mkdirs();
			// Opened in append mode; try-with-resources closes the stream even if the write
			// throws.
			try (FileOutputStream fos = new FileOutputStream(logFile, true)) {
				fos.write((nowTimeFormatStr() + ":" + info + "\n").getBytes());
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
