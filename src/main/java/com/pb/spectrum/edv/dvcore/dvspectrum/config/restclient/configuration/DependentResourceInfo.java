package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceType;

/**
 * A resource that depends on a model: its name and kind.
 */
public class DependentResourceInfo {

    private String name;
    private ResourceType type;

    public DependentResourceInfo() {
    }

    public DependentResourceInfo(String name, ResourceType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ResourceType getType() {
        return type;
    }

    public void setType(ResourceType type) {
        this.type = type;
    }
}
