package com.pb.spectrum.edv.dvcore.dvcommon.config.provider;

import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

/**
 * Gives the query engine the view that a physical or logical model stands for.
 */
public interface DataVirtualizationConfigurationProvider {

    /**
     * Builds the view of the given model.
     *
     * @param modelInfo name and type of the model
     * @return the view of the model
     * @throws DataFederationConfigException when the view cannot be built
     */
    View getView(ModelInfo modelInfo) throws DataFederationConfigException;
}
