package com.pb.spectrum.api.metadata;

/** Stand-in for the host platform's transition inclusion: whether traversals follow or skip a path. */
public enum Inclusion {
    Include,
    Exclude
}
