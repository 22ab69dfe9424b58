package com.adventnet.iam.security;

/**
 * Thrown with an error code when a request fails a security check.
 */
public class IAMSecurityException extends RuntimeException {

    public IAMSecurityException(String errorCode) {
        super(errorCode);
    }
}
