/*
 * Checks that a rule id given as a number or a string names one rule and that rules are ordered
 * numerically.
 */
package com.zoho.security.appfirewall;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class AppFirewallInitializerTest {

    @Test
    public void ruleIdsAsNumberOrStringNameOneRuleInNumericOrder() {
        AppFirewallInitializer.addAppFirewallRuleOnNotification(new JSONObject(
                "{\"RULES\": [{\"RULE_AUTO_ID\": 10, \"V\": 1}, {\"RULE_AUTO_ID\": \"2\", \"V\": 1}]}"));
        AppFirewallInitializer.addAppFirewallRuleOnNotification(new JSONObject(
                "{\"RULES\": [{\"RULE_AUTO_ID\": \"10\", \"V\": 2}, {\"RULE_AUTO_ID\": 9, \"V\": 1}]}"));

        // "10" replaces 10 (V becomes 2), and 9 is added; the order is 2, 9, 10 as numbers, not
        // string order, and each rule keeps its id in the form it was last given.
        assertEquals("[{\"RULE_AUTO_ID\":\"2\",\"V\":1},{\"RULE_AUTO_ID\":9,\"V\":1},{\"RULE_AUTO_ID\":\"10\",\"V\":2}]",
                AppFirewallInitializer.getRulesAsJSON().toString());
    }
}
