package com.pb.spectrum.edv.dvcore.dvspectrum.config.datasource;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.edv.dvcore.dvcommon.datasource.DataSourceException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.EntityColumnInfo;

import java.util.List;

/**
 * The interface to manage data source configuration.
 */
@RemoteManager(beanName = "EDV.DataSourceConfigurationManager", nodeType = NodeFilter.Configuration, destinationType = MessageType.PointToPoint, async = false)
public interface DataSourceConfigurationManager {

    /**
     * Get the schema of the data source.
     *
     * @param dataSourceInfo Datasource information.
     * @return List of entities metadata information.
     * @throws DataSourceException it is thrown in the case when an error occurs.
     */
    List<EntityInfo> getSchema(DataSourceInfo dataSourceInfo) throws DataSourceException;

    /**
     * Get the entity columns information.
     *
     * @param dataSourceInfo Datasource information.
     * @param entityInfo Entity information.
     * @return List of entity columns information.
     * @throws DataSourceException it is thrown in the case when an error occurs.
     */
    List<EntityColumnInfo> getColumnsForEntity(DataSourceInfo dataSourceInfo, EntityInfo entityInfo) throws DataSourceException;
}
