/*
 * Fetches the named application-firewall rules from AppSense with one signed GET and parses the
 * JSON body; the caller gets either the whole answer or an exception, never part of it.
 */
package com.zoho.security.appfirewall;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityFrameworkUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.zseclogger.ExecutionTimer;

import java.net.HttpURLConnection;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches application-firewall rules from AppSense.
 */
public class AppFirewallPolicyLoader {

    /** The answer {"RULES": [...]} for the given rule ids; throws on any status but 200. */
    public static JSONObject getAppFireWallJSONObject(String url, String serviceName, ExecutionTimer timer, JSONArray ruleAutoIDs) throws Exception {
        // The ids are joined with commas whatever their JSON form: [1, "2"] gives "1,2".
        String ids = ruleAutoIDs.toList().stream().map(String::valueOf).collect(Collectors.joining(","));
        HttpURLConnection conn = SecurityFrameworkUtil.getURLConnection(url + "?iscsignature=" + SecurityUtil.sign() + "&service=" + serviceName + "&rule_auto_ids=" + ids, null, "GET");
        int responseCode = conn.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            // Any other status, such as 404 for a rule AppSense lacks, becomes "Status code -
            // 404", so nothing is parsed.
            throw new IAMSecurityException("Status code - " + responseCode);
        }
        // A limit of -1 reads the whole body, and the stream is closed afterwards.
        return new JSONObject(SecurityUtil.convertInputStreamAsString(conn.getInputStream(), -1L));
    }
}
