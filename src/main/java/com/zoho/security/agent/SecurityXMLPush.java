package com.zoho.security.agent;

import org.json.JSONArray;

/**
 * Takes the security-XML hashes that AppSense pushes.
 */
class SecurityXMLPush {

    static void pushSecurityXML(JSONArray hashes) {
        AppSenseAgent.fileHashArray = hashes;
        LocalConfigurations.saveToFile("XMLHASH_AND_MILESTONE_2FILE");
    }
}
