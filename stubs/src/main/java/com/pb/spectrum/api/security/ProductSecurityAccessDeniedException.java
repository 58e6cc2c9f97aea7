package com.pb.spectrum.api.security;

/** Stand-in for the host platform's access-denied failure. */
public class ProductSecurityAccessDeniedException extends Exception {

    public ProductSecurityAccessDeniedException(String message) {
        super(message);
    }
}
