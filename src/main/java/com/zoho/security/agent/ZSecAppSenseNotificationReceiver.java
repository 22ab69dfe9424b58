/*
 * Holds the agent's CSP report switch and report URI, and applies configuration pushed for this
 * service. handleAppSenseNotification checks that the payload's SERVICE matches the running
 * service. It then routes each DATA entry by COMPONENT: CSP toggles, app firewall rule changes or
 * security XML hashes. At startup, CSP state comes either from a local JSON object or from a
 * signed GET to the configuration endpoint. Both startup paths funnel through updateCSPProperties
 * and set connectionStatus. The static fields are shared state read through the two getters, and
 * successful changes are persisted through LocalConfigurations.saveToFile.
 */
package com.zoho.security.agent;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityFrameworkUtil;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.appfirewall.AppFirewallInitializer;
import com.zoho.security.appfirewall.AppFirewallPolicyLoader;
import com.zoho.security.zseclogger.ExecutionTimer;
import com.zoho.security.zseclogger.LoggerConstants;
import com.zoho.security.zseclogger.ZSecLogger;
import com.zoho.security.zseclogger.data.Data;
import com.zoho.security.zseclogger.data.LogData;

import java.net.HttpURLConnection;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

class ZSecAppSenseNotificationReceiver {

    /**
     * Base endpoint for getConfiguration, which appends signature, service and action as query
     * parameters; it also appears in failure log messages.
     */
    private static String appSenseNotificationUrl = "http://agent-config.example/zsecagent/configuration";
    /**
     * True only when the last applied STATUS equals "disable" ignoring case; "enable", any other
     * word or no update at all leaves CSP reporting on.
     */
    private static boolean disableCSP = false;
    /**
     * Replaced only when a CSP payload carries REPORT_URI; otherwise the previous or initial value
     * stays in effect.
     */
    private static String reportURI = "https://csp-logs.example/csplog";
    /**
     * Set to true after a CSP update succeeds from either source; nothing in this class sets it
     * back to false.
     */
    private static boolean connectionStatus = false;
    public static final ZSecLogger SECLOGGER = ZSecLogger.getLogger();

    /**
     * Returns false when any exception escapes the loop or any APPFIREWALL entry fails, and true
     * otherwise. A request that is not a SecurityRequestWrapper fails the cast, which the outer
     * catch turns into false.
     */
    static boolean handleAppSenseNotification(HttpServletRequest request) {
        String serviceNameFromParam = null;
        String actualServiceName = SecurityFilterProperties.getServiceName();
        ExecutionTimer timer = new ExecutionTimer().start();
        boolean isNotified = true;
        try {
            JSONObject dataParam = ((SecurityRequestWrapper) request).getJSONObjectParameter("data");
            serviceNameFromParam = dataParam.getString("SERVICE");
            // A null configured service name never matches, so every notification is then
            // rejected.
            if (!serviceNameFromParam.equalsIgnoreCase(actualServiceName)) {
                Data eventData = new Data(LoggerConstants.SEVERITY.ERROR.value(),
                        LoggerConstants.EVENTNAMES.APPSENSENOTIFICATION_STATUS_FETCH.value(), timer, new Object[]{"UNAUTHORISED", "Received Service name - " + serviceNameFromParam});
                LogData logData = new LogData(LoggerConstants.MESSAGE.APPSENSENOTIFICATION_STATUSFETCH_SERVICEMISMATCH.value(),
                        "Service : {0} - Unable to get notification from AppSense , due to service name mismatch - Received Service : {1}", new Object[]{actualServiceName, serviceNameFromParam});
                SECLOGGER.log(logData, eventData);
                // The outer catch below catches this, logs a second error entry and makes the
                // method return false.
                throw new IAMSecurityException("UNAUTHORISED");
            }
            // COMPONENT is read once and applies to every DATA element. An unmatched component
            // skips each element, so the method still returns true.
            String component = dataParam.getString("COMPONENT");
            JSONArray dataArray = dataParam.getJSONArray("DATA");
            // Entries are applied in order. A non-firewall entry that throws stops the loop,
            // leaving earlier entries applied and later ones skipped.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObj = dataArray.getJSONObject(i);
                LogData logData = null;
                String status = null;
                Data eventData = null;
                switch (component) {
                    case "CSP":
                        status = dataObj.getString("STATUS");
                        // Each CSP entry overwrites the flag, so the last one wins. For example,
                        // "Disable" gives true, while "enabled" gives false.
                        disableCSP = "disable".equalsIgnoreCase(status);
                        logData = new LogData(LoggerConstants.MESSAGE.CSPLOGAPI_STATUSFETCH_SUCCESS.value(),
                                "Service : {0} CSP log report \" STATUS : {1} \" updated successfully from AppSense", new Object[]{actualServiceName, status});
                        eventData = new Data(LoggerConstants.SEVERITY.SUCCESS.value(),
                                LoggerConstants.EVENTNAMES.CSP_STATUS_FETCH.value(), timer, new Object[]{"status - " + disableCSP});
                        SECLOGGER.log(logData, eventData);
                        // Persists the new CSP state after each CSP entry rather than once after
                        // the loop.
                        LocalConfigurations.saveToFile("CSP_PROPERTY2FILE");
                        break;
                    case "APPFIREWALL":
                        // Firewall failures are caught per entry so the remaining entries still
                        // run; only the overall result is marked false.
                        try {
                            handleAFRuleNotification(dataObj, actualServiceName, timer);
                        } catch (Exception e) {
                            logData = new LogData(LoggerConstants.MESSAGE.AFWRULE_UPDATE_EXCEPTION.value(),
                                    "Service : {0}  Rules Fetch Operation Failed in AppSense - URL : {1} during notification , exception : {2}", new Object[]{actualServiceName, AppSenseAgent.getFireWallRulesLoaderURL(), e.getMessage()});
                            eventData = new Data(LoggerConstants.SEVERITY.ERROR.value(),
                                    LoggerConstants.EVENTNAMES.AF_RULE_UPDATE.value(), timer, new Object[]{e.getMessage(), "Rule Fetch failed"});
                            SECLOGGER.log(logData, eventData);
                            isNotified = false;
                        }
                        break;
                    case "SECURITYXML":
                        JSONArray hashes = dataObj.getJSONArray("HASH");
                        SecurityXMLPush.pushSecurityXML(hashes);
                        break;
                }
            }
        } catch (Exception e) {
            LogData logData = new LogData(LoggerConstants.MESSAGE.APPSENSENOTIFICATION_STATUSFETCH_EXCEPTION.value(),
                    "Service : {0} - Unable to get notification \"STATUS\" from AppSense , exception : {1} ", new Object[]{actualServiceName, e.getMessage()});
            Data eventData = new Data(LoggerConstants.SEVERITY.ERROR.value(),
                    LoggerConstants.EVENTNAMES.APPSENSENOTIFICATION_STATUS_FETCH.value(), timer, new Object[]{e.getMessage(), "Notification Failed"});
            SECLOGGER.log(logData, eventData);
            isNotified = false;
        }
        return isNotified;
    }

    /**
     * STATUS selects add, replace or remove for the rule IDs in RULE_AUTO_IDS. An unmatched STATUS
     * changes no rules but still logs success and saves. Fetching uses its own timer, while the
     * event entry uses the caller's timer.
     */
    private static void handleAFRuleNotification(JSONObject dataObj, String actualServiceName, ExecutionTimer timer)
            throws Exception {
        String status = dataObj.getString("STATUS");
        JSONArray ruleAutoID = dataObj.getJSONArray("RULE_AUTO_IDS");
        ExecutionTimer appFirewalltimer = new ExecutionTimer().start();
        JSONObject ruleObject = null;
        switch (status) {
            case "RULE_ADDED":
                ruleObject = AppFirewallPolicyLoader.getAppFireWallJSONObject(AppSenseAgent.getFireWallRulesLoaderURL(),
                        actualServiceName, appFirewalltimer, ruleAutoID);
                AppFirewallInitializer.addAppFirewallRuleOnNotification(ruleObject);
                break;
            case "RULE_UPDATED":
                ruleObject = AppFirewallPolicyLoader.getAppFireWallJSONObject(AppSenseAgent.getFireWallRulesLoaderURL(),
                        actualServiceName, appFirewalltimer, ruleAutoID);
                // Fetching before removing means a failed fetch throws with the old rules still
                // loaded, instead of leaving the IDs removed and unreplaced.
                AppFirewallInitializer.removeFireWallRulesByID(ruleAutoID);
                AppFirewallInitializer.addAppFirewallRuleOnNotification(ruleObject);
                break;
            case "RULE_DELETED":
                AppFirewallInitializer.removeFireWallRulesByID(ruleAutoID);
                break;
        }
        LogData logData = new LogData(LoggerConstants.MESSAGE.AFWRULE_UPDATE_SUCCESS.value(),
                "Service : {0}  Rules Updation Operation =\" {1} \"Successfull in AppSense - during notification , rule Ids  : {2}",
                new Object[]{actualServiceName, status, ruleAutoID});
        Data eventData = new Data(LoggerConstants.SEVERITY.SUCCESS.value(),
                LoggerConstants.EVENTNAMES.AF_RULE_UPDATE.value(), timer, new Object[]{status, ruleAutoID});
        SECLOGGER.log(logData, eventData);
        // Rule state is written out after every notification that reaches this point, including
        // ones that changed nothing.
        LocalConfigurations.saveToFile("RULE2FILE");
    }

    /**
     * Applies CSP settings already read from local storage and returns true on success. It does
     * not save again, since the data came from the file. A missing STATUS throws before any field
     * changes, so it returns false with the old state intact.
     */
    static boolean loadCSPPropertiesFromLocalFile(JSONObject cspReportObj) {
        String serviceName = SecurityFilterProperties.getServiceName();
        ExecutionTimer timer = new ExecutionTimer().start();
        Data eventData = null;
        try {
            updateCSPProperties(cspReportObj);
            connectionStatus = true;
            String status = disableCSP ? "disable" : "enable";
            eventData = new Data(LoggerConstants.SEVERITY.SUCCESS.value(),
                    LoggerConstants.EVENTNAMES.CSP_STATUS_FETCH_FILE.value(), timer, new Object[]{"status - " + status});
            LogData logData = new LogData(LoggerConstants.MESSAGE.CSPLOGAPI_STATUSFETCH_STARTUP_SUCCESS.value(),
                    "Service : {0} CSP log report \" STATUS : {1} \" updated successfully from AppSense localfile", new Object[]{serviceName, status});
            SECLOGGER.log(logData, eventData);
            return true;
        } catch (Exception e) {
            LogData logData = new LogData(LoggerConstants.MESSAGE.CSPLOGAPI_STATUSFETCH_STARTUP_EXCEPTION.value(),
                    "Service : {0} - Unable to get csp log report \"ENABLE/DISABLE STATUS\" from AppSense localfile , exception : {1} ",
                    new Object[]{serviceName, e.getMessage()});
            eventData = new Data(LoggerConstants.SEVERITY.ERROR.value(),
                    LoggerConstants.EVENTNAMES.CSP_STATUS_FETCH_FILE.value(), timer, new Object[]{e.getMessage(), "enable/disable Failed"});
            SECLOGGER.log(logData, eventData);
        }
        return false;
    }

    /**
     * Fetches CSP settings remotely at startup. A null result means a non-200 response that
     * getConfiguration already logged, so it returns without changing state or saving.
     */
    static void loadCSPPropertiesFromAppSense() {
        String serviceName = SecurityFilterProperties.getServiceName();
        ExecutionTimer timer = new ExecutionTimer().start();
        Data eventData = null;
        try {
            JSONObject object = getConfiguration(serviceName, "cspreportstatus");
            if (object == null) {
                return;
            }
            updateCSPProperties(object);
            connectionStatus = true;
            String status = disableCSP ? "disable" : "enable";
            eventData = new Data(LoggerConstants.SEVERITY.SUCCESS.value(),
                    LoggerConstants.EVENTNAMES.CSP_STATUS_FETCH.value(), timer, new Object[]{"status - " + disableCSP});
            LogData logData = new LogData(LoggerConstants.MESSAGE.CSPLOGAPI_STATUSFETCH_STARTUP_SUCCESS.value(),
                    "Service : {0} CSP log report \" STATUS : {1} \" updated successfully from AppSense", new Object[]{serviceName, status});
            SECLOGGER.log(logData, eventData);
            // Saved only after a successful remote update, so the local file mirrors the last good
            // AppSense state.
            LocalConfigurations.saveToFile("CSP_PROPERTY2FILE");
        } catch (Exception e) {
            LogData logData = new LogData(LoggerConstants.MESSAGE.CSPLOGAPI_STATUSFETCH_STARTUP_EXCEPTION.value(),
                    "Service : {0} - Unable to get csp log report \"ENABLE/DISABLE STATUS\" from AppSense , exception : {1} , url : {2}",
                    new Object[]{serviceName, e.getMessage(), appSenseNotificationUrl});
            eventData = new Data(LoggerConstants.SEVERITY.ERROR.value(),
                    LoggerConstants.EVENTNAMES.CSP_STATUS_FETCH.value(), timer, new Object[]{e.getMessage(), "enable/disable Failed"});
            SECLOGGER.log(logData, eventData);
        }
    }

    /**
     * STATUS is read first and is required, so a payload without it throws before either field is
     * touched. REPORT_URI is optional.
     */
    private static void updateCSPProperties(JSONObject object) {

            disableCSP = "disable".equalsIgnoreCase(object.getString("STATUS"));
            if (object.has("REPORT_URI")) {
                reportURI = object.getString("REPORT_URI");
            }
    }

    /**
     * Returns the parsed response body only for status 200. Any other code, including other 2xx
     * codes such as 204, is logged and yields null. Connection and parse errors propagate to the
     * caller.
     */
    private static JSONObject getConfiguration(String serviceName, String action) throws Exception {
        ExecutionTimer timer = new ExecutionTimer().start();
        // The signature from SecurityUtil.sign is attached to each request, along with the service
        // name and action as plain query values.
        HttpURLConnection conn = SecurityFrameworkUtil.getURLConnection(appSenseNotificationUrl + "?iscsignature=" + SecurityUtil.sign() + "&service=" + serviceName + "&action=" + action, null, "GET");
        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String jsonString = SecurityUtil.convertInputStreamAsString(conn.getInputStream(), -1L);
            return new JSONObject(jsonString);
        }
        LogData logData = new LogData(LoggerConstants.MESSAGE.CSPLOGAPI_STATUSFETCH_INVALIDSTATUSCODE.value(),
                "Service : {0} - Unable to get csp log report \"ENABLE/DISABLE STATUS\" from AppSense , status code : {1} , url :{2}",
                new Object[]{serviceName, responseCode, appSenseNotificationUrl});
        Data eventData = new Data(LoggerConstants.SEVERITY.ERROR.value(),
                LoggerConstants.EVENTNAMES.CSP_STATUS_FETCH.value(), timer, new Object[]{"INVALID_STATUS_CODE", "Status code - " + responseCode});
        SECLOGGER.log(logData, eventData);
        return null;
    }

    /**
     * Reflects the latest update from a notification, the local file or AppSense; false until one
     * of them sets it.
     */
    public static boolean isDisabledCSPReport() {
        return disableCSP;
    }

    /**
     * Returns the initial URI until a payload with REPORT_URI has been applied.
     */
    public static String getReportURI() {
        return reportURI;
    }

}
