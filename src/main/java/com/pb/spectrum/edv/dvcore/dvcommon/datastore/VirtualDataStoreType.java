package com.pb.spectrum.edv.dvcore.dvcommon.datastore;

/**
 * The kind of model a virtual data store (model store) exposes.
 */
public enum VirtualDataStoreType {
    Physical,
    Logical
}
