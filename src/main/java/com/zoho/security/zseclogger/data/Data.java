package com.zoho.security.zseclogger.data;

import com.zoho.security.zseclogger.ExecutionTimer;

/**
 * An event to log beside a message: its severity, name, timer and fields.
 */
public class Data {

    public final String severity;
    public final String eventName;
    public final ExecutionTimer timer;
    public final Object[] fields;

    public Data(String severity, String eventName, ExecutionTimer timer, Object... fields) {
        this.severity = severity;
        this.eventName = eventName;
        this.timer = timer;
        this.fields = fields;
    }
}
