package com.pb.spectrum.metadata.integration.api.model.info;

import com.pb.spectrum.metadata.integration.api.model.ModelType;

/**
 * Stand-in for the host platform's model reference: the name and type of the model a view is
 * asked for.
 */
public abstract class ModelInfo {

    private final String name;
    private final ModelType type;

    protected ModelInfo(String name, ModelType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ModelType getType() {
        return type;
    }
}
