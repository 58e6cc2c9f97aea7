package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

/**
 * A row of a logical model list: the model name and its number of entities.
 */
public class LogicalModelInfo {

    private final String name;
    private final int entityCount;

    public LogicalModelInfo(String name, int entityCount) {
        this.name = name;
        this.entityCount = entityCount;
    }

    public String getName() {
        return name;
    }

    public int getEntityCount() {
        return entityCount;
    }
}
