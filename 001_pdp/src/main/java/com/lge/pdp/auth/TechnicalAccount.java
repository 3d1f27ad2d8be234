package com.lge.pdp.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "technicalAccount" object of the service-credentials JSON. Unknown JSON properties are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TechnicalAccount {
    public String clientId;
    public String clientSecret;

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
