package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.persistence;

import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.api.metadata.Transitions;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.common.lineage.manager.Direction;
import com.pb.spectrum.common.lineage.manager.LineageManager;
import com.pb.spectrum.common.lineage.manager.LineageManagerException;
import com.pb.spectrum.common.lineage.model.ConnectedEntity;
import com.pb.spectrum.common.lineage.model.PrimaryEntity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntityColumn;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.PhysicalModelPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistableEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;

/**
 * Database backed implementation for the PhysicalModelPersistenceManager
 * This class assumes active ORM based transactions hence the methods in this class use Transactional annotation.
 */
public class PhysicalModelPersistenceManagerImpl implements PhysicalModelPersistenceManager {

    /**
     * The model key is the upper-cased model name (see getModelKey), so lookups by name ignore
     * case.
     */
    private static final String KEY_COLUMN = "modelKey";
    private static final String KEY_NAME = "name";
    /**
     * Entity key "model.entity": for model "Sales" and entity "Orders" this gives "Sales.Orders",
     * without upper-casing.
     */
    private static final String KEY_FORMAT = "%s.%s";
    /**
     * Column id "model.entity.column", for example "Sales.Orders.Id".
     */
    private static final String COLUMN_KEY_FORMAT = "%s.%s.%s";
    /**
     * The search term is placed between ".*" wildcards after the inline case-insensitive flag, so
     * "ord" becomes ".*(?i)ord.*" and matches anywhere in the value. The term is not escaped, so
     * regex characters in it act as pattern syntax.
     */
    private static final String SEARCH_REGEX = ".*(?i)%s.*";

    private EntityManager entityManager;
    private RelationshipManager relationshipManager;
    private MetadataPersisterProvider metadataPersisterProvider;

    /**
     * Only set by setGraphProvider, so that setter must run before any create that builds lineage
     * vertices.
     */
    private LineageManager lineageManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setGraphProvider(GraphProvider graphProvider) {

        // A new LineageManager is built on every call, replacing any earlier one.
        lineageManager = new LineageManager(graphProvider);

    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {

        this.relationshipManager = relationshipManager;

    }

    public void setMetadataPersisterProvider(MetadataPersisterProvider metadataPersisterProvider) {

        this.metadataPersisterProvider = metadataPersisterProvider;

    }

    /**
     * Needs entityManager and metadataPersisterProvider to be set first. It registers the column,
     * entity and model classes with the entity manager.
     */
    public void initialize() {
        entityManager.registerEntity(PhysicalModelEntityColumn.class);
        entityManager.registerEntity(PhysicalModelEntity.class);
        entityManager.registerEntity(PhysicalModel.class);

        // Lets tail traversal step from a resource connection to its physical models through
        // "modeledAs".
        metadataPersisterProvider.registerTailTransition(Transitions.label("platform_ResourceConnection").outgoing("modeledAs").label("metadatainsights_PhysicalModel"), Inclusion.Include);
        // Model-to-entity edges ("modelEntities") are registered in both directions, for impact
        // analysis and for lineage, so traversal can start from either end.
        metadataPersisterProvider.registerTailImpactAnalysisTransition(Transitions.label("metadatainsights_PhysicalModel").outgoing("modelEntities").label("metadatainsights_PhysicalModelEntity"), Inclusion.Include);
        metadataPersisterProvider.registerTailImpactAnalysisTransition(Transitions.label("metadatainsights_PhysicalModelEntity").incoming("modelEntities").label("metadatainsights_PhysicalModel"), Inclusion.Include);
        metadataPersisterProvider.registerTailLineageTransition(Transitions.label("metadatainsights_PhysicalModel").outgoing("modelEntities").label("metadatainsights_PhysicalModelEntity"), Inclusion.Include);
        metadataPersisterProvider.registerTailLineageTransition(Transitions.label("metadatainsights_PhysicalModelEntity").incoming("modelEntities").label("metadatainsights_PhysicalModel"), Inclusion.Include);

        // The same two-way registration is repeated one level down, for entity-to-column edges
        // through "entityColumns".
        metadataPersisterProvider.registerTailImpactAnalysisTransition(Transitions.label("metadatainsights_PhysicalModelEntity").outgoing("entityColumns").label("metadatainsights_PhysicalModelEntityColumn"), Inclusion.Include);
        metadataPersisterProvider.registerTailImpactAnalysisTransition(Transitions.label("metadatainsights_PhysicalModelEntityColumn").incoming("entityColumns").label("metadatainsights_PhysicalModelEntity"), Inclusion.Include);
        metadataPersisterProvider.registerTailLineageTransition(Transitions.label("metadatainsights_PhysicalModelEntity").outgoing("entityColumns").label("metadatainsights_PhysicalModelEntityColumn"), Inclusion.Include);
        metadataPersisterProvider.registerTailLineageTransition(Transitions.label("metadatainsights_PhysicalModelEntityColumn").incoming("entityColumns").label("metadatainsights_PhysicalModelEntity"), Inclusion.Include);

    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createPhysicalModel(PhysicalModel physicalModel) {

        // Delegates so that other code, or cleanup, can run the same steps inside a transaction
        // they already hold.
        createPhysicalModelNonTransactional(physicalModel);

    }

    @Override
    public PhysicalModel getPhysicalModel(String modelName) {

        // The name is upper-cased into the model key, so "sales" and "SALES" find the same record.
        // The result can be null when no model has that key.
        return entityManager.find(PhysicalModel.class, getModelKey(modelName));

    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deletePhysicalModel(String modelName) {

        deletePhysicalModelNonTransactional(modelName);

    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updatePhysicalModel(String modelName, PhysicalModel physicalModel) {

        updatePhysicalModelNonTransactional(modelName, physicalModel);

    }

    @Override
    public void updatePhysicalModelNonTransactional(String modelName, PhysicalModel physicalModel) {

        // Delete the entities that are associated with model.
        PhysicalModel oldModel = getPhysicalModel(modelName);
        deleteEntities(oldModel);
        relationshipManager.unrelate("platform_ResourceConnection", KEY_NAME, oldModel.getDataSourceName(), "modeledAs", oldModel);
        createPhysicalModelNonTransactional(physicalModel);

    }

    @Override
    public List<PhysicalModel> listAllModels() {

        Select select = entityManager.createStatementBuilder().select(PhysicalModel.class);
        Query<PhysicalModel> selectQuery = entityManager.createQuery(select);
        return selectQuery.execute().asList();

    }
    @Override
    public List<PhysicalModel> listAllModels(String type) {

        // Filters on dataSourceType with an exact equality match, unlike the regex-based searches
        // below.
        Select select = entityManager.createStatementBuilder().select(PhysicalModel.class).where(StatementBuilder.eq("dataSourceType", type));
        Query<PhysicalModel> selectQuery = entityManager.createQuery(select);
        return selectQuery.execute().asList();

    }


    @Override
    public List<PhysicalModel> searchForModels(String searchTerm) {

        // Models are matched on the upper-cased modelKey, but the case-insensitive flag lets a
        // lower-case term still match.
        Select select = entityManager.createStatementBuilder().select(PhysicalModel.class).where(StatementBuilder.regex(KEY_COLUMN, String.format(SEARCH_REGEX, searchTerm)));
        Query<PhysicalModel> query = entityManager.createQuery(select);
        return query.execute().asList();
    }
    @Override
    public List<PhysicalModelEntity> searchForEntities(String searchTerm) {

        // Entities and columns are matched on their plain name field, not on their composite keys.
        Select select = entityManager.createStatementBuilder().select(PhysicalModelEntity.class).where(StatementBuilder.regex(KEY_NAME, String.format(SEARCH_REGEX, searchTerm)));
        Query<PhysicalModelEntity> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    @Override
    public List<PhysicalModelEntityColumn> searchForColumns(String searchTerm) {

        Select select = entityManager.createStatementBuilder().select(PhysicalModelEntityColumn.class).where(StatementBuilder.regex(KEY_NAME, String.format(SEARCH_REGEX, searchTerm)));
        Query<PhysicalModelEntityColumn> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    @Override
    public void createPhysicalModelNonTransactional(PhysicalModel physicalModel) {

        //Create all entities related to physical model.
        createEntities(physicalModel);
        // The timestamp and the model key are set just before the model is persisted, so any
        // values the caller supplied for them are overwritten.
        physicalModel.setLastModifiedDateTime(new Date());
        physicalModel.setModelKey(getModelKey(physicalModel.getName()));
        entityManager.persist(physicalModel);
        // Lineage is linked after persisting, so the model vertex it points to by modelKey already
        // exists.
        createLinkWithConnectionEntity(physicalModel);

    }

    /**
     * For each entity, it fills in the composite keys and back-references on every column and
     * persists the column, then persists the entity. This leaves all children stored before
     * createPhysicalModelNonTransactional persists the model.
     */
    private void createEntities(PhysicalModel physicalModel) {

        for (PhysicalModelEntity entity : physicalModel.getModelEntities()) {
            entity.setEntityKey(String.format(KEY_FORMAT, physicalModel.getName(), entity.getName()));

            for (PhysicalModelEntityColumn entityColumn : entity.getEntityColumns()) {

                entityColumn.setIdColumn(String.format(COLUMN_KEY_FORMAT, physicalModel.getName(), entity.getName(), entityColumn.getName()));
                // Each column gets the model and parent entity names stored on it, alongside the
                // composite id.
                entityColumn.setModelName(physicalModel.getName());
                entityColumn.setParentEntityName(entity.getName());
                entityManager.persist(entityColumn);
            }
            entityManager.persist(entity);
        }

    }

    /**
     * Method to create a link between Physical Model and the Platform module entity representing the connection from which model has been created.
     * So when a model is created by a connection, a link of impact is created so user can navigate to different models when working on parent connection.
     *
     * @param physicalModel the model whose entities are linked to its connection
     */
    private void createLinkWithConnectionEntity(PhysicalModel physicalModel) {

        String connectionName = physicalModel.getDataSourceName();
        String physicalModelName = physicalModel.getName();
        // Each model entity is represented by a Table item entity under the connection.
        for (PhysicalModelEntity entity : physicalModel.getModelEntities()) {

            createTableItemEntityForPhysicalModelEntity(connectionName, physicalModelName, entity);

        }

    }

    private void createTableItemEntityForPhysicalModelEntity(String connectionName, String physicalModelName, PhysicalModelEntity entity) {

        // The lookup reads the "SCHEMA" and "TYPE" entries. A null map leaves both as empty
        // strings, while a missing key yields null, which string concatenation renders as "null".
        Map<String, String> entitySchemaProperties = entity.getEntitySchemaProperties();
        String schema = "";
        String type = "";
        if(entitySchemaProperties != null) {
            schema = entitySchemaProperties.get("SCHEMA");
            type = entitySchemaProperties.get("TYPE");
        }
        // For connection "conn1", schema "dbo", type "TABLE" and entity "Orders", the id is
        // "conn1_/dbo/TABLE/Orders", and the display name drops the "conn1_" prefix. With no
        // schema properties it becomes "conn1_///Orders".
        String tableItemID = connectionName + "_/" + schema + "/" + type + "/" + entity.getName();
        PrimaryEntity primaryVertex = new PrimaryEntity("data_integration_module_TableItem", KEY_NAME, tableItemID);
        Map<String, Object> properties = new HashMap<>();
        properties.put("connectionName", connectionName);
        properties.put("displayName", schema + "/" + type + "/" + entity.getName());
        primaryVertex.setEntityProperties(properties);

        // The table item is tied to its connection by two edges, "tableBelongsToImpact" outward
        // and "tableBelongsTo" inward, and to the model by "readsFrom". The model is found under
        // its upper-cased name, matching the key set by getModelKey.
        ConnectedEntity connectionImpactVertex = new ConnectedEntity("platform_ResourceConnection", KEY_NAME, connectionName, "tableBelongsToImpact", Direction.OUT, true);
        ConnectedEntity connectionVertex = new ConnectedEntity("platform_ResourceConnection", KEY_NAME, connectionName, "tableBelongsTo", Direction.IN, true);
        ConnectedEntity physicalModelVertex = new ConnectedEntity("metadatainsights_PhysicalModel", KEY_COLUMN, physicalModelName.toUpperCase(), "readsFrom", Direction.OUT, true);

        List<ConnectedEntity> connectedVertices = new ArrayList<>();
        connectedVertices.add(connectionImpactVertex);
        connectedVertices.add(connectionVertex);
        connectedVertices.add(physicalModelVertex);

        try {
            lineageManager.addConnectedEntities(primaryVertex, connectedVertices);
        } catch (LineageManagerException e) {
            // The checked lineage exception is wrapped as unchecked, so the interface methods need
            // no throws clause and an enclosing transactional call rolls back.
            throw new RuntimeException(e);
        }

    }

    private void deletePhysicalModelNonTransactional(String modelName) {

        // Uses the stored model rather than a caller's copy, so the entity and column keys being
        // removed are the persisted ones.
        PhysicalModel physicalModel = getPhysicalModel(modelName);
        relationshipManager.unrelate("platform_ResourceConnection", KEY_NAME, physicalModel.getDataSourceName(), "modeledAs", physicalModel);
        deleteEntities(physicalModel);
        // The model record is removed last, after the connection relation and all its entities and
        // columns.
        entityManager.remove(PhysicalModel.class, getModelKey(modelName));

    }

    private void deleteEntities(PhysicalModel physicalModel) {

        physicalModel.getModelEntities().forEach(physicalModelEntity -> {

            // Columns are removed by their stored idColumn before their parent entity is removed
            // by entityKey.
            physicalModelEntity.getEntityColumns().forEach(entityColumn -> entityManager.remove(PhysicalModelEntityColumn.class, entityColumn.getIdColumn()));

            entityManager.remove(PhysicalModelEntity.class, physicalModelEntity.getEntityKey());
        });

    }

    @Override
    public List<String> findRelatedLogicalModels(String modelName) {
        List<String> logicalModels = new ArrayList<>();
        // Follows "mappedIn" relations from the model key to ModelMapping records and returns each
        // mapping's mapped model name, keeping duplicates.
        List<ModelMapping> modelMappings = relationshipManager.findRelated(PhysicalModel.class, getModelKey(modelName), "mappedIn", ModelMapping.class).asList();
        for(ModelMapping modelMapping : modelMappings)
        {
            logicalModels.add(modelMapping.getMappedModelName());
        }
        return logicalModels;
    }

    @Override
    public List<VirtualDataStorePersistableEntity> findRelatedModelStores(String modelName)
    {
        // Returns the virtual data store entities reached from the model through the "exposedAs"
        // relation.
        return relationshipManager.findRelated(PhysicalModel.class, getModelKey(modelName), "exposedAs", VirtualDataStorePersistableEntity.class).asList();
    }

    @Override
    public boolean hasRelatedColumn(String physicalModelName, String entityName, String columnName)
    {

        // The column is looked up under the generated-base-view prefix plus "model.entity.column",
        // without upper-casing. The model's mappings below are looked up under the same prefix
        // plus the model name, upper-cased as a whole.
        PhysicalModelEntityColumn entityColumn = entityManager.find(PhysicalModelEntityColumn.class, PersistenceConstants.GENERATED_BASEVIEW_PREFIX + String.format(COLUMN_KEY_FORMAT, physicalModelName, entityName, columnName));

        if (null != entityColumn) {
            List<ModelMapping> modelMappingList = relationshipManager.findRelated(PhysicalModel.class, (PersistenceConstants.GENERATED_BASEVIEW_PREFIX + physicalModelName).toUpperCase(), "mappedIn", ModelMapping.class).asList();

            for (ModelMapping modelMapping: modelMappingList) {

                // The relationship id is built from each mapping's mapped model name and mapping
                // name. The method returns true as soon as one mapping links the column to any
                // Attribute, and false when the column is absent or no mapping links it.
                List<Attribute> attributes = relationshipManager.findRelated(entityColumn, String.format(PersistenceConstants.RELATIONSHIP_ID_FORMAT, modelMapping.getMappedModelName(), modelMapping.getName()), Attribute.class).asList();
                if (null != attributes && attributes.size() > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void cleanupAutoGeneratedPhysicalModels(List<PhysicalModel> physicalModelsToCheck)
    {
        List<PhysicalModel> modelsToBeDeleted = new ArrayList<>();
        for(PhysicalModel physicalModel: physicalModelsToCheck)
        {
            boolean deleteCompleteModel = true;
            List<String> physicalModelEntitiesToRemove = new ArrayList<>();
            // Entities are keyed by entityKey. On duplicate keys the later entity wins, so the map
            // holds each key once.
            Map<String, PhysicalModelEntity> updatedPhysicalModelMap = physicalModel.getModelEntities().stream().collect(Collectors.toMap(PhysicalModelEntity::getEntityKey, modelEntity -> modelEntity, (a, b) -> b));
            for(PhysicalModelEntity physicalModelEntity: physicalModel.getModelEntities())
            {
                // An entity that no mapping entity table or join table references is taken out of
                // the map and its key queued for deletion. Any referenced entity keeps the model
                // alive.
                if(!hasRelatedMappingEntities(physicalModelEntity.getModelName(), physicalModelEntity.getName()))
                    physicalModelEntitiesToRemove.add(updatedPhysicalModelMap.remove(physicalModelEntity.getEntityKey()).getEntityKey());
                else
                    deleteCompleteModel = false;
            }
            // A model whose entities are all unreferenced, including one with no entities at all,
            // is deleted whole after the loop.
            if(deleteCompleteModel)
                modelsToBeDeleted.add(physicalModel);
            else {
                // The model is re-saved with only its still-referenced entities, and then the
                // queued entity keys are removed one by one.
                physicalModel.setModelEntities(new ArrayList<>(updatedPhysicalModelMap.values()));
                createPhysicalModel(physicalModel);
                for(String physicalModelEntity: physicalModelEntitiesToRemove)
                    deletePhysicalModelEntity(physicalModelEntity);
            }
        }
        // Whole-model deletions run after every model has been checked, each through
        // deletePhysicalModel by name.
        for(PhysicalModel physicalModel: modelsToBeDeleted)
            deletePhysicalModel(physicalModel.getName());


    }

    private String getModelKey(String modelName)
    {
        return modelName.toUpperCase();
    }

    private boolean hasRelatedMappingEntities(String physicalModelName, String physicalModelEntityName)
    {
        // Both queries use the "model.entity" key from the entity's own modelName and name, and
        // follow "mappedIn" to two different target types.
        List<MappingEntityTable> relatedMappingEntityTables = relationshipManager.findRelated(PhysicalModelEntity.class, String.format(KEY_FORMAT, physicalModelName, physicalModelEntityName), "mappedIn", MappingEntityTable.class).asList();
        List<MappingJoinTable> relatedMappingJoinTables = relationshipManager.findRelated(PhysicalModelEntity.class, String.format(KEY_FORMAT, physicalModelName, physicalModelEntityName), "mappedIn", MappingJoinTable.class).asList();

        return relatedMappingEntityTables.size() > 0 || relatedMappingJoinTables.size() > 0;
    }

    private void deletePhysicalModelEntity(String physicalModelEntityKey)
    {
        // A missing entity is skipped. Otherwise its columns are removed before the entity itself.
        PhysicalModelEntity physicalModelEntity = entityManager.find(PhysicalModelEntity.class, physicalModelEntityKey);
        if(physicalModelEntity != null) {
            physicalModelEntity.getEntityColumns().forEach(entityColumn -> entityManager.remove(PhysicalModelEntityColumn.class, entityColumn.getIdColumn()));
            entityManager.remove(PhysicalModelEntity.class, physicalModelEntityKey);
        }
    }
}
