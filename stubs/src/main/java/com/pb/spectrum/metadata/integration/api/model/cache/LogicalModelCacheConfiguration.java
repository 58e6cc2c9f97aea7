package com.pb.spectrum.metadata.integration.api.model.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's logical model cache configuration: one entry per cached entity.
 */
public class LogicalModelCacheConfiguration {

    private List<EntityCacheConfiguration> cacheConfigurationList = new ArrayList<>();

    public List<EntityCacheConfiguration> getCacheConfigurationList() {
        return cacheConfigurationList;
    }

    public void setCacheConfigurationList(List<EntityCacheConfiguration> cacheConfigurationList) {
        this.cacheConfigurationList = cacheConfigurationList;
    }
}
