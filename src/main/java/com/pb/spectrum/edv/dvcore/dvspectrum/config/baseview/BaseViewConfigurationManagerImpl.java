/*
 * Stores each base view as a physical model through the physical model configuration manager, and
 * checks every per-view permission against one controlled security entity type keyed by the view
 * name. Add and modify check the permission, validate the configuration, build a BaseView through
 * the provider, then convert it to a physical model and persist it. Add also registers the
 * security entity after persisting, and delete removes the model and then the entity. Read paths
 * convert the stored model back to a BaseView, and list paths hand the fetched list to the
 * security manager for READ filtering. Access denials and ModelConfigurationException are rethrown
 * as BaseViewException with physical model error codes; initialize uses productSecurityManager, so
 * its setter must be called first.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.baseview;

import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.baseview.BaseViewConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.baseview.BaseViewIntegrator;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewProvider;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes.PhysicalModelErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.converter.BaseViewPhysicalModelConverter;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.PhysicalModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceType;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.BaseViewInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DvConfigToRestConvertor;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

public class BaseViewConfigurationManagerImpl implements BaseViewConfigurationManager
{
    private BaseViewIntegrator baseViewIntegrator;

	private PhysicalModelConfigurationManager physicalModelConfigurationManager;

	private ProductSecurityManager productSecurityManager;

	private BaseViewProvider baseViewProvider;

	/**
	 * The single entity type under which every permission check, controlled entity creation and
	 * deletion happens; the base view name serves as the entity id within it.
	 */
	private static final String entityType = "Metadata Insights.Physical Model";
	
	public void setProductSecurityManager(ProductSecurityManager productSecurityManager)
	{
		this.productSecurityManager = productSecurityManager;
	}

	public void setBaseViewIntegrator(BaseViewIntegrator baseViewIntegrator)
	{
		this.baseViewIntegrator = baseViewIntegrator;
	}

	public void setBaseViewProvider(BaseViewProvider baseViewProvider)
	{
		this.baseViewProvider = baseViewProvider;
	}

	public void setPhysicalModelConfigurationManager(PhysicalModelConfigurationManager physicalModelConfigurationManager) {
		this.physicalModelConfigurationManager = physicalModelConfigurationManager;
	}

	/**
	 * Registers the entity type with the four permissions the methods check later: CREATE in add,
	 * WRITE in modify, DELETE in delete, and READ in gets, lists and lookups.
	 */
	public void initialize()
	{
		productSecurityManager.registerControlledEntityType(entityType, 
				new ProductSecurityPermission[]{ProductSecurityPermission.CREATE,
																ProductSecurityPermission.DELETE,
																ProductSecurityPermission.READ,
																ProductSecurityPermission.WRITE});
	}
	
	@Override
	public void addBaseView(BaseViewConfiguration baseViewConfiguration) throws BaseViewException 
    {
		try
		{
			// The permission is checked against the proposed name before validation or
			// persistence, so a denied caller leaves no physical model behind.
			productSecurityManager.checkPermission(baseViewConfiguration.getBaseViewName(), 
													   						entityType, 
													   						ProductSecurityPermission.CREATE);
			// A BaseViewException from validation is not caught below and reaches the caller with
			// its BAD_CFG code unchanged.
			validateBaseViewConfiguration(baseViewConfiguration);
			BaseView baseView = baseViewProvider.getBaseView(baseViewConfiguration);
			physicalModelConfigurationManager.addPhysicalModel(BaseViewPhysicalModelConverter.convertToPhysicalModel(baseView));
			// The controlled entity is created only after addPhysicalModel returns, so a
			// ModelConfigurationException from persisting leaves no security entity for the name.
			productSecurityManager.createControlledEntity(entityType, 
					   						  baseViewConfiguration.getBaseViewName());
		}
		catch(ProductSecurityAccessDeniedException e)
		{
			// The denial detail is passed as is here, while the other methods format their denial
			// detail with the view name.
			throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_CREATE.name(), PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_CREATE.getDetail(), e);
		}
		catch(ModelConfigurationException e)
		{
			throw new BaseViewException(e.getErrorCode(), e.getMessage(), e);
		}
    }    
	
	@Override
	public void modifyBaseView(String baseViewName, String baseViewConfigurationAsJSON) throws BaseViewException
	{
		try
		{
			productSecurityManager.checkPermission(baseViewName, 
											           				entityType, 
											    					ProductSecurityPermission.WRITE);
			// The integrator parses the JSON; its BaseViewConfigurationException is translated by
			// the multi-catch below.
			BaseViewConfiguration baseViewConfiguration = baseViewIntegrator.getBaseViewConfiguration(baseViewConfigurationAsJSON);
			validateBaseViewConfiguration(baseViewConfiguration);
			// The name inside the JSON must equal the name being modified. For example, modifying
			// "sales" with JSON naming "sales2" throws a config error whose detail holds "sales".
			// Validation runs first, so a blank name fails with BAD_CFG before reaching this
			// check.
			if(!baseViewName.equals(baseViewConfiguration.getBaseViewName()))
			{
				throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_CFG_ERR.name(), String.format(PhysicalModelErrorCodes.SDF_CFG_PM_CFG_ERR.getDetail(), baseViewName));
			}
			BaseView baseView = baseViewProvider.getBaseView(baseViewConfiguration);
			// The controlled entity is left alone because the name cannot change here.
			physicalModelConfigurationManager.modifyPhysicalModel(BaseViewPhysicalModelConverter.convertToPhysicalModel(baseView));
		}
		catch(ProductSecurityAccessDeniedException e)
		{
			throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_WRITE.name(), String.format(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_WRITE.getDetail(), baseViewName), e);
		}
		catch(ModelConfigurationException | BaseViewConfigurationException e)
		{
			throw new BaseViewException(e.getErrorCode(), e.getMessage(), e);
		}
	}	

	@Override
	public void deleteBaseView(String baseViewName) throws BaseViewException
	{
		try
		{
			productSecurityManager.checkPermission(baseViewName, 
													   						entityType, 
													   						ProductSecurityPermission.DELETE);
			// The model is deleted before its security entity, so if deletePhysicalModel throws,
			// the entity and its permissions stay in place for a retry.
			physicalModelConfigurationManager.deletePhysicalModel(baseViewName);
			productSecurityManager.deleteControlledEntity(entityType, baseViewName);
		}
		catch(ProductSecurityAccessDeniedException e)
		{
			throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_DELETE.name(), String.format(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_DELETE.getDetail(), baseViewName), e);
		}
		catch(ModelConfigurationException e)
		{
			throw new BaseViewException(e.getErrorCode(), e.getMessage(), e);
		}
	}

	@Override
	public BaseView getBaseView(String baseViewName) throws BaseViewException
	{
		try
		{
			productSecurityManager.checkPermission(baseViewName, 
												   				entityType, 
												   				ProductSecurityPermission.READ);
			// A ModelConfigurationException from the lookup is rethrown with its own error code
			// and message.
			return BaseViewPhysicalModelConverter.convertToBaseView(physicalModelConfigurationManager.getPhysicalModel(baseViewName));
		}
		catch(ProductSecurityAccessDeniedException e)
		{
			throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.name(), String.format(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.getDetail(), baseViewName), e);
		}
		catch(ModelConfigurationException e)
		{
			throw new BaseViewException(e.getErrorCode(), e.getMessage(), e);
		}
	}

	@Override
	public List<BaseViewInfo> listAllBaseViews() throws BaseViewException
	{
		// No try block here, so any exception from listing or filtering propagates as thrown.
		List<PhysicalModel> modelList = physicalModelConfigurationManager.listAllModels();
		// filterCollection receives modelList itself and its return value is not kept, so READ
		// filtering reaches the caller only through changes to this list. The intersection cast
		// makes the lambda both Serializable and an IdRetrievalStrategy, and the lambda uses the
		// model name as the security id.
		productSecurityManager.filterCollection(modelList,
												entityType, 
												ProductSecurityPermission.READ, 
												(Serializable & IdRetrievalStrategy)obj -> {return ((PhysicalModel)obj).getName();});

		return DvConfigToRestConvertor.convertPhysicalModelListToBaseViewInfo(modelList);
	}

	@Override
	public List<String> listAllBaseViewNames(boolean includeSystemModels) throws BaseViewException {
		// includeSystemModels is passed straight through, so whether system models appear is
		// decided by the configuration manager.
		List<String> baseViewNameList = physicalModelConfigurationManager.listAllModelNames(includeSystemModels);
		productSecurityManager.filterCollection(baseViewNameList,
				entityType,
				ProductSecurityPermission.READ,
				(Serializable & IdRetrievalStrategy)obj -> {return (Serializable) obj;});

		return baseViewNameList;
	}

	@Override
	public List<BaseViewInfo> listBaseViews(String type) throws BaseViewException {
		// Same filter-in-place pattern as listAllBaseViews, limited to models of the given type.
		List<PhysicalModel> modelList = physicalModelConfigurationManager.listModels(type);
		productSecurityManager.filterCollection(modelList,
				entityType,
				ProductSecurityPermission.READ,
				(Serializable & IdRetrievalStrategy) obj -> {return ((PhysicalModel) obj).getName(); });

		return DvConfigToRestConvertor.convertPhysicalModelListToBaseViewInfo(modelList);
	}

	@Override
	public List<String> listBaseViewNames(String type) throws BaseViewException {
		List<String> baseViewNameList = physicalModelConfigurationManager.listModelNames(type);
		productSecurityManager.filterCollection(baseViewNameList,
				entityType,
				ProductSecurityPermission.READ,
				(Serializable & IdRetrievalStrategy) obj -> {return (Serializable) obj; });

		return baseViewNameList;
	}

	@Override
	public List<BaseViewTableInfo> listAllTableInfo(String baseViewName) throws BaseViewException
	{
		try
		{
			// READ is checked here and again inside getBaseView; a ModelConfigurationException is
			// already converted to BaseViewException by that call.
			productSecurityManager.checkPermission(baseViewName, 
												   				entityType, 
												   				ProductSecurityPermission.READ);
			BaseView baseView = getBaseView(baseViewName);
			// A null view is reported as NOT_FOUND with the requested name.
			if(baseView == null)
			{
				throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name(), String.format(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.getDetail(), baseViewName));
			}
			return baseView.getTableInfo();
		}
		catch(ProductSecurityAccessDeniedException e)
		{
			// This denial is rethrown without the original exception as its cause.
			throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.name(), String.format(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.getDetail(), baseViewName));
		}
		
	}	

	@Override
	public List<? extends EntityItemColumn> listAllColumns(String baseViewName, String tableName) throws BaseViewException
	{
		try
		{
			productSecurityManager.checkPermission(baseViewName, 
												   				entityType, 
												   				ProductSecurityPermission.READ);
			BaseView baseView = getBaseView(baseViewName);
			if(baseView == null)
			{
				throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name(), String.format(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.getDetail(), baseViewName));
			}
			List<EntityItemColumnMetadata> baseViewTableColumnList = baseView.getColumns(tableName);
			// When getColumns gives null, the caller receives null rather than an empty list.
			return baseViewTableColumnList != null ? DvConfigToRestConvertor.convertToViewColumnList(baseViewTableColumnList) : null;
		}
		catch(ProductSecurityAccessDeniedException e)
		{
			throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.name(), String.format(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.getDetail(), baseViewName));
		}
	}

	@Override
	public List<String> findRelatedVirtualDataStores(String modelName) throws BaseViewException {
		try	{
			// Existence is checked before permission, so a missing name reports NOT_FOUND even to
			// a caller without READ.
			if (!physicalModelConfigurationManager.checkIfModelExists(modelName)) {
				throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name(), String.format(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.getDetail(), modelName));
			}
			productSecurityManager.checkPermission(modelName,
					entityType,
					ProductSecurityPermission.READ);
			return physicalModelConfigurationManager.findRelatedModelStores(modelName);
		} catch (ProductSecurityAccessDeniedException e) {
			throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.name(), String.format(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.getDetail(), modelName), e);
		}
	}

	/**
	 * Used only by findRelatedResources, and it follows the same existence-then-READ order as
	 * findRelatedVirtualDataStores.
	 */
	private List<String> findRelatedMetaViews(String modelName) throws BaseViewException {
		try	{
			if (!physicalModelConfigurationManager.checkIfModelExists(modelName)) {
				throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name(), String.format(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.getDetail(), modelName));
			}
			productSecurityManager.checkPermission(modelName,
					entityType,
					ProductSecurityPermission.READ);
			return physicalModelConfigurationManager.findRelatedLogicalModels(modelName);
		} catch (ProductSecurityAccessDeniedException e) {
			throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.name(), String.format(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.getDetail(), modelName), e);
		}
	}

	@Override
	public BaseViewConfiguration getBaseViewConfiguration(String baseViewType, String baseViewConfigurationAsJSON) throws BaseViewException
	{
		try 
		{
			// baseViewType is not used; any parse failure maps to SDF_CFG_BV_013, with the
			// original exception as cause.
			return baseViewIntegrator.getBaseViewConfiguration(baseViewConfigurationAsJSON);
		} 
		catch (BaseViewConfigurationException e)
		{
			throw new BaseViewException(DVSpectrumErrorCodes.BaseView.SDF_CFG_BV_013.name(), e);
		}
	}

	@Override
	public boolean findBaseView(String baseViewName) throws BaseViewException
	{
		// Existence check with no permission check, so any caller can learn whether a name is
		// stored.
		return physicalModelConfigurationManager.checkIfModelExists(baseViewName);
	}	

	@Override
	public BaseView getBaseView(String baseViewType, String baseViewName
								, String baseViewMetaDataAsJSON, String sourceInfoAsJSON) throws BaseViewException
	{
		// Builds a view from JSON through the provider without a permission check or persistence;
		// baseViewType is not used.
		return baseViewProvider.getBaseView(baseViewName, baseViewMetaDataAsJSON, sourceInfoAsJSON);
	}

	@Override
	public void checkPermissions(String baseViewName, ProductSecurityPermission permission) throws BaseViewException
	{
        try
        {
            // Accepts any permission the caller passes, and maps every denial to SDF_CFG_BV_019.
            productSecurityManager.checkPermission(baseViewName, 
                                                   entityType,
                                                   permission);
        }
        catch(ProductSecurityAccessDeniedException e)
        {
            throw new BaseViewException(DVSpectrumErrorCodes.BaseView.SDF_CFG_BV_019.name(), DVSpectrumErrorCodes.BaseView.SDF_CFG_BV_019.getDetail(), e);
        }
}

	@Override
	public void createControlledEntity(BaseView baseView) throws BaseViewException{
		// Only a model that is already persisted gets a security entity; otherwise NOT_FOUND is
		// thrown with the view's name.
		if (physicalModelConfigurationManager.checkIfModelExists(baseView.getName())) {
			productSecurityManager.createControlledEntity(entityType,
					baseView.getName());
		}
		else{
			throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name(), String.format(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.getDetail(), baseView.getName()));
		}
	}

	@Override
	public List<DependentResourceInfo> findRelatedResources(String modelName) throws BaseViewException {

		// Logical models come first, followed by model stores. For a model with logical model A
		// and store S, the result is [A as LogicalModel, S as ModelStore]. Each helper repeats the
		// existence and READ checks, so they run twice per call.
		List<DependentResourceInfo> resourceInfoList = findRelatedMetaViews(modelName).stream().map(
				logicalModelName -> new DependentResourceInfo(logicalModelName, ResourceType.LogicalModel))
				.collect(Collectors.toList());
		resourceInfoList.addAll(findRelatedVirtualDataStores(modelName).stream().map(
				modelStoreName -> new DependentResourceInfo(modelStoreName, ResourceType.ModelStore))
				.collect(Collectors.toList()));

		return resourceInfoList;
	}

	@Override
	public String getColumnIdForDiscoveredColumn(String physicalModelName, String entityName, String columnName) throws BaseViewException {
		// The id is built from the three names only when the configuration manager reports the
		// column as related; otherwise NO_RELATION is thrown.
		if(physicalModelConfigurationManager.hasRelatedColumn(physicalModelName, entityName, columnName)) {
			return PersistenceConstants.GENERATED_BASEVIEW_PREFIX + String.format(PersistenceConstants.COLUMN_KEY_FORMAT, physicalModelName, entityName, columnName);
		}
		else {
			throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_NO_RELATION.name(), PhysicalModelErrorCodes.SDF_CFG_PM_NO_RELATION.getDetail());
		}
	}

	private void validateBaseViewConfiguration(BaseViewConfiguration baseViewConfiguration) throws BaseViewException
    {
		// Names that are empty or whitespace only are rejected, since "  " trims to empty. A null
		// name or null data source info raises NullPointerException here rather than
		// BaseViewException.
		if(baseViewConfiguration.getBaseViewName().trim().isEmpty() || baseViewConfiguration.getDataSourceInfo().getDataSourceName().trim().isEmpty())
		{
			throw new BaseViewException(PhysicalModelErrorCodes.SDF_CFG_PM_BAD_CFG.name(), String.format(PhysicalModelErrorCodes.SDF_CFG_PM_BAD_CFG.getDetail(), baseViewConfiguration.getBaseViewName()));
		}
    }
	
}
