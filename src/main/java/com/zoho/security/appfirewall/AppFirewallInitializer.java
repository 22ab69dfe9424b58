package com.zoho.security.appfirewall;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The agent's current application-firewall rules, in order of RULE_AUTO_ID.
 */
public class AppFirewallInitializer {

    // A rule's id may come as a number or as a string: both name the same rule.
    private static final Map<Long, JSONObject> RULES = new ConcurrentSkipListMap<>();

    /** Adds each rule of "RULES", replacing the one with the same id. */
    public static void addAppFirewallRuleOnNotification(JSONObject ruleObject) {
        JSONArray rules = ruleObject.getJSONArray("RULES");
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            RULES.put(rule.getLong("RULE_AUTO_ID"), rule);
        }
    }

    public static void removeFireWallRulesByID(JSONArray ruleAutoIDs) {
        for (int i = 0; i < ruleAutoIDs.length(); i++) {
            RULES.remove(ruleAutoIDs.getLong(i));
        }
    }

    public static JSONArray getRulesAsJSON() {
        return new JSONArray(RULES.values());
    }
}
