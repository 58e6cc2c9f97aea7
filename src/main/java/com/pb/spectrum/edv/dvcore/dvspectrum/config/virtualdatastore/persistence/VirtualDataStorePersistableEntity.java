/*
 * Represents one stored model store as a graph entity whose name and type
 * VirtualDataStorePersistentManager copies into a VirtualDataStore; the annotation makes
 * virtualDataStoreKey the lookup key.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence;

import com.pb.spectrum.api.persistence.GraphEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;

/**
 * A stored model store (virtual data store). Its key is the upper-cased name, under which
 * {@link VirtualDataStorePersistentManager} looks it up.
 */
@GraphEntity(label = PersistenceConstants.MODEL_STORE_LABEL, key = "virtualDataStoreKey")
public class VirtualDataStorePersistableEntity {

    /**
     * Must hold the upper-cased name, because getVirtualDataStore searches with
     * name.toUpperCase(); a key stored in any other case is never found.
     */
    private String virtualDataStoreKey;
    private String virtualDataStoreName;
    /**
     * listVirtualDataStoreNames filters on the property name virtualDataStoreType as a string, so
     * renaming this field breaks that query.
     */
    private VirtualDataStoreType virtualDataStoreType;

    public String getVirtualDataStoreKey() {
        return virtualDataStoreKey;
    }

    public void setVirtualDataStoreKey(String virtualDataStoreKey) {
        this.virtualDataStoreKey = virtualDataStoreKey;
    }

    public String getVirtualDataStoreName() {
        return virtualDataStoreName;
    }

    public void setVirtualDataStoreName(String virtualDataStoreName) {
        this.virtualDataStoreName = virtualDataStoreName;
    }

    public VirtualDataStoreType getVirtualDataStoreType() {
        return virtualDataStoreType;
    }

    public void setVirtualDataStoreType(VirtualDataStoreType virtualDataStoreType) {
        this.virtualDataStoreType = virtualDataStoreType;
    }
}
