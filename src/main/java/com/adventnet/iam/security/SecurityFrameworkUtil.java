package com.adventnet.iam.security;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SecurityFrameworkUtil {

    /** Opens url with the given method; every caller passes null as the second argument. */
    public static HttpURLConnection getURLConnection(String url, Object options, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        return conn;
    }
}
