/*
 * Builds the whole logback setup in code. It resets the logger context, then gives each fixed log
 * name from MXLog its own logger with a daily rolling file in its own folder under the kit's log
 * path and, unless resources switch it off, a logcat appender. Log definitions supplied through
 * the kit configuration are added the same way, with their own pattern and retention. confifure
 * then sets MXLog's level from resources; because it reads the kit configuration, that
 * configuration must be set up first.
 */
package com.welbefen.kit.utils.logutils;

import android.content.Context;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXLogBean;
import com.welbefen.kit.utils.ResourceUtil;

import java.io.File;
import java.util.List;

import org.slf4j.LoggerFactory;

public class LogConfigurator {

	/**
	 * configure log files
	 */
	public static void confifure(Context context) {
		configureLogbackDirectly(context, getLogPath(), "mx_log");
		// When the mx_log_level resource is absent the level becomes 2, verbose, so every
		// v/d/i/w/e call prints; a resource value of "5" would leave only w and e.
		MXLog.LOGLEVEL = ResourceUtil.getConfInt(context, "mx_log_level", 2);
		MXLog.init();
	}

	public static String getLogPath() {
		return MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + "log";
	}

	/**
	 * configure log settings directly in code
	 */
	private static void configureLogbackDirectly(Context context, String log_dir, String filePrefix) {
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		// Reset drops the appenders and settings from any earlier configuration, so calling this
		// again does not give the same loggers a second set of appenders.
		loggerContext.reset();
		configLogback(context, loggerContext, log_dir + File.separator + "push", filePrefix, MXLog.PUSH);
		configLogback(context, loggerContext, log_dir + File.separator + "message", filePrefix, MXLog.MESSAGE);
		configLogback(context, loggerContext, log_dir + File.separator + "web", filePrefix, MXLog.WEB);
		configLogback(context, loggerContext, log_dir + File.separator + "error", filePrefix, MXLog.ERROR);
		configLogback(context, loggerContext, log_dir + File.separator + "pedometer", filePrefix, MXLog.PEDOMETER);
		configLogback(context, loggerContext, log_dir + File.separator + "h5", filePrefix, MXLog.H5LOG);
		// Both web log names share the h5 folder; their files stay apart because the logger name
		// is part of each file name.
		configLogback(context, loggerContext, log_dir + File.separator + "h5", filePrefix, MXLog.H5LOG_DETAIL);
		configLogback(context, loggerContext, log_dir + File.separator + "debug", filePrefix, MXLog.DEBUG);
		configLogback(context, loggerContext, log_dir + File.separator + "alive", filePrefix, MXLog.ALIVE);
		configLogback(context, loggerContext, log_dir + File.separator + "apps", filePrefix, MXLog.APPS);
		configLogback(context, loggerContext, log_dir + File.separator + "hr", filePrefix, MXLog.HR);
		configLogback(context, loggerContext, log_dir + File.separator + "tus", filePrefix, MXLog.TUS);

		List<MXLogBean> mxLogBean = MXKit.getInstance().getKitConfiguration().getMXLogBean();
		if (mxLogBean != null && !mxLogBean.isEmpty()) {
			for (MXLogBean mlogbean : mxLogBean) {
				// A definition with no directory gets the root log path. The bean itself is
				// changed, so the path stays set on it afterwards.
				if (mlogbean.getDir() == null) {
					mlogbean.setDir(getLogPath());
				}
				// Custom loggers ignore the file and logcat hide resources that the fixed loggers
				// use.
				configCustomParamLog(context, loggerContext, mlogbean.getDir(), mlogbean.getName(), mlogbean.getContent(), mlogbean.isNeedLog());
			}
		}

		configLogback(context, loggerContext, log_dir + File.separator + "mail", filePrefix, MXLog.MAIL);
		configLogback(context, loggerContext, log_dir + File.separator + "video", filePrefix, MXLog.VIDEO);
		configLogback(context, loggerContext, log_dir + File.separator + "mdm", filePrefix, MXLog.MDM);
		configLogback(context, loggerContext, log_dir + File.separator + "apptunnel", filePrefix, MXLog.APPTUNNEL);
	}

	/**
	 * configure rolling file by name
	 */
	private static void configLogback(Context androidContext, LoggerContext loggerContext, String log_dir, String filePrefix, String name) {
		RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<ILoggingEvent>();
		rollingFileAppender.setAppend(true);
		rollingFileAppender.setContext(loggerContext);
		// set time-based rolling policy mechanism
		TimeBasedRollingPolicy<ILoggingEvent> timeBasedRollingPolicy = new TimeBasedRollingPolicy<ILoggingEvent>();
		// With filePrefix mx_log and name mxpush this gives push/mx_log_mxpush_<yyyyMMdd>.log
		// under the log path; the date pattern also sets daily rollover, which is the unit
		// maxHistory counts.
		timeBasedRollingPolicy.setFileNamePattern(log_dir + File.separator + filePrefix + "_" + name + "_%d{yyyyMMdd}.log");
		//five days
		timeBasedRollingPolicy.setMaxHistory(5);
		// The policy must have its appender and context before start(), and is handed to the
		// appender before the appender starts.
		timeBasedRollingPolicy.setParent(rollingFileAppender);
		timeBasedRollingPolicy.setContext(loggerContext);
		timeBasedRollingPolicy.start();
		rollingFileAppender.setRollingPolicy(timeBasedRollingPolicy);
		// set encoder pattern
		PatternLayoutEncoder patternLayoutEncoder = new PatternLayoutEncoder();
		// Each line holds a timestamp with a two-digit year and milliseconds, then a dash and the
		// message; the same started encoder serves both appenders below.
		patternLayoutEncoder.setPattern("%d{yy-MM-dd HH:mm:ss.SSS}"+"-%msg%n");
		patternLayoutEncoder.setContext(loggerContext);
		patternLayoutEncoder.start();

		Logger loger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(name);

		// These two resources are read again for every logger and apply to all fixed loggers
		// alike; when both are true the logger gets no appender from this method.
		boolean fileHide = ResourceUtil.getConfBoolean(androidContext, "mx_logback_file_hide", false);
		boolean logcatHide = ResourceUtil.getConfBoolean(androidContext, "mx_logback_logcat_hide", false);

		if (!fileHide) {
			rollingFileAppender.setEncoder(patternLayoutEncoder);
			rollingFileAppender.start();
			loger.addAppender(rollingFileAppender);
		}

		if (!logcatHide) {
			LogcatAppender logcatAppender = new LogcatAppender();
			logcatAppender.setContext(loggerContext);
			logcatAppender.setEncoder(patternLayoutEncoder);
			logcatAppender.start();
			loger.addAppender(logcatAppender);
		}
	}

	/*
	*日志文件1天1个，总共100天
	* */
	private static void configCustomParamLog(Context androidContext, LoggerContext loggerContext, String log_dir, String name, String content, boolean needLog) {
		RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<ILoggingEvent>();
		rollingFileAppender.setAppend(true);
		rollingFileAppender.setContext(loggerContext);

		// set time-based rolling policy mechanism
		TimeBasedRollingPolicy<ILoggingEvent> timeBasedRollingPolicy = new TimeBasedRollingPolicy<ILoggingEvent>();
		// Unlike the fixed logs, the file name has no prefix and no subfolder: name mytrace in dir
		// D gives D/mytrace_<yyyyMMdd>.log, kept for 100 days.
		timeBasedRollingPolicy.setFileNamePattern(log_dir + "/" + name + "_%d{yyyyMMdd}.log");
		timeBasedRollingPolicy.setMaxHistory(100);
		timeBasedRollingPolicy.setParent(rollingFileAppender);
		timeBasedRollingPolicy.setContext(loggerContext);
		timeBasedRollingPolicy.start();
		rollingFileAppender.setRollingPolicy(timeBasedRollingPolicy);
		// set encoder pattern
		PatternLayoutEncoder patternLayoutEncoder = new PatternLayoutEncoder();
		// The pattern comes straight from the definition's content and sets the line format of
		// both the file and the logcat output.
		patternLayoutEncoder.setPattern(content);     //设置输出格式
		patternLayoutEncoder.setContext(loggerContext);
		patternLayoutEncoder.start();

		rollingFileAppender.setEncoder(patternLayoutEncoder);
		rollingFileAppender.start();

		LogcatAppender logcatAppender = new LogcatAppender();
		logcatAppender.setContext(loggerContext);
		logcatAppender.setEncoder(patternLayoutEncoder);
		logcatAppender.start();

		Logger loger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(name);

		loger.addAppender(rollingFileAppender);
		// The file appender is always attached; logcat output is attached only when the definition
		// asks for it.
		if (needLog) {
			loger.addAppender(logcatAppender);
		}
	}

}
