/*
 * Hands the agent notifications built by AgentTests and checks the in-memory state and the local
 * files they lead to. It covers CSP status for the service in either letter case, a property file
 * that is whole once its write is logged, rule deletion by ids written as numbers or strings, and
 * refusal of notifications for another service, without data, or without STATUS.
 */
package com.zoho.security.agent;

import static com.zoho.security.agent.AgentTests.*;
import static org.junit.Assert.*;

import com.zoho.security.appfirewall.AppFirewallInitializer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class NotificationTest {

    @BeforeClass
    public static void noLocalFiles() throws Exception {
        // Both local files are deleted first, so the files the tests wait for come from these
        // notifications.
        clearLocalFiles();
    }

    @Test
    public void cspNotificationSetsStatusAndLocalFile() throws Exception {
        assertTrue(sendNotification("demo", "CSP", "[{\"STATUS\": \"disable\"}]"));
        assertTrue(AppSenseAgent.isDisabledCSPReport());
        awaitFile(AppSenseConstants.PROPERTY_FILE, "\"STATUS\":\"disable\"");

        // "DEMO" in upper case is expected to be accepted as the same service.
        assertTrue(sendNotification("DEMO", "CSP", "[{\"STATUS\": \"enable\"}]"));
        assertFalse(AppSenseAgent.isDisabledCSPReport());
        String content = awaitFile(AppSenseConstants.PROPERTY_FILE, "\"STATUS\":\"enable\"");
        // The saved cspreport entry must hold this REPORT_URI, although neither notification gave
        // one.
        assertEquals("https://csp-logs.example/csplog",
                new JSONArray(content).getJSONObject(0).getJSONObject("cspreport").getString("REPORT_URI"));
    }

    @Test
    public void localFileIsWholeWhenItsWriteIsLoggedAsDone() throws Exception {
        // The queue carries the file content, read inside the logging call, over to the test
        // thread.
        LinkedBlockingQueue<String> written = new LinkedBlockingQueue<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                // The match includes the exact wording with two spaces before the path; if the
                // message changes, the handler never fires and the poll times out.
                if (record.getMessage().contains("written successfully in local file :  " + AppSenseConstants.PROPERTY_FILE)) {
                    try {
                        // The file is read at the moment the write is logged, so the test fails if
                        // that log comes before the file is complete.
                        written.add(Files.readString(Path.of(AppSenseConstants.PROPERTY_FILE)));
                    } catch (Exception e) {
                        // A failed read is queued as text, so the assertion fails instead of the
                        // logging call.
                        written.add(e.toString());
                    }
                }
            }
            public void flush() {}
            public void close() {}
        };
        Logger.getLogger("com.zoho.security").addHandler(handler);
        try {
            assertTrue(sendNotification("demo", "CSP", "[{\"STATUS\": \"disable\"}]"));
            // On timeout poll returns null, and the test fails with a NullPointerException.
            assertTrue(written.poll(5, TimeUnit.SECONDS).contains("\"STATUS\":\"disable\""));
        } finally {
            // Removing the handler in finally keeps it from seeing log records from later tests.
            Logger.getLogger("com.zoho.security").removeHandler(handler);
        }
    }

    @Test
    public void ruleDeletedNotificationRemovesRulesAndRewritesFile() throws Exception {
        // Ids 1, "2" and 3 are mixed forms that each name one rule.
        AppFirewallInitializer.addAppFirewallRuleOnNotification(
                new JSONObject("{\"RULES\": [{\"RULE_AUTO_ID\": 1}, {\"RULE_AUTO_ID\": \"2\"}, {\"RULE_AUTO_ID\": 3}]}"));

        // Deleting "1" and 2 swaps the forms, so only rule 3 may remain.
        assertTrue(sendNotification("demo", "APPFIREWALL", "[{\"STATUS\": \"RULE_DELETED\", \"RULE_AUTO_IDS\": [\"1\", 2]}]"));
        assertEquals("[{\"RULE_AUTO_ID\":3}]", AppFirewallInitializer.getRulesAsJSON().toString());
        assertEquals("[{\"RULE_AUTO_ID\":3}]", awaitFile(AppSenseConstants.FWRULES_FILE, "3"));
    }

    @Test
    public void notificationForAnotherServiceOrWithoutDataIsRefused() {
        boolean disabled = AppSenseAgent.isDisabledCSPReport();
        // Asking for the opposite of the current status means a wrongly accepted notification
        // would show in the last assertion.
        assertFalse(sendNotification("other", "CSP", "[{\"STATUS\": \"" + (disabled ? "enable" : "disable") + "\"}]"));
        // request(null) gives a request with no data parameter at all.
        assertFalse(AppSenseAgent.handleAppSenseNotification(request(null)));
        // An entry without STATUS must be refused as well.
        assertFalse(sendNotification("demo", "CSP", "[{}]"));
        assertEquals(disabled, AppSenseAgent.isDisabledCSPReport());
    }
}
