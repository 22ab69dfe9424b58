/*
 * Runs the agent's AppSense fetches against a local HTTP server. Setup writes a disabled CSP
 * status and two rules under target/appsense-data/demo and routes the JVM's http traffic through
 * that server as a proxy. The tests check start-up with no local status, rule fetches on added and
 * updated notifications, and that a failed fetch leaves the rules unchanged.
 */
package com.zoho.security.agent;

import static com.zoho.security.agent.AgentTests.*;
import static org.junit.Assert.*;

import appsense.AppSenseServer;
import com.zoho.security.appfirewall.AppFirewallInitializer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs that reach AppSense, against its stand-in in stubs/appsense, reached through the proxy setting. */
public class AppSenseServerJobsTest {

    private static final Path DATA = Path.of("target", "appsense-data");

    @BeforeClass
    public static void startAppSense() throws Exception {
        // With no property file, initialize has nothing local to load and must ask AppSense.
        clearLocalFiles();
        Files.createDirectories(DATA.resolve("demo/rules"));
        Files.writeString(DATA.resolve("demo/cspreportstatus.json"), "{\"STATUS\": \"disable\", \"REPORT_URI\": \"https://csp.example/r\"}");
        writeRule(1, "block");
        writeRule(2, "log");
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Port 0 binds a free port, and the port actually bound becomes the proxy port.
        System.setProperty("http.proxyPort", String.valueOf(AppSenseServer.start(0, DATA).getAddress().getPort()));
    }

    private static void writeRule(int id, String action) throws Exception {
        Files.writeString(DATA.resolve("demo/rules/" + id + ".json"), "{\"RULE_AUTO_ID\": " + id + ", \"ACTION\": \"" + action + "\"}");
    }

    @Test
    public void startUpWithoutLocalStatusTakesItFromAppSense() throws Exception {
        // The status must come from the server here, because no property file exists.
        AppSenseAgent.initialize();
        assertTrue(AppSenseAgent.isDisabledCSPReport());
        assertEquals("https://csp.example/r", AppSenseAgent.getCSPReportURI());
        // The file is written on its own thread, so the test polls for it.
        awaitFile(AppSenseConstants.PROPERTY_FILE, "https://csp.example/r");
    }

    @Test
    public void rulesAddedThenUpdatedAreFetchedAndReplaced() throws Exception {
        assertTrue(sendNotification("demo", "APPFIREWALL", "[{\"STATUS\": \"RULE_ADDED\", \"RULE_AUTO_IDS\": [1, 2]}]"));
        // Rule 2 changes on the server between the two notifications, so only a new fetch can make
        // it "block".
        writeRule(2, "block");
        assertTrue(sendNotification("demo", "APPFIREWALL", "[{\"STATUS\": \"RULE_UPDATED\", \"RULE_AUTO_IDS\": [2]}]"));

        String rules = "[{\"RULE_AUTO_ID\":1,\"ACTION\":\"block\"},{\"RULE_AUTO_ID\":2,\"ACTION\":\"block\"}]";
        // Rules come back ordered by id, and rule 2 is replaced rather than duplicated.
        assertEquals(rules, AppFirewallInitializer.getRulesAsJSON().toString());
        // The whole rule file must equal the in-memory rules.
        assertEquals(rules, awaitFile(AppSenseConstants.FWRULES_FILE, "\"RULE_AUTO_ID\":2,\"ACTION\":\"block\""));
    }

    @Test
    public void ruleThatAppSenseLacksIsRefusedAndRulesStay() {
        // The snapshot is taken first, so the check holds whatever the other tests left.
        String before = AppFirewallInitializer.getRulesAsJSON().toString();
        // Rule 99 has no file, so the server answers 404 for the whole request; the notification
        // must fail, and rule 1 is neither re-added nor changed.
        assertFalse(sendNotification("demo", "APPFIREWALL", "[{\"STATUS\": \"RULE_ADDED\", \"RULE_AUTO_IDS\": [1, 99]}]"));
        assertEquals(before, AppFirewallInitializer.getRulesAsJSON().toString());
    }
}
