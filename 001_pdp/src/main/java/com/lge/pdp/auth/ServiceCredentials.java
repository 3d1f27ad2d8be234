/*
 * Root of the service credentials JSON, holding the integration block; Jackson ignores unknown
 * top-level properties when binding it.
 */
package com.lge.pdp.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceCredentials {
    public Integration integration;

    public Integration getIntegration() {
        return integration;
    }

    public void setIntegration(Integration integration) {
        this.integration = integration;
    }
}
