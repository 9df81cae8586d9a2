/*
 * Offers two logging paths that share the name constants. log() sends messages through SLF4J to
 * the logger of that name, which LogConfigurator ties to file and logcat appenders, always at
 * error level whatever the method's name. v, d, i, w and e write straight to android Log and are
 * filtered only by LOGLEVEL, which has no effect on log().
 */
package com.welbefen.kit.utils.logutils;

import android.util.Log;

import org.slf4j.Logger;

public class MXLog {

	/**
	 * Each name is both a logger name and part of its log file's name; a new name here also needs
	 * a configLogback call in LogConfigurator before it produces any output.
	 */
	public static final String     PUSH         = "mxpush";
	public static final String     MESSAGE      = "mxmessage";
	public static final String     WEB          = "web";
	public static final String     ERROR        = "error";
	public static final String     PEDOMETER    = "pedometer";
	public static final String     H5LOG        = "web_error";
	public static final String     H5LOG_DETAIL = "web_console";
	public static final String     DEBUG        = "mxdebug";
	public static final String     ALIVE        = "mxalive";
	public static final String     APPS         = "apps";
	public static final String     HR           = "mxhr";
	public static final String     MAIL         = "mxmail";
	public static final String     VIDEO        = "mxvideo";
	public static final String     TUS          = "tus";
	public static final String     MDM          = "mxmdm";
	public static final String     APPTUNNEL    = "apptunnel";

	public static final int        LEVEL_VERBOSE     = 2;
	public static final int        LEVEL_DEBUG       = 3;
	public static final int        LEVEL_INFO        = 4;
	public static final int        LEVEL_WARN        = 5;
	public static final int        LEVEL_ERROR       = 6;
	/**
	 * A call prints when its level is at or above this value: with LOGLEVEL 4, i, w and e print
	 * while v and d do not. It starts at 6, errors only, until LogConfigurator sets it from
	 * resources.
	 */
	public static int              LOGLEVEL          = LEVEL_ERROR;

	public static void log(String from, String msg) {
		Logger esplog = org.slf4j.LoggerFactory.getLogger(from);
		if (esplog != null) {
			esplog.error(msg);
		}
	}

	public static void log(String from, String format, Object arg) {
		Logger esplog = org.slf4j.LoggerFactory.getLogger(from);
		if (esplog != null) {
			esplog.error(format, arg);
		}
	}

	public static void log(String from, String format, Object arg1, Object arg2) {
		Logger esplog = org.slf4j.LoggerFactory.getLogger(from);
		if (esplog != null) {
			esplog.error(format, arg1, arg2);
		}
	}

	public static void log(String from, String format, Object... args) {
		Logger esplog = org.slf4j.LoggerFactory.getLogger(from);
		if (esplog != null) {
			esplog.error(format, args);
		}
	}

	/**
	 * 
	 * 初始化
	 */
	public static void init() {
	}

	/**
	 * verbose级别
	 */
	public static void v(String tag, String content) {
		if (LEVEL_VERBOSE >= LOGLEVEL) {
			Log.v(tag, content);
		}
	}

	/**
	 * info级别
	 */
	public static void i(String tag, String content) {
		if (LEVEL_INFO >= LOGLEVEL) {
			Log.i(tag, content);
		}
	}

	/**
	 * debug级别
	 */
	public static void d(String tag, String content) {
		if (LEVEL_DEBUG >= LOGLEVEL) {
			Log.d(tag, content);
		}
	}

	/**
	 * debug级别
	 */

	public static void d(String tag, String msg, Object... args) {
		if (LEVEL_DEBUG >= LOGLEVEL) {
			// Formatting happens only after the level check, so suppressed debug calls skip
			// String.format; a format that does not match args throws here.
			msg = String.format(msg, args);
			Log.d(tag, msg);
		}
	}

	/**
	 * warn级别
	 */
	public static void w(String tag, String content) {
		if (LEVEL_WARN >= LOGLEVEL) {
			Log.w(tag, content);
		}
	}

	/**
	 * error级别
	 */
	public static void e(String tag, String content) {
		if (LEVEL_ERROR >= LOGLEVEL) {
			Log.e(tag, content);
		}
	}

}
