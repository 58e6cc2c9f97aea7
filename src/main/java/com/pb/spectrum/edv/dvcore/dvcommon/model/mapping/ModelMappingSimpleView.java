package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.metadata.integration.api.model.cache.EntityCacheConfiguration;

import java.util.Map;

/**
 * The view of a logical model through a simple mapping, with the cache configuration of its
 * entities (keyed by entity name; null when the model has none).
 */
public class ModelMappingSimpleView extends ModelMappingView {

    private final Map<String, EntityCacheConfiguration> cacheConfigurationMap;

    public ModelMappingSimpleView(ModelMappingSimple modelMapping) {
        this(modelMapping, null);
    }

    public ModelMappingSimpleView(ModelMappingSimple modelMapping, Map<String, EntityCacheConfiguration> cacheConfigurationMap) {
        super(modelMapping);
        this.cacheConfigurationMap = cacheConfigurationMap;
    }

    @Override
    public ModelMappingSimple getModelMapping() {
        return (ModelMappingSimple) super.getModelMapping();
    }

    public Map<String, EntityCacheConfiguration> getCacheConfigurationMap() {
        return cacheConfigurationMap;
    }
}
