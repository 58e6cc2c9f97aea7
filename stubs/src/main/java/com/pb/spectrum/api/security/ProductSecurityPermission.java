package com.pb.spectrum.api.security;

/** Stand-in for the host platform's security permissions. */
public enum ProductSecurityPermission {
    CREATE,
    DELETE,
    READ,
    WRITE
}
