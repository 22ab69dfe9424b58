// sign() is a stand-in: the inter-service signing service can't be had here.
package com.adventnet.iam.security;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SecurityUtil {

    /** Reads the stream as UTF-8: at most limit bytes, or all of it when limit is -1. */
    public static String convertInputStreamAsString(InputStream in, long limit) throws IOException {
        try (in) {
            byte[] bytes = limit < 0 ? in.readAllBytes() : in.readNBytes((int) limit);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** Stand-in for the inter-service signature: computed from the service name and the current time. */
    public static String sign() {
        return Integer.toHexString((SecurityFilterProperties.getServiceName() + System.currentTimeMillis()).hashCode());
    }
}
