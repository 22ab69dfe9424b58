package com.zoho.security.agent;

import com.adventnet.iam.security.SecurityRequestWrapper;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;

/**
 * What the agent's tests share: notifications as the security filter hands them on, and the local files.
 */
class AgentTests {

    /** Hands the agent a notification for service of component, with the given DATA array. */
    static boolean sendNotification(String service, String component, String data) {
        return AppSenseAgent.handleAppSenseNotification(request("{\"SERVICE\":\"" + service + "\",\"COMPONENT\":\""
                + component + "\",\"DATA\":" + data + "}"));
    }

    /** A request whose parameter "data" is data (null: no such parameter). */
    static SecurityRequestWrapper request(String data) {
        return new SecurityRequestWrapper((HttpServletRequest) Proxy.newProxyInstance(AgentTests.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getParameter") && "data".equals(args[0]) ? data : null));
    }

    static void clearLocalFiles() throws Exception {
        Files.deleteIfExists(Path.of(AppSenseConstants.PROPERTY_FILE));
        Files.deleteIfExists(Path.of(AppSenseConstants.FWRULES_FILE));
    }

    /** Waits for the file, written on its own thread, to hold text; returns its content. */
    static String awaitFile(String file, String text) throws Exception {
        Path path = Path.of(file);
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            String content = Files.exists(path) ? Files.readString(path) : "";
            if (content.contains(text)) {
                return content;
            }
        }
        throw new AssertionError(file + " never held " + text);
    }
}
