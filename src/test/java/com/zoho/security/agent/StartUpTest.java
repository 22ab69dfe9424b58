/*
 * Starts the agent once with a property file that already holds a disabled CSP status and a report
 * URI. The tests check that start-up took both from the file, and that a SECURITYXML notification
 * keeps the pushed hashes in memory. They also check that it adds them, with a milestone version,
 * to the property file without dropping cspreport.
 */
package com.zoho.security.agent;

import static com.zoho.security.agent.AgentTests.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The agent started with its CSP-report status in the local file, so AppSense is not asked. */
public class StartUpTest {

    @BeforeClass
    public static void startWithLocalFile() throws Exception {
        clearLocalFiles();
        // Files.writeString creates no parent folders, so the appsense folder is made first.
        Files.createDirectories(Path.of(AppSenseConstants.HOME_DIR));
        Files.writeString(Path.of(AppSenseConstants.PROPERTY_FILE),
                "[{\"cspreport\": {\"STATUS\": \"disable\", \"REPORT_URI\": \"https://reports.example/csp\"}}]");
        // initialize runs after the file is written, so the file is what it reads.
        AppSenseAgent.initialize();
    }

    @Test
    public void startUpTakesCspStatusFromLocalFile() {
        assertTrue(AppSenseAgent.isDisabledCSPReport());
        assertEquals("https://reports.example/csp", AppSenseAgent.getCSPReportURI());
    }

    @Test
    public void securityXmlNotificationKeepsHashesBesideCspStatus() throws Exception {
        assertTrue(sendNotification("demo", "SECURITYXML", "[{\"HASH\": [\"a1b2\", \"c3d4\"]}]"));
        assertEquals("[\"a1b2\",\"c3d4\"]", AppSenseAgent.getFileHashArray().toString());

        // The save runs on its own thread, so the test waits until the file holds "securityxml".
        JSONObject saved = new JSONArray(awaitFile(AppSenseConstants.PROPERTY_FILE, "securityxml")).getJSONObject(0);
        assertEquals("[\"a1b2\",\"c3d4\"]", saved.getJSONArray("securityxml").toString());
        assertEquals("1.0.0", saved.getJSONObject("milestone").getString("VERSION"));
        // The CSP entry that was loaded at start-up must survive the rewrite of the file.
        assertEquals("disable", saved.getJSONObject("cspreport").getString("STATUS"));
    }
}
