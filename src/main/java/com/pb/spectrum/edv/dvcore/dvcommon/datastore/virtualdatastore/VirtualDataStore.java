package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;

/**
 * A virtual data store (model store): its name and the kind of model it exposes.
 */
public class VirtualDataStore {

    private final String name;

    private final VirtualDataStoreType type;

    public VirtualDataStore(String name, VirtualDataStoreType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public VirtualDataStoreType getType() {
        return type;
    }
}
