package com.lge.pdp.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "integration" object of the service-credentials JSON. Unknown JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Integration {
    public String imsEndpoint;
    public String metascopes;
    public String org;
    public String id;
    public String privateKey;
    public TechnicalAccount technicalAccount;

    public String getImsEndpoint() {
        return imsEndpoint;
    }

    public String getMetascopes() {
        return metascopes;
    }

    public String getOrg() {
        return org;
    }

    public String getId() {
        return id;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public TechnicalAccount getTechnicalAccount() {
        return technicalAccount;
    }
}
