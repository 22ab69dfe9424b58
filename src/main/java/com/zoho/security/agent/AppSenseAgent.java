package com.zoho.security.agent;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

/**
 * The agent's face to its host: the security filter starts it and hands it AppSense's notifications.
 */
public class AppSenseAgent {

    private static final String FIREWALL_RULES_LOADER_URL = "http://agent-config.example/zsecagent/appfirewall";
    static JSONArray fileHashArray = new JSONArray();

    /** Loads the CSP-report status from the local file, else from AppSense. */
    public static void initialize() {
        if (!ZSecAppSenseNotificationReceiver.loadCSPPropertiesFromLocalFile(LocalConfigurations.getPropertyObject().optJSONObject("cspreport"))) {
            ZSecAppSenseNotificationReceiver.loadCSPPropertiesFromAppSense();
        }
    }

    public static boolean handleAppSenseNotification(HttpServletRequest request) {
        return ZSecAppSenseNotificationReceiver.handleAppSenseNotification(request);
    }

    public static boolean isDisabledCSPReport() {
        return ZSecAppSenseNotificationReceiver.isDisabledCSPReport();
    }

    public static String getCSPReportURI() {
        return ZSecAppSenseNotificationReceiver.getReportURI();
    }

    public static String getFireWallRulesLoaderURL() {
        return FIREWALL_RULES_LOADER_URL;
    }

    /** The security-XML hashes last pushed by AppSense. */
    public static JSONArray getFileHashArray() {
        return fileHashArray;
    }

    /** The agent's own version. */
    public static String getMilestoneVersion() {
        return ResourceBundle.getBundle("appsense-agent").getString("version");
    }
}
