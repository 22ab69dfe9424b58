package com.zoho.security.zseclogger.data;

/**
 * A message to log: its code, and a MessageFormat pattern with its arguments.
 */
public class LogData {

    public final String code;
    public final String message;
    public final Object[] args;

    public LogData(String code, String message, Object... args) {
        this.code = code;
        this.message = message;
        this.args = args;
    }
}
