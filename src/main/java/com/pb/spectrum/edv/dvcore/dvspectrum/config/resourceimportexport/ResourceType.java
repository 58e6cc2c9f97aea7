package com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport;

/**
 * Kinds of resources that can depend on a model.
 */
public enum ResourceType {
    LogicalModel,
    ModelStore
}
