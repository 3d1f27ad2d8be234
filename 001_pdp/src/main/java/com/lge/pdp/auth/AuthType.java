/*
 * Authorization schemes, where toString gives the header prefix "Basic" or "Bearer".
 */
package com.lge.pdp.auth;

public enum AuthType {
    BASIC("Basic"),BEARER("Bearer");

    public final String type;

    @Override
    public String toString() {
        return type;
    }

    AuthType(String type) {
        this.type = type;
    }
}
