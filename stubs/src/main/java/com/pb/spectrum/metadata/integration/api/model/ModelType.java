package com.pb.spectrum.metadata.integration.api.model;

/**
 * Stand-in for the host platform's model types: physical and logical models and the two kinds
 * of model mapping.
 */
public enum ModelType {
    Physical,
    Logical,
    MappingSimple,
    MappingUnion
}
