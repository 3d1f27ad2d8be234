package com.lge.pdp.auth.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lge.pdp.auth.AccessToken;
import com.lge.pdp.auth.AuthType;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;

/**
 * Simple implementation of {@link AccessToken} with Bearer method
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BearerAccessToken implements AccessToken {
    private final String accessToken;
    private transient Instant created;
    private transient Instant expire;

    public BearerAccessToken(@JsonProperty(value = "accessToken") String accessToken) {
        this.accessToken = accessToken;
        // Claims are read without verifying the signature, only to learn the token's lifetime.
        JwtConsumer jwtConsumer = new JwtConsumerBuilder().setSkipSignatureVerification().build();
        try {
            JwtClaims claims = jwtConsumer.processToClaims(accessToken);
            // Both claims are strings holding milliseconds. For example, created_at 1000 with
            // expires_in 86400000 gives expiry at 86401000 ms. A missing or non-numeric value
            // throws NumberFormatException, which falls back below like an unreadable token.
            Long createdMillis = Long.valueOf(claims.getStringClaimValue("created_at"));
            Long ttlMillis = Long.valueOf(claims.getStringClaimValue("expires_in"));
            this.created = Instant.ofEpochMilli(createdMillis);
            this.expire = Instant.ofEpochMilli(createdMillis + ttlMillis);
        } catch (InvalidJwtException | MalformedClaimException | NumberFormatException e) {
            // if it is not possible to read expiration then set expiration to one day forward
            this.created = Instant.now();
            this.expire = created.plus(1, ChronoUnit.DAYS);
        }
    }

    @Override
    public AuthType getType() {
        return AuthType.BEARER;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getAuthorization() {
        return getType() + " " + getAccessToken();
    }

    @Override
    public Instant getExpire() {
        return expire;
    }

    @Override
    public boolean isValid() {
        // The token is valid strictly before expire; at the exact instant it is already invalid.
        return Instant.now().isBefore(expire);
    }
}
