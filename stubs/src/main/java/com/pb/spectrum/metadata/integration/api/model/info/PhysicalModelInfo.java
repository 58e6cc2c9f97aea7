package com.pb.spectrum.metadata.integration.api.model.info;

import com.pb.spectrum.metadata.integration.api.model.ModelType;

/**
 * Stand-in for the host platform's physical model reference (a base view by name).
 */
public class PhysicalModelInfo extends ModelInfo {

    public PhysicalModelInfo(String name) {
        super(name, ModelType.Physical);
    }
}
