package com.adventnet.iam.security;

/**
 * The security filter's settings for this service.
 */
public class SecurityFilterProperties {

    /** This service's name, from the system property service.name. */
    public static String getServiceName() {
        return System.getProperty("service.name");
    }
}
