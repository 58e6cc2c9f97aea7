package com.pb.spectrum.metadata.integration.api.model.info;

import com.pb.spectrum.metadata.integration.api.model.ModelType;
import com.pb.spectrum.metadata.integration.api.model.cache.LogicalModelCacheConfiguration;

/**
 * Stand-in for the host platform's logical model reference: the model's name, the mapping
 * selected for it (none: the primary one), whether that mapping is a union, and its cache
 * configuration.
 */
public class LogicalModelInfo extends ModelInfo {

    private String selectedMapping;
    private boolean union;
    private LogicalModelCacheConfiguration cacheConfiguration;

    public LogicalModelInfo(String name) {
        super(name, ModelType.Logical);
    }

    public String getSelectedMapping() {
        return selectedMapping;
    }

    public void setSelectedMapping(String selectedMapping) {
        this.selectedMapping = selectedMapping;
    }

    public boolean isUnion() {
        return union;
    }

    public void setUnion(boolean union) {
        this.union = union;
    }

    public LogicalModelCacheConfiguration getCacheConfiguration() {
        return cacheConfiguration;
    }

    public void setCacheConfiguration(LogicalModelCacheConfiguration cacheConfiguration) {
        this.cacheConfiguration = cacheConfiguration;
    }
}
