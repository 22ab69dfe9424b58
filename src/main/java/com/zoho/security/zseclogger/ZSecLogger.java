/*
 * Formats a message as its code, a colon and its MessageFormat pattern filled with its arguments;
 * for an event it appends severity, name, elapsed milliseconds and fields; it writes everything at
 * INFO to the logger com.zoho.security, which tests hook handlers onto.
 */
package com.zoho.security.zseclogger;

import com.zoho.security.zseclogger.data.Data;
import com.zoho.security.zseclogger.data.LogData;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Writes the agent's messages and events through java.util.logging.
 */
public class ZSecLogger {

    private static final ZSecLogger INSTANCE = new ZSecLogger();
    private final Logger logger = Logger.getLogger("com.zoho.security");

    public static ZSecLogger getLogger() {
        return INSTANCE;
    }

    public void log(LogData logData) {
        logger.info(format(logData));
    }

    public void log(LogData logData, Data eventData) {
        // The elapsed time is read when the entry is logged, so the timer must be started and
        // non-null.
        logger.info(format(logData) + " | " + eventData.severity + " " + eventData.eventName + " "
                + eventData.timer.getElapsedMillis() + "ms " + Arrays.toString(eventData.fields));
    }

    private static String format(LogData logData) {
        // For example, code IO_EX with pattern "failed {0}" and argument "x" gives "IO_EX:failed
        // x".
        return logData.code + ":" + MessageFormat.format(logData.message, logData.args);
    }
}
