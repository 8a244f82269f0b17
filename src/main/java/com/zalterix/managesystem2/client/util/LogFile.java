/*
 * Static log helper. SoapClient calls flushLog right after writing a failed call's stack trace to
 * Logcat.
 */
package com.zalterix.managesystem2.client.util;

import android.os.Environment;

/**
 * 应用程序运行时的日志输出
 *
 */
public final class LogFile
{

	private final static String logPath = Environment.getExternalStorageDirectory()+"/yxtmanagesystem/log.txt";

	public static void flushLog()
	{
	}

	public static void clearLog(){
	}
}
