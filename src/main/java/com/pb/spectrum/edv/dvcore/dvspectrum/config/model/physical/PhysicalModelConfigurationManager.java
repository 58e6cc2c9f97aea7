package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical;

import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;

import java.util.List;

/**
 * {@link PhysicalModelConfigurationManager} provides all the configuration management operations required for Named Physical Models.
 *
 */
public interface PhysicalModelConfigurationManager {

	/**
	 * Adds physical model.
	 * 
	 * @param physicalModel - model details
	 * @throws ModelConfigurationException - thrown in case of any validation errors, duplicate model name etc.
	 */
	void addPhysicalModel(PhysicalModel physicalModel) throws ModelConfigurationException;

	/**
	 * Modifies physical model.
	 * 
	 * @param physicalModel - model details
	 * @throws ModelConfigurationException - thrown in case of any errors
	 */
	void modifyPhysicalModel(PhysicalModel physicalModel) throws ModelConfigurationException;

	/**
	 * Deletes physical model.
	 * 
	 * @param modelName - model name
	 * @throws ModelConfigurationException - thrown in case of any related errors
	 */
	void deletePhysicalModel(String modelName) throws ModelConfigurationException;

	/**
	 * Retrieves physical model.
	 * 
	 * @param modelName - model name
	 * @return - {@link PhysicalModel} instance.
	 * @throws ModelConfigurationException - thrown in case of any related errors
	 */
	PhysicalModel getPhysicalModel(String modelName) throws ModelConfigurationException;

	/**
	 * Retrieves all physical models.
	 * 
	 * @return - list of {@link PhysicalModel}
	 */
	List<PhysicalModel> listAllModels();

	/**
	 * Retrieves model names.
	 * 
	 * @param includeSystemModels - whether to include system generated models
	 * @return - list of model names
	 */
	List<String> listAllModelNames(boolean includeSystemModels);

	/**
	 * Retrieves physical models by type.
	 * 
	 * @param type - type of the model
	 * @return - list of {@link PhysicalModel}
	 */
	List<PhysicalModel> listModels(String type);

	/**
	 * Retrieves physical model names by type.
	 * 
	 * @param type - type of the model
	 * @return - list of model names
	 */
	List<String> listModelNames(String type);
	
	/**
	 * Checks if model with given name exists.
	 * 
	 * @param modelName - model name to check for existence
	 * @return - true if exists, otherwise false
	 */
	boolean checkIfModelExists(String modelName);
	
	/**
	 * Finds out the list of logical models providing semantic mappings for the given Physical Model
	 * @param modelName - Name of the Physical model
	 * @return - List of strings containing logical model names
	 */
	List<String> findRelatedLogicalModels(String modelName);
	
	/**
	 * Finds out the list of virtual database stores using the given Physical Model summaries
	 * @param modelName - Name of the Physical model
	 * @return - List of strings containing virtual database store names
	 */
	List<String> findRelatedModelStores(String modelName);

	/**
	 * Checks if column for the given model entity exists.
	 * 
	 * @param physicalModelName - Name of the Physical model
	 * @param entityName - name of the Physical model entity
	 * @param columnName - name of the column
	 * @return  - true if exists, otherwise false
	 */
	boolean hasRelatedColumn(String physicalModelName, String entityName, String columnName);

}
