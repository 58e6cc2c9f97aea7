/*
 * Implements the physical model configuration operations as checks and filters around one injected
 * persistence manager, which must be set through its setter before any method is called. Add,
 * modify and delete first look the model up by name. They report a missing model, or a name
 * already taken, as a ModelConfigurationException carrying an error code name and a detail text.
 * The list methods drop models flagged as system generated, unless the caller of listAllModelNames
 * asks for them. The related-model lookups and the column check go straight to the persistence
 * manager, with store entities reduced to their names.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.config;

import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.PhysicalModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.PhysicalModelPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistableEntity;

import java.util.List;
import java.util.stream.Collectors;

public class PhysicalModelConfigurationManagerImpl implements PhysicalModelConfigurationManager {

	/**
	 * Stays null until the setter runs; every method calls through it, so an unset field makes any
	 * operation throw a NullPointerException.
	 */
	private PhysicalModelPersistenceManager physicalModelPersistenceManager;

	public void setPhysicalModelPersistenceManager(PhysicalModelPersistenceManager physicalModelPersistenceManager) {
		this.physicalModelPersistenceManager = physicalModelPersistenceManager;
	}

	@Override
	public void addPhysicalModel(PhysicalModel physicalModel) throws ModelConfigurationException {

		// Check if model exists
		// If not, proceed to create model
		if (!checkIfModelExists(physicalModel.getName())) {
			// Reached only when the lookup by name returned null; a name already in use instead
			// raises the already-exists code, with the name formatted into its detail.
			this.physicalModelPersistenceManager.createPhysicalModel(physicalModel);
		} else {
			throw new ModelConfigurationException(
					DVSpectrumErrorCodes.PhysicalModelErrorCodes.SDF_CFG_PM_ALREADY_EXISTS.name(),
					String.format(DVSpectrumErrorCodes.PhysicalModelErrorCodes.SDF_CFG_PM_ALREADY_EXISTS.getDetail(),
							physicalModel.getName()));
		}

	}

	@Override
	public void modifyPhysicalModel(PhysicalModel physicalModel) throws ModelConfigurationException {
		// Fetches the stored model rather than calling checkIfModelExists, because the
		// system-generated flag is read from the stored copy and not from the argument.
		PhysicalModel existingModel = this.physicalModelPersistenceManager.getPhysicalModel(physicalModel.getName());
		if (existingModel != null) {
			// A stored system-generated model is never updated; this detail text is used as is,
			// without the name formatted in.
			if (existingModel.isSystemGenerated()) {
				throw new ModelConfigurationException(
						DVSpectrumErrorCodes.PhysicalModelErrorCodes.SDF_CFG_PM_SYS_GENERATED.name(),
						DVSpectrumErrorCodes.PhysicalModelErrorCodes.SDF_CFG_PM_SYS_GENERATED.getDetail());

			} else {
				// modify physical model
				this.physicalModelPersistenceManager.updatePhysicalModel(physicalModel.getName(), physicalModel);
			}
		} else {
			throw new ModelConfigurationException(
					DVSpectrumErrorCodes.PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name(),
					String.format(DVSpectrumErrorCodes.PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.getDetail(),
							physicalModel.getName()));
		}

	}

	@Override
	public void deletePhysicalModel(String modelName) throws ModelConfigurationException {
		// check if model exists. If found delete it from underlying repo.
		if (checkIfModelExists(modelName)) {
			// Only a name that currently resolves to a model is passed on; an unknown name raises
			// the not-found code.
			this.physicalModelPersistenceManager.deletePhysicalModel(modelName);
		} else {
			// throw error if model is not found
			throw new ModelConfigurationException(DVSpectrumErrorCodes.PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name(),
					String.format(DVSpectrumErrorCodes.PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.getDetail(), modelName));
		}
	}

	@Override
	public PhysicalModel getPhysicalModel(String modelName) throws ModelConfigurationException {
		// A null from persistence becomes a not-found exception, so callers never receive null.
		PhysicalModel physicalModel = this.physicalModelPersistenceManager.getPhysicalModel(modelName);
		if (physicalModel != null) {
			return physicalModel;
		} else {
			throw new ModelConfigurationException(
					DVSpectrumErrorCodes.PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name(),
					String.format(DVSpectrumErrorCodes.PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.getDetail(), modelName));
		}
	}

	@Override
	public List<PhysicalModel> listAllModels() {
		// For example, stored user model A and system model B give [A].
		return this.physicalModelPersistenceManager.listAllModels().stream()
				.filter(physicalModel -> !physicalModel.isSystemGenerated()).collect(Collectors.toList());
	}

	@Override
	public List<String> listAllModelNames(boolean includeSystemModels) {
		// With the same A and B, true returns [A, B], while false reuses listAllModels and returns
		// [A].
		if(includeSystemModels){			
			return this.physicalModelPersistenceManager.listAllModels().stream()
					.map(PhysicalModel::getName).collect(Collectors.toList());
		}else {
			return listAllModels().stream().map(PhysicalModel::getName).collect(Collectors.toList());
		}
	}
	
	@Override
	public List<PhysicalModel> listModels(String type) {
		// Applies the same system-generated filter to the persistence listing for the given type.
		return this.physicalModelPersistenceManager.listAllModels(type).stream()
				.filter(physicalModel -> !physicalModel.isSystemGenerated()).collect(Collectors.toList());
	}

	@Override
	public List<String> listModelNames(String type) {
		return listModels(type).stream()
				.map(PhysicalModel::getName)
				.collect(Collectors.toList());
	}
	
	@Override
	public boolean checkIfModelExists(String modelName) {
		// A model exists exactly when the lookup by name returns non-null.
		return this.physicalModelPersistenceManager.getPhysicalModel(modelName) != null;
	}


	@Override
	public List<String> findRelatedLogicalModels(String modelName) {		
		return this.physicalModelPersistenceManager.findRelatedLogicalModels(modelName);
	}

	@Override
	public List<String> findRelatedModelStores(String modelName) {		
		// Keeps only each store entity's name, in the order persistence returned them.
		return this.physicalModelPersistenceManager.findRelatedModelStores(modelName).stream()
											.map(VirtualDataStorePersistableEntity::getVirtualDataStoreName)
											.collect(Collectors.toList());
	}

	@Override
	public boolean hasRelatedColumn(String physicalModelName, String entityName, String columnName) {
		return this.physicalModelPersistenceManager.hasRelatedColumn(physicalModelName, entityName, columnName);
	}
}
