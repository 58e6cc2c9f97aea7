/*
 * Adapts lower-level configuration managers to the DataVirtualizationConfigurationProvider
 * contract. It builds View objects for physical or logical models, looks up virtual data stores,
 * base views and physical models, and resolves the connections a model store is exposed as. Each
 * public method delegates to injected collaborators and rewraps their checked exceptions as
 * DataFederationConfigException, carrying an error-code name and usually a detail formatted with
 * the requested name. getView is the main path: physical models are converted into a base view.
 * Logical models resolve an explicit or primary mapping and wrap it in a simple or union mapping
 * view, and only the simple view gets per-entity cache settings.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.api;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.api.metadata.model.entity.EntityItem;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.config.provider.DataVirtualizationConfigurationProvider;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimpleView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnionView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.DataFederationPersistenceException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewProvider;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.converter.BaseViewPhysicalModelConverter;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.PhysicalModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistentManager;
import com.pb.spectrum.metadata.integration.api.model.ModelType;
import com.pb.spectrum.metadata.integration.api.model.cache.EntityCacheConfiguration;
import com.pb.spectrum.metadata.integration.api.model.cache.LogicalModelCacheConfiguration;
import com.pb.spectrum.metadata.integration.api.model.info.LogicalModelInfo;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;

public class DataVirtualizationConfigurationProviderImpl implements DataVirtualizationConfigurationProvider {

	/**
	 * These keys drive the graph query in getRelatedModelStoreConnections. A virtual data store
	 * vertex is matched by its label and key property, then followed along "exposedAs" edges to
	 * resource connection vertices whose "id" property is returned.
	 */
	private final static String VDS_LABEL = "metadatainsights_VirtualDataStore";
	private final static String VDS_KEY_LABEL = "virtualDataStoreKey";
	private final static String MODEL_STORE_RESOURCE_CONNECTION_RELATIONSHIP_TYPE = "exposedAs";
	private final static String RESOURCE_CONNECTION_KEY_LABEL = "id";

	// Input Spring configured beans
	private VirtualDataStorePersistentManager vdsPersistentManager;
	/**
	 * Each collaborator stays null until its setter runs, and the methods dereference them without
	 * a null check, so every bean a caller needs must be injected first.
	 */
	private PhysicalModelConfigurationManager physicalModelConfigurationManager;
	private ModelMappingConfigurationManager modelMappingConfigurationManager;
	private BaseViewProvider baseViewProvider;
	private RelationshipManager relationshipManager;
    private ResourceConnectionProvider resourceConnectionProvider;

	public void setVdsPersistentManager(VirtualDataStorePersistentManager vdsPersistentManager) {
		this.vdsPersistentManager = vdsPersistentManager;
	}

	public void setPhysicalModelConfigurationManager(PhysicalModelConfigurationManager physicalModelConfigurationManager) {
		this.physicalModelConfigurationManager = physicalModelConfigurationManager;
	}

	public void setBaseViewProvider(BaseViewProvider baseViewProvider) {
		this.baseViewProvider = baseViewProvider;
	}

	public void setModelMappingConfigurationManager(ModelMappingConfigurationManager modelMappingConfigurationManager) {
		this.modelMappingConfigurationManager = modelMappingConfigurationManager;
	}
	public void setRelationshipManager(RelationshipManager relationshipManager) {
		this.relationshipManager = relationshipManager;
	}
	public void setResourceConnectionProvider(ResourceConnectionProvider resourceConnectionProvider) {
		this.resourceConnectionProvider = resourceConnectionProvider;
	}

	/**
	 * Method takes care of building the view object (a base view converted from a PhysicalModel,
	 * a ModelMappingSimpleView or a ModelMappingUnionView) based on the model type.
	 *
	 * @param modelInfo
	 *            Type of model can be physical or logical
	 * @return base view (when the model type is physical) or a mapping view
	 *         (when the model type is logical); null for other model types.
	 * @throws DataFederationConfigException
	 *            when no mapping exists, the selected mapping does not exist or the view cannot be built
	 */
	@Override
	public View getView(ModelInfo modelInfo) throws DataFederationConfigException {

		// This stays null when the model type is neither Physical nor Logical, so such models give
		// a null result rather than an exception.
		View view = null;

		// A BaseViewException raised anywhere in this block, on either branch, is reported as
		// SDF_CFG_API_001 with the model name and the original cause.
		try {
			if (modelInfo.getType() == ModelType.Physical){
				PhysicalModel physicalModel = physicalModelConfigurationManager.getPhysicalModel(modelInfo.getName());
				view = BaseViewPhysicalModelConverter.convertToBaseView(physicalModel);
			}
			else if (modelInfo.getType() == ModelType.Logical){
				Map<String, EntityCacheConfiguration> cacheConfigurationMap = null;
				// The cast assumes a Logical type always arrives as a LogicalModelInfo; any other
				// implementation would throw ClassCastException here.
				LogicalModelCacheConfiguration cacheConfiguration = ((LogicalModelInfo) modelInfo).getCacheConfiguration();
				// With no cache configuration the map stays null and the simple view is built
				// without per-entity cache settings.
				if (cacheConfiguration != null) {
					cacheConfigurationMap = createEntityCacheConfigurationMap(cacheConfiguration);
				}
				// A ModelConfigurationException from either mapping lookup below becomes
				// SELECTED_MAPPING_DOES_NOT_EXIST, naming the logical model rather than the
				// mapping.
				try {
					String selectedMappingName = ((LogicalModelInfo) modelInfo).getSelectedMapping();
					boolean isUnion = ((LogicalModelInfo) modelInfo).isUnion();
					// A null or empty selection falls back to the primary mapping, and the isUnion
					// flag from the model info is then replaced by the primary mapping's own type.
					// For example, with selectedMapping "" and a primary mapping of type
					// MappingUnion, a union view is built from the primary mapping's name.
					if (selectedMappingName == null || selectedMappingName.isEmpty()) {
						ModelMapping primaryMapping = modelMappingConfigurationManager.getPrimaryMappingForLogicalModel(modelInfo.getName());
						if (primaryMapping == null) {
							throw new DataFederationConfigException(
									DVSpectrumErrorCodes.Api.SDF_CFG_API_NO_MAPPING_EXISTS.name(),
									String.format(DVSpectrumErrorCodes.Api.SDF_CFG_API_NO_MAPPING_EXISTS.getDetail(),
											modelInfo.getName()));

						}
						selectedMappingName = primaryMapping.getName();
						isUnion = primaryMapping.getMappingType() == ModelType.MappingUnion;
					}

					// Only the simple mapping view receives the cache map; a union view is built
					// from the mapping alone.
					if (!isUnion) {
						ModelMappingSimple modelMapping = modelMappingConfigurationManager.getModelMapping(modelInfo.getName(), selectedMappingName);
						view = new ModelMappingSimpleView(modelMapping, cacheConfigurationMap);
					} else {
						ModelMappingUnion mappingUnion = modelMappingConfigurationManager.getModelMappingUnion(modelInfo.getName(), selectedMappingName);
						view = new ModelMappingUnionView(mappingUnion);
					}
				} catch (ModelConfigurationException e) {
					throw new DataFederationConfigException(
							DVSpectrumErrorCodes.Api.SDF_CFG_API_SELECTED_MAPPING_DOES_NOT_EXIST.name(),
							String.format(DVSpectrumErrorCodes.Api.SDF_CFG_API_SELECTED_MAPPING_DOES_NOT_EXIST.getDetail(),
									modelInfo.getName()));
				}
			}
		} catch (BaseViewException e) {
			throw new DataFederationConfigException(
					DVSpectrumErrorCodes.Api.SDF_CFG_API_001.name(),
					String.format(DVSpectrumErrorCodes.Api.SDF_CFG_API_001.getDetail(),
							modelInfo.getName()), e);
		}
		return view;
	}

	/**
	 * Keys each entity cache configuration by entity name for lookup by the simple view. If two
	 * entries share an entity name, the later one overwrites the earlier, and an empty list gives
	 * an empty map rather than null.
	 */
	private Map<String, EntityCacheConfiguration> createEntityCacheConfigurationMap(LogicalModelCacheConfiguration logicalModelCacheConfiguration){
		Map<String, EntityCacheConfiguration> cacheConfigurationMap = new HashMap<String, EntityCacheConfiguration>();
		for (EntityCacheConfiguration cacheConfiguration : logicalModelCacheConfiguration.getCacheConfigurationList()){
			cacheConfigurationMap.put(cacheConfiguration.getEntityName(), cacheConfiguration);
		}
		return cacheConfigurationMap;
	}

	/**
	 * Method returns the VirtualDataStore object with the given name, as loaded by the
	 * virtual data store persistent manager.
	 *
	 * @param vdsName
	 *            String representing the virtual data store name
	 * @return VirtualDataStore with the stored information
	 */
	public VirtualDataStore getVirtualDataStore(String vdsName) throws DataFederationConfigException {
		// A persistence failure becomes SDF_CFG_API_003 with the store name. Whatever the manager
		// returns, including null, passes through unchanged.
		try {
			return vdsPersistentManager.getVirtualDataStore(vdsName);
		} catch (DataFederationPersistenceException e) {
			throw new DataFederationConfigException(
					DVSpectrumErrorCodes.Api.SDF_CFG_API_003.name(),
					String.format(DVSpectrumErrorCodes.Api.SDF_CFG_API_003.getDetail(),
							vdsName), e);
		}
	}

	/**
	 * Returns a list of strings for the names of the stored VDS.
	 *
	 * @param type
	 *            - a VirtualDataStoreType indicating which subset of VDS to return.
	 */
	public List<String> getVDSList(VirtualDataStoreType type)
			throws DataFederationConfigException {
		try {
			return vdsPersistentManager.listVirtualDataStoreNames(type);
		} catch (DataFederationPersistenceException e) {
			// Unlike the other wrappers, this one passes only the error-code name and the cause,
			// with no formatted detail.
			throw new DataFederationConfigException(
					DVSpectrumErrorCodes.Api.SDF_CFG_API_005.name(), e);
		}
	}

	/**
	 * Both getBaseView overloads report failure as SDF_CFG_BV_015, using the view name taken from
	 * the configuration.
	 */
	public BaseView getBaseView(BaseViewConfiguration baseViewConfiguration ) throws DataFederationConfigException {
		try {
			return baseViewProvider.getBaseView(baseViewConfiguration);
		} catch (BaseViewException e) {
			throw new DataFederationConfigException(
					DVSpectrumErrorCodes.BaseView.SDF_CFG_BV_015.name(),
					String.format(DVSpectrumErrorCodes.BaseView.SDF_CFG_BV_015.getDetail(), baseViewConfiguration.getBaseViewName()),e);
		}
	}

	/**
	 * The entity item map is forwarded untouched to the base view provider.
	 */
	public BaseView getBaseView(BaseViewConfiguration baseViewConfiguration, Map<EntityInfo, EntityItem> entityItemMap)
			throws DataFederationConfigException {
		try {
			return baseViewProvider.getBaseView(baseViewConfiguration, entityItemMap);
		} catch (BaseViewException e) {
			throw new DataFederationConfigException(DVSpectrumErrorCodes.BaseView.SDF_CFG_BV_015.name(),
					String.format(DVSpectrumErrorCodes.BaseView.SDF_CFG_BV_015.getDetail(),
							baseViewConfiguration.getBaseViewName()),
					e);
		}
	}

	/**
	 * A null result from the manager becomes SDF_CFG_PM_NOT_FOUND, so callers of this method never
	 * receive null.
	 */
	public PhysicalModel getPhysicalModel(String modelName) throws ModelConfigurationException {
		PhysicalModel physicalModel =physicalModelConfigurationManager.getPhysicalModel(modelName);
		if(physicalModel != null) {
			return physicalModel;
		} else {
			throw new ModelConfigurationException(DVSpectrumErrorCodes.PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name(),
					String.format(DVSpectrumErrorCodes.PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.getDetail(), modelName));
		}
	}


	@Transactional
	public List<String> getRelatedModelStoreConnections(String modelStoreName) {
		// The store name is upper-cased before matching, so "sales" and "Sales" resolve to the
		// same vertex. Only outgoing edges from the store to resource connections are followed.
		List<String> relatedConnectionIds = relationshipManager.findRelatedIds(VDS_LABEL,
				VDS_KEY_LABEL,
				modelStoreName.toUpperCase(),
				MODEL_STORE_RESOURCE_CONNECTION_RELATIONSHIP_TYPE,
				"platform_ResourceConnection",
				RESOURCE_CONNECTION_KEY_LABEL,
				Direction.OUTGOING);
		// Each related id is replaced by its connection's name, in the order the ids were
		// returned. An empty id list gives an empty list, and two connections with the same name
		// both appear.
		return relatedConnectionIds.stream()
				.map(connectionId -> resourceConnectionProvider
						.getConnectionById(connectionId)
						.getName())
				.collect(Collectors.toList());
	}

}
