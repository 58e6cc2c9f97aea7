package com.pb.spectrum.api.remoting;

/** Stand-in for the host platform's remoting message type. */
public enum MessageType {
    PointToPoint
}
