package com.pb.spectrum.edv.dvcore.dvspectrum.config.model;

import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.baseview.BaseViewConfigurationManagerImpl;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.logical.LogicalModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.BaseViewInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.LogicalModelInfo;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.List;

/**
 * Class which provides methods to store, update and manage the physical models and logical models.
 */
public class ModelConfigurationManager {
    /**
     * Both delegates are injected through the setters below and nothing checks them for null, so
     * every method here fails if its delegate has not been set.
     */
    private LogicalModelConfigurationManager logicalModelConfigurationManager;
    private BaseViewConfigurationManagerImpl baseViewConfigurationManager;

    public void setLogicalModelConfigurationManager(LogicalModelConfigurationManager logicalModelConfigurationManager) {
        this.logicalModelConfigurationManager = logicalModelConfigurationManager;
    }

    public void setBaseViewConfigurationManager(BaseViewConfigurationManagerImpl baseViewConfigurationManager) {
        this.baseViewConfigurationManager = baseViewConfigurationManager;
    }

    /**
     * The JSON is parsed into a configuration first because the name used in the clash check comes
     * from that configuration, not from the caller's arguments.
     */
    public void createBaseView(String baseViewType, String baseViewConfigurationAsJSON)
            throws BaseViewException {

        BaseViewConfiguration baseViewConfiguration = baseViewConfigurationManager.getBaseViewConfiguration(baseViewType, baseViewConfigurationAsJSON);
        // Physical and logical models share one name space. A base view is refused when a logical
        // model already has its name, and createLogicalModel applies the same rule in the other
        // direction.
        if (logicalModelConfigurationManager.checkIfLogicalModelExists(baseViewConfiguration.getBaseViewName())) {
            throw new BaseViewException(DVSpectrumErrorCodes.ModelErrorCodes.SDF_CFG_MODEL_001.name(),
                    String.format(DVSpectrumErrorCodes.ModelErrorCodes.SDF_CFG_MODEL_001.getDetail(), baseViewConfiguration.getBaseViewName()));

        }

        // Only reached when the name check passed, so a clash never leaves a half-created base
        // view behind.
        baseViewConfigurationManager.addBaseView(baseViewConfiguration);
    }

    public BaseView getBaseView(String baseViewName) throws BaseViewException {
        return baseViewConfigurationManager.getBaseView(baseViewName);
    }

    public void modifyBaseView(String baseViewName, String baseViewConfigurationAsJSON) throws BaseViewException {
        baseViewConfigurationManager.modifyBaseView(baseViewName, baseViewConfigurationAsJSON);
    }

    public List<? extends EntityItemColumn> listAllColumns(String baseViewName, String tableName) throws
            BaseViewException {
        return baseViewConfigurationManager.listAllColumns(baseViewName, tableName);
    }

    public void deleteBaseView(String baseViewName) throws BaseViewException {
        baseViewConfigurationManager.deleteBaseView(baseViewName);
    }

    public List<String> listBaseViewNames(String type) throws BaseViewException {
        return baseViewConfigurationManager.listBaseViewNames(type);
    }

    public List<BaseViewInfo> listAllBaseViews() throws BaseViewException {
        return baseViewConfigurationManager.listAllBaseViews();
    }

    public List<BaseViewTableInfo> listAllTableInfo(String baseViewName) throws BaseViewException {
        return baseViewConfigurationManager.listAllTableInfo(baseViewName);
    }

    public List<String> listAllBaseViewNames(boolean includeSystemModels) throws BaseViewException {
        return baseViewConfigurationManager.listAllBaseViewNames(includeSystemModels);
    }

    public BaseView getBaseView(String baseViewType, String baseViewName, String baseViewMetaDataAsJSON,
                                String sourceInfoAsJSON) throws BaseViewException {
        return baseViewConfigurationManager.getBaseView(baseViewType, baseViewName, baseViewMetaDataAsJSON,
                sourceInfoAsJSON);
    }

    public void checkBaseViewPermissions(String baseViewName,
                                         ProductSecurityPermission permission) throws BaseViewException {
        baseViewConfigurationManager.checkPermissions(baseViewName, permission);

    }

    public void checkLogicalModelPermissions(String logicalModelName,
                                             ProductSecurityPermission permission) throws LogicalModelConfigurationException {
        logicalModelConfigurationManager.checkPermissions(logicalModelName, permission);

    }

    /**
     * Only ModelType.Physical is looked up among base views. Every other value, including null,
     * goes to the logical model check, because == on null is simply false.
     */
    public boolean checkIfModelExists(String modelName, ModelType modelType) throws ModelConfigurationException {
        if (modelType == ModelType.Physical)
            return baseViewConfigurationManager.findBaseView(modelName);
        else
            return logicalModelConfigurationManager.checkIfLogicalModelExists(modelName);
    }

    public void createBaseViewControlledEntity(BaseView baseView) throws ModelConfigurationException {
        baseViewConfigurationManager.createControlledEntity(baseView);
    }

    public void createLogicalModelControlledEntity(LogicalModel logicalModel) {
        logicalModelConfigurationManager.createControlledEntity(logicalModel);
    }

    /**
     * The routing test here is the reverse of checkIfModelExists: only ModelType.Logical goes to
     * the logical side. A null or any other type goes to base views here but to logical models
     * there, so keep both tests in mind when adding model types.
     */
    public List<DependentResourceInfo> findRelatedResources(String modelName, ModelType modelType) throws
            ModelConfigurationException, LogicalModelConfigurationException {
        if (modelType == ModelType.Logical)
            return logicalModelConfigurationManager.findRelatedResources(modelName);
        else
            return baseViewConfigurationManager.findRelatedResources(modelName);
    }

    /**
     * Given a valid logical model storage it in the system.
     *
     * @param logicalModel - information about the logical model.
     * @throws ModelConfigurationException        - exception when a physical model with the same name exists.
     * @throws LogicalModelConfigurationException - exception when createing the logical model.
     */
    public void createLogicalModel(LogicalModel logicalModel) throws ModelConfigurationException,
            LogicalModelConfigurationException {

        //check local catalog to see if basiview with name exists
        if (baseViewConfigurationManager.findBaseView(logicalModel.getName())) {
            // The error detail is a format string filled with the requested model name, so the
            // message names the conflicting model.
            throw new ModelConfigurationException(DVSpectrumErrorCodes.ModelErrorCodes.SDF_CFG_MODEL_002.name(), String.format(DVSpectrumErrorCodes.ModelErrorCodes.SDF_CFG_MODEL_002.getDetail(), logicalModel.getName()));
        }

        // Only reached when no base view has the same name, so a logical model never shadows a
        // physical one created through this class.
        logicalModelConfigurationManager.createLogicalModel(logicalModel);
    }

    /**
     * Get a logical model details defined in the system.
     *
     * @param modelName - model name to be used
     * @return Logical Model
     * @throws LogicalModelConfigurationException - exception when finding specified model
     */
    public LogicalModel getLogicalModel(String modelName) throws LogicalModelConfigurationException {
        return logicalModelConfigurationManager.getLogicalModel(modelName);
    }

    /**
     * Update a logical model with new details
     *
     * @param modelName    - name of specific model to be updated.
     * @param logicalModel - new model information
     * @throws LogicalModelConfigurationException - exception when updating the model.
     */
    public void updateLogicalModel(String modelName, LogicalModel logicalModel) throws LogicalModelConfigurationException {
        logicalModelConfigurationManager.updateLogicalModel(modelName, logicalModel);
    }

    /**
     * Delete a specific logical model from the system.
     *
     * @param modelName - name of model to be deleted
     * @throws LogicalModelConfigurationException - exception when deleting the specified model.
     */
    public void deleteLogicalModel(String modelName) throws LogicalModelConfigurationException {
        logicalModelConfigurationManager.deleteLogicalModel(modelName);
    }

    /**
     * Get a list of all the currently defined logical models in the system.
     *
     * @return - list of model names defined
     * @throws LogicalModelConfigurationException - exception when list by names
     */
    public List<String> listLogicalModelNames() throws LogicalModelConfigurationException {
        return logicalModelConfigurationManager.listLogicalModelNames();
    }

    /**
     * Get information regarding logical models defined in the system.
     *
     * @return - list of logical model information which define models in the system
     * @throws LogicalModelConfigurationException - exceptino when make list of logical models
     */
    public List<LogicalModelInfo> listLogicalModels() throws LogicalModelConfigurationException {
        return logicalModelConfigurationManager.listLogicalModelInformation();
    }

    /**
     * Get all the entities defined in the specified logical model.
     *
     * @param modelName - model name to be used
     * @return - list of entity names in model
     * @throws LogicalModelConfigurationException - exception when listing entities.
     */
    public List<String> listLogicalModelEntities(String modelName) throws LogicalModelConfigurationException {
        return logicalModelConfigurationManager.listLogicalModelEntities(modelName);
    }

    /**
     * The source name, the target name and whether mappings are copied are passed through
     * unchanged. Any existence or clash checks are left to the logical model manager.
     */
    public void copyLogicalModel(String modelName, String newModelName, boolean copyMappings) throws LogicalModelConfigurationException {
        logicalModelConfigurationManager.copyLogicalModel(modelName, newModelName, copyMappings);
    }

    /**
     * Gets all the logical model mappings for a given logical model
     *
     * @param logicalModelName - Logical Model Name
     * @return the list of logical model mappings
     */
    public List<String> listMappingsForLogicalModel(String logicalModelName) {
        return logicalModelConfigurationManager.listMappingsForLogicalModel(logicalModelName);
    }

    /**
     * Get information for a provided model name.
     *
     * @param modelName       - use to identify model to be previewed
     * @param selectedMapping - selected mapping to be used
     * @return - model information
     * @throws LogicalModelConfigurationException - exception when listing mapping options
     */
    public LogicalModel getLogicalModelForPreview(String modelName, String selectedMapping) throws LogicalModelConfigurationException {
        return logicalModelConfigurationManager.getLogicalModelForPreview(modelName, selectedMapping);
    }

    /**
     * Gets the columnId for a Discovered Column
     */
    public String getColumnIdForDiscoveredColumn(String physicalModelName, String entityName, String columnName) throws BaseViewException {
        return baseViewConfigurationManager.getColumnIdForDiscoveredColumn(physicalModelName, entityName, columnName);
    }
}
