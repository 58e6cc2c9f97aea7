package com.pb.spectrum.api.remoting;

/** Stand-in for the host platform's remoting node filter: which nodes expose a remote manager. */
public enum NodeFilter {
    Configuration
}
