package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

/**
 * A row of a logical model list: the model name and its number of entities.
 */
public class LogicalModelInfo {

    private String name;
    private int entityCount;

    public LogicalModelInfo() {
    }

    public LogicalModelInfo(String name, int entityCount) {
        this.name = name;
        this.entityCount = entityCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEntityCount() {
        return entityCount;
    }

    public void setEntityCount(int entityCount) {
        this.entityCount = entityCount;
    }
}
