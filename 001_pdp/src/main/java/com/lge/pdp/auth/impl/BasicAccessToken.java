/*
 * Basic-scheme token built from a user name and password. isValid is always true, so AuthManager
 * never refreshes it or reports it as expired.
 */
package com.lge.pdp.auth.impl;

import com.lge.pdp.auth.AccessToken;
import com.lge.pdp.auth.AuthType;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * Simple implementation of {@link AccessToken} with Basic authorization
 */
public class BasicAccessToken implements AccessToken {

    private UsernamePasswordCredentials credentials;

    public BasicAccessToken(String userName, String password) {
        this.credentials = new UsernamePasswordCredentials(userName, password);
    }

    @Override
    public AuthType getType() {
        return AuthType.BASIC;
    }

    @Override
    public String getAccessToken() {
        // Joins the name and password with a colon and Base64-encodes the result, using the
        // platform default charset for getBytes. For example, "user:pass" gives "dXNlcjpwYXNz".
        String credentialString = credentials.getUserName() + ":" + credentials.getPassword();
        return Base64.encodeBase64String(credentialString.getBytes());
    }

    @Override
    public String getAuthorization() {
        return getType() + " " + getAccessToken();
    }

    @Override
    public Instant getExpire() {
        // Always one year after the moment of the call, so the expiry moves forward on every call.
        return Instant.now().plus(1, ChronoUnit.YEARS);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
