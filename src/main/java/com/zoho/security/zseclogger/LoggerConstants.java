/*
 * Three enums of names that the agent's log entries carry; each value() returns the constant's own
 * identifier.
 */
package com.zoho.security.zseclogger;

/**
 * The message codes, severities and event names that the agent logs with.
 */
public class LoggerConstants {

    public enum MESSAGE {
        APPSENSE_LOCAL_WRITE, MAKEDIRECTORY, IO_EX,
        APPSENSENOTIFICATION_STATUSFETCH_SERVICEMISMATCH, APPSENSENOTIFICATION_STATUSFETCH_EXCEPTION,
        CSPLOGAPI_STATUSFETCH_SUCCESS, CSPLOGAPI_STATUSFETCH_STARTUP_SUCCESS,
        CSPLOGAPI_STATUSFETCH_STARTUP_EXCEPTION, CSPLOGAPI_STATUSFETCH_INVALIDSTATUSCODE,
        AFWRULE_UPDATE_SUCCESS, AFWRULE_UPDATE_EXCEPTION;

        /**
         * The logged text is exactly the identifier, so renaming a constant changes what appears
         * in the log.
         */
        public String value() {
            return name();
        }
    }

    /**
     * SUCCESS and ERROR are the only severities.
     */
    public enum SEVERITY {
        SUCCESS, ERROR;

        public String value() {
            return name();
        }
    }

    public enum EVENTNAMES {
        APPSENSE_LOCAL_WRITE, APPSENSENOTIFICATION_STATUS_FETCH, CSP_STATUS_FETCH, CSP_STATUS_FETCH_FILE,
        AF_RULE_UPDATE;

        public String value() {
            return name();
        }
    }
}
