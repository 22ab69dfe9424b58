package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.json.JSONObject;

/**
 * The request as the security filter hands it on.
 */
public class SecurityRequestWrapper extends HttpServletRequestWrapper {

    public SecurityRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /** The named parameter parsed as a JSON object. */
    public JSONObject getJSONObjectParameter(String name) {
        return new JSONObject(getParameter(name));
    }
}
