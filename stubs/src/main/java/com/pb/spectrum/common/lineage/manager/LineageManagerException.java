package com.pb.spectrum.common.lineage.manager;

/** Stand-in for the host platform's lineage failure. */
public class LineageManagerException extends Exception {

    public LineageManagerException(String message) {
        super(message);
    }
}
