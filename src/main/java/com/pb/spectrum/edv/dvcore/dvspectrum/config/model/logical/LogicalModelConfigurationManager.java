/*
 * Logical models are kept through an entity manager, access is checked through a product security
 * manager, and their model mappings are reached through the mapping persistence manager. Public
 * operations usually check a permission on the model name first, then use find, persist and
 * removeParts, which look up the model record under its upper-cased name. Creation checks CREATE,
 * rejects an existing name, stores the records and then registers the security entity. Update
 * stores the new model before removing the stale parts of the old one. Copy and preview build
 * fresh objects with copyOf, so the stored model's objects are never changed.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.logical;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes.LogicalModelErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceType;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.LogicalModelInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistableEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stores, secures and lists logical models. A model is stored with its entities, attributes and
 * links as separate records under the keys the model mappings relate to; every operation checks
 * the permission of the logical model security entity type first.
 */
public class LogicalModelConfigurationManager {

    /**
     * Security entity type under which permissions are registered, checked and filtered, and
     * controlled entities are created and deleted.
     */
    private static final String entityType = "Metadata Insights.Logical Model";
    /**
     * Entity key format, model name then entity name, e.g. "Sales.Order".
     */
    private static final String KEY_FORMAT = "%s.%s";

    private EntityManager entityManager;
    private RelationshipManager relationshipManager;
    private ProductSecurityManager productSecurityManager;
    private ModelMappingPersistenceManager modelMappingPersistenceManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    public void setModelMappingPersistenceManager(ModelMappingPersistenceManager modelMappingPersistenceManager) {
        this.modelMappingPersistenceManager = modelMappingPersistenceManager;
    }

    /**
     * Registers the four persisted classes and the security entity type with the four permissions
     * that checkPermissions, createControlledEntity and listLogicalModels then use.
     */
    public void initialize() {
        entityManager.registerEntity(Attribute.class);
        entityManager.registerEntity(Entity.class);
        entityManager.registerEntity(Link.class);
        entityManager.registerEntity(LogicalModel.class);
        productSecurityManager.registerControlledEntityType(entityType,
                new ProductSecurityPermission[]{ProductSecurityPermission.CREATE, ProductSecurityPermission.DELETE,
                        ProductSecurityPermission.READ, ProductSecurityPermission.WRITE});
    }

    public boolean checkIfLogicalModelExists(String modelName) {
        // The model record is keyed by the upper-cased name, so "Sales" and "SALES" count as the
        // same model; a null name throws NullPointerException.
        return entityManager.find(LogicalModel.class, modelName.toUpperCase()) != null;
    }

    /**
     * A denial is reported with the access-denied code of the permission asked for.
     */
    public void checkPermissions(String modelName, ProductSecurityPermission permission) throws LogicalModelConfigurationException {
        try {
            productSecurityManager.checkPermission(modelName, entityType, permission);
        } catch (ProductSecurityAccessDeniedException e) {
            // The code is built from the permission name, e.g. WRITE gives
            // SDF_CFG_LM_ACCESS_DENIED_WRITE; a permission without a matching constant makes
            // valueOf throw IllegalArgumentException.
            LogicalModelErrorCodes code = LogicalModelErrorCodes.valueOf("SDF_CFG_LM_ACCESS_DENIED_" + permission.name());
            throw new LogicalModelConfigurationException(code.name(), String.format(code.getDetail(), modelName), e);
        }
    }

    public void createControlledEntity(LogicalModel logicalModel) {
        // The controlled entity uses the name as given, not upper-cased, and deleteLogicalModel
        // removes it by the same form of name.
        productSecurityManager.createControlledEntity(entityType, logicalModel.getName());
    }

    public List<DependentResourceInfo> findRelatedResources(String modelName) throws LogicalModelConfigurationException {
        // Called only for its READ check and its not-found error; the model itself is not used.
        getLogicalModel(modelName);
        List<VirtualDataStorePersistableEntity> modelStores = relationshipManager.findRelated(LogicalModel.class, modelName.toUpperCase(),
                PersistenceConstants.MODEL_TO_MODEL_STORE_RELATIONSHIP_TYPE, VirtualDataStorePersistableEntity.class).asList();
        return modelStores.stream().map(modelStore -> new DependentResourceInfo(modelStore.getVirtualDataStoreName(), ResourceType.ModelStore))
                .collect(Collectors.toList());
    }

    public void createLogicalModel(LogicalModel logicalModel) throws LogicalModelConfigurationException {
        // Order matters: permission, then the existence check, then the records, and the security
        // entity only once persist has returned.
        checkPermissions(logicalModel.getName(), ProductSecurityPermission.CREATE);
        if (checkIfLogicalModelExists(logicalModel.getName())) {
            throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS.getDetail(), logicalModel.getName()));
        }
        persist(logicalModel);
        createControlledEntity(logicalModel);
    }

    public LogicalModel getLogicalModel(String modelName) throws LogicalModelConfigurationException {
        checkPermissions(modelName, ProductSecurityPermission.READ);
        return find(modelName);
    }

    /**
     * The stored entities, attributes and links are replaced by those of the given model, whose
     * name must be the one updated. The new model is stored first, so the records it keeps keep
     * their relationships; the old records it no longer has are then removed.
     */
    public void updateLogicalModel(String modelName, LogicalModel logicalModel) throws LogicalModelConfigurationException {
        checkPermissions(modelName, ProductSecurityPermission.WRITE);
        // Exact, case-sensitive comparison, so an update cannot rename a model.
        if (!modelName.equals(logicalModel.getName())) {
            throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_CFG_ERR.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_CFG_ERR.getDetail(), modelName));
        }
        // Read before persist, because persist overwrites the record under the same upper-cased
        // key and this is the only remaining view of the old parts and their keys.
        LogicalModel storedModel = find(modelName);
        persist(logicalModel);
        // persist has just set the keys on the new model's parts. Example: stored entities A and
        // B, new model only A; the keys of A and its attributes are kept, so B and its attributes
        // are removed. Keys include the model name as written, so a stored name differing only in
        // case leaves no old key kept.
        Set<String> keptKeys = new HashSet<>();
        for (Entity entity : logicalModel.getEntities()) {
            keptKeys.add(entity.getEntityKey());
            entity.getAttributes().forEach(attribute -> keptKeys.add(attribute.getAttributeKey()));
        }
        logicalModel.getLinks().forEach(link -> keptKeys.add(link.getLinkKey()));
        removeParts(storedModel, keptKeys);
    }

    public void deleteLogicalModel(String modelName) throws LogicalModelConfigurationException {
        checkPermissions(modelName, ProductSecurityPermission.DELETE);
        // An empty kept set removes every entity, attribute and link, then the model record, then
        // the security entity.
        removeParts(find(modelName), Set.of());
        entityManager.remove(LogicalModel.class, modelName.toUpperCase());
        productSecurityManager.deleteControlledEntity(entityType, modelName);
    }

    public List<String> listLogicalModelNames() {
        // Only models the caller may read are listed, as listLogicalModels filters them.
        return listLogicalModels().stream().map(LogicalModel::getName).collect(Collectors.toList());
    }

    public List<LogicalModelInfo> listLogicalModelInformation() {
        // Each entry pairs a model name with its number of entities.
        return listLogicalModels().stream().map(model -> new LogicalModelInfo(model.getName(), model.getEntities().size()))
                .collect(Collectors.toList());
    }

    public List<String> listLogicalModelEntities(String modelName) throws LogicalModelConfigurationException {
        return getLogicalModel(modelName).getEntities().stream().map(Entity::getName).collect(Collectors.toList());
    }

    /**
     * The copy is created like a new model. Copied mappings are mapped to the new model; a copied
     * union refers to the copies of its simple mappings.
     */
    public void copyLogicalModel(String modelName, String newModelName, boolean copyMappings) throws LogicalModelConfigurationException {
        // READ is checked on the source model here, and CREATE on the new name inside
        // createLogicalModel, which also rejects a name already taken.
        LogicalModel logicalModel = getLogicalModel(modelName);
        createLogicalModel(copyOf(logicalModel, newModelName));
        if (!copyMappings) {
            return;
        }
        // Mappings are listed by the source model's stored name.
        List<ModelMapping> mappings = modelMappingPersistenceManager.listModelMappingsForLogicalModel(logicalModel.getName(), ModelMapping.class);
        Map<String, ModelMapping> copies = new HashMap<>();
        // Simple mappings are copied in a first pass so that the union pass below can point at
        // their copies; the map is keyed by the original mapping name, which the copy keeps.
        for (ModelMapping mapping : mappings) {
            if (mapping instanceof ModelMappingSimple) {
                ModelMappingSimple copy = new ModelMappingSimple();
                for (MappingEntityTable table : ((ModelMappingSimple) mapping).getEntityTables()) {
                    MappingEntityTable tableCopy = new MappingEntityTable();
                    tableCopy.setName(table.getName());
                    tableCopy.setSelectTransform(table.getSelectTransform());
                    copy.getEntityTables().add(tableCopy);
                }
                // Join tables keep their source and target entity labels; entity names are
                // unchanged in the copied model, so the labels still apply.
                for (MappingJoinTable table : ((ModelMappingSimple) mapping).getJoinTables()) {
                    MappingJoinTable tableCopy = new MappingJoinTable();
                    tableCopy.setName(table.getName());
                    tableCopy.setSelectTransform(table.getSelectTransform());
                    tableCopy.setSourceEntityLabel(table.getSourceEntityLabel());
                    tableCopy.setTargetEntityLabel(table.getTargetEntityLabel());
                    copy.getJoinTables().add(tableCopy);
                }
                copies.put(mapping.getName(), copyMapping(mapping, copy, newModelName));
            }
        }
        for (ModelMapping mapping : mappings) {
            if (mapping instanceof ModelMappingUnion) {
                ModelMappingUnion copy = new ModelMappingUnion();
                copy.setModelMappings(((ModelMappingUnion) mapping).getModelMappings().stream()
                        .map(member -> copies.getOrDefault(member.getName(), member)).collect(Collectors.toList()));
                // The copy is stored inside copyMapping; its return value is not needed here.
                copyMapping(mapping, copy, newModelName);
            }
        }
    }

    /**
     * Simple mapping names come first, then union names; no permission is checked here.
     */
    public List<String> listMappingsForLogicalModel(String logicalModelName) {
        List<String> mappingNames = new ArrayList<>(modelMappingPersistenceManager.listModelMappingNamesForLogicalModel(logicalModelName));
        mappingNames.addAll(modelMappingPersistenceManager.listModelMappingUnionNamesForLogicalModel(logicalModelName));
        return mappingNames;
    }

    /**
     * Returns a copy of the model with the selected mapping set, so the stored model is left as it is.
     */
    public LogicalModel getLogicalModelForPreview(String modelName, String selectedMapping) throws LogicalModelConfigurationException {
        LogicalModel storedModel = getLogicalModel(modelName);
        // Copied under the same name but never persisted, so setting the selected mapping leaves
        // the stored model as it is.
        LogicalModel logicalModel = copyOf(storedModel, storedModel.getName());
        // Exact string match against both simple and union mapping names.
        if (!listMappingsForLogicalModel(storedModel.getName()).contains(selectedMapping)) {
            throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_MAPPING_NOT_FOUND.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_MAPPING_NOT_FOUND.getDetail(), selectedMapping, modelName));
        }
        logicalModel.setSelectedMapping(selectedMapping);
        return logicalModel;
    }

    private LogicalModel find(String modelName) throws LogicalModelConfigurationException {
        // Looked up by the upper-cased name, like every model record key.
        LogicalModel logicalModel = entityManager.find(LogicalModel.class, modelName.toUpperCase());
        if (logicalModel == null) {
            throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.getDetail(), modelName));
        }
        return logicalModel;
    }

    private List<LogicalModel> listLogicalModels() {
        // All model records are read, then filtered for READ permission.
        List<LogicalModel> models = entityManager.<LogicalModel>createQuery(entityManager.createStatementBuilder().select(LogicalModel.class))
                .execute().asList();
        productSecurityManager.filterCollection(models, entityType, ProductSecurityPermission.READ,
                (Serializable & IdRetrievalStrategy) obj -> ((LogicalModel) obj).getName());
        return models;
    }

    /**
     * Keys: the model by its upper-cased name, "model.entity", "model.entity.attribute" and
     * "model.(source)-link->(target)", the keys the mappings relate to.
     */
    private void persist(LogicalModel logicalModel) {
        String modelName = logicalModel.getName();
        for (Entity entity : logicalModel.getEntities()) {
            // Keys are derived from the model name as given; only the model key below is
            // upper-cased.
            entity.setEntityKey(String.format(KEY_FORMAT, modelName, entity.getName()));
            for (Attribute attribute : entity.getAttributes()) {
                attribute.setAttributeKey(String.format(PersistenceConstants.COLUMN_KEY_FORMAT, modelName, entity.getName(), attribute.getName()));
                // Each attribute is stored before its entity, and all parts before the model
                // record.
                entityManager.persist(attribute);
            }
            entityManager.persist(entity);
        }
        for (Link link : logicalModel.getLinks()) {
            // The link key holds model, source entity, link name and target entity, so two links
            // with the same name but different ends get different keys.
            link.setLinkKey(String.format(PersistenceConstants.LINK_KEY_FORMAT, modelName, link.getSourceEntity(), link.getName(), link.getTargetEntity()));
            entityManager.persist(link);
        }
        // Upper-cased so that find, exists and remove reach this record whatever the case of the
        // name passed.
        logicalModel.setModelKey(modelName.toUpperCase());
        entityManager.persist(logicalModel);
    }

    /**
     * Removes the model's entity, attribute and link records but those under the kept keys.
     */
    private void removeParts(LogicalModel logicalModel, Set<String> keptKeys) {
        // Attributes are checked one by one even when their entity is kept, so an attribute
        // dropped from a kept entity is still removed.
        for (Entity entity : logicalModel.getEntities()) {
            entity.getAttributes().stream().filter(attribute -> !keptKeys.contains(attribute.getAttributeKey()))
                    .forEach(attribute -> entityManager.remove(Attribute.class, attribute.getAttributeKey()));
            if (!keptKeys.contains(entity.getEntityKey())) {
                entityManager.remove(Entity.class, entity.getEntityKey());
            }
        }
        logicalModel.getLinks().stream().filter(link -> !keptKeys.contains(link.getLinkKey()))
                .forEach(link -> entityManager.remove(Link.class, link.getLinkKey()));
    }

    /**
     * Only names, attribute types and link ends are copied; keys are left unset for persist to
     * fill in.
     */
    private LogicalModel copyOf(LogicalModel logicalModel, String name) {
        LogicalModel copy = new LogicalModel();
        copy.setName(name);
        for (Entity entity : logicalModel.getEntities()) {
            Entity entityCopy = new Entity();
            entityCopy.setName(entity.getName());
            for (Attribute attribute : entity.getAttributes()) {
                Attribute attributeCopy = new Attribute();
                attributeCopy.setName(attribute.getName());
                attributeCopy.setType(attribute.getType());
                entityCopy.getAttributes().add(attributeCopy);
            }
            copy.getEntities().add(entityCopy);
        }
        for (Link link : logicalModel.getLinks()) {
            Link linkCopy = new Link();
            linkCopy.setName(link.getName());
            linkCopy.setSourceEntity(link.getSourceEntity());
            linkCopy.setTargetEntity(link.getTargetEntity());
            copy.getLinks().add(linkCopy);
        }
        return copy;
    }

    /**
     * Sets the copy's name to the original's, maps it to the new model, keeps the primary flag and
     * stores it; the other mapping content is filled in by the caller beforehand.
     */
    private <T extends ModelMapping> T copyMapping(ModelMapping mapping, T copy, String newModelName) {
        copy.setName(mapping.getName());
        copy.setMappedModelName(newModelName);
        copy.setPrimaryMapping(mapping.isPrimaryMapping());
        modelMappingPersistenceManager.createModelMapping(copy);
        return copy;
    }
}
