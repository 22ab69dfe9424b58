package com.zoho.security.zseclogger;

/**
 * Measures the time a logged operation takes.
 */
public class ExecutionTimer {

    private long startTime;

    public ExecutionTimer start() {
        startTime = System.currentTimeMillis();
        return this;
    }

    public long getElapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }
}
