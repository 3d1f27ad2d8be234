/*
 * Credential contract: scheme type, token value, header value, expiry and validity.
 */
package com.lge.pdp.auth;

import java.time.Instant;

public interface AccessToken {
    public AuthType getType();

    String getAccessToken();

    String getAuthorization();

    Instant getExpire();

    boolean isValid();
}
