package com.pb.spectrum.api.security;

import java.io.Serializable;

/** Stand-in for the host platform's id strategy: the security id of an element of a filtered collection. */
@FunctionalInterface
public interface IdRetrievalStrategy {

    Serializable getId(Object object);
}
