package lorravan.com.componentlibrary.listener;

/**
 * Receives statistics log lines (log.StatisLog).
 */
public interface ILogUpdateCallListener {

    void logMessage(String logMesg);

    void closeMseeage();
}
