/*
 * Token that is never valid, with a null value and header and an expiry one day before each call.
 * AuthManager holds it first so that its first getAccessToken triggers an exchange.
 */
package com.lge.pdp.auth.impl;

import com.lge.pdp.auth.AccessToken;
import com.lge.pdp.auth.AuthType;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * Invalid, already expired AccessToken implementation
 */
public class MockAccessToken implements AccessToken {
    @Override
    public AuthType getType() {
        // This type is never used as a prefix, because AuthManager replaces an invalid token
        // before building a header.
        return AuthType.BASIC;
    }

    @Override
    public String getAccessToken() {
        return null;
    }

    @Override
    public String getAuthorization() {
        return null;
    }

    @Override
    public Instant getExpire() {
        return Instant.now().minus(1, ChronoUnit.DAYS);
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
