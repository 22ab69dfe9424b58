package com.zoho.security.agent;

import java.io.File;

/**
 * Where the agent keeps its local copy of the AppSense configuration.
 */
class AppSenseConstants {

    static final String HOME_DIR = System.getProperty("user.home") + File.separator + "appsense";
    static final String PROPERTY_FILE = HOME_DIR + File.separator + "properties.json";
    static final String PROPERTY_TMPFILE = PROPERTY_FILE + ".tmp";
    static final String FWRULES_FILE = HOME_DIR + File.separator + "fwrules.json";
    static final String FWRULES_TMPFILE = FWRULES_FILE + ".tmp";
}
