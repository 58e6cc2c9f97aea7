package com.pb.spectrum.common.lineage.manager;

/** Stand-in for the host platform's lineage direction: OUT = primary to connected, IN = connected to primary. */
public enum Direction {
    IN,
    OUT
}
