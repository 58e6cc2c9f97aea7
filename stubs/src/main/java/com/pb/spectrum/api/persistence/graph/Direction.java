package com.pb.spectrum.api.persistence.graph;

/** Stand-in for the host platform's edge direction, seen from the starting vertex. */
public enum Direction {
    OUTGOING,
    INCOMING
}
