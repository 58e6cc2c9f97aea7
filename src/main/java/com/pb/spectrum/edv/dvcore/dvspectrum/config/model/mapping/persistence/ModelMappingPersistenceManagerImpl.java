/*
 * Stores and removes logical-to-physical model mappings through the Spring-injected EntityManager,
 * and records them as labelled graph relationships through the RelationshipManager. A simple
 * mapping is persisted as its entity tables, its join tables and its linked base views, and then
 * as the mapping row. It is then related upward to the physical and logical models, sideways to
 * entities and links, and column by column to attributes. Updates delete the old rows and
 * relationships and create everything again. Union mappings are only stored as rows. initialize
 * must run after every setter, because it registers entity classes and metadata transitions and
 * then queries the stored mappings.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.persistence;

import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.Update;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimpleView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewColumnInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.RenamedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.SimpleMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.TransformedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntityColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants.RelationshipAction;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.config.ModelMappingBaseViewGenerator;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistableEntity;
import com.pb.spectrum.metadata.integration.api.model.ModelType;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;

import static com.pb.spectrum.api.metadata.Inclusion.Exclude;
import static com.pb.spectrum.api.metadata.Inclusion.Include;
import static com.pb.spectrum.api.metadata.Transitions.label;
import static com.pb.spectrum.api.persistence.query.StatementBuilder.eq;

/**
 * Manages the persistence of model mappings
 */
public class ModelMappingPersistenceManagerImpl implements ModelMappingPersistenceManager {

    /**
     * Two-part key pattern, e.g. "Sales" and "Main" give "Sales.Main"; getMappingKey uppercases
     * the result, but entity and attribute keys built from it keep their case.
     */
    private static final String KEY_FORMAT = "%s.%s";
    /**
     * Three-part key pattern, e.g. model "Sales", mapping "Main", table "Customer" give
     * "Sales.Main.Customer"; also used for base view, table and column of a physical column.
     */
    private static final String ENTITY_KEY_FORMAT = "%s.%s.%s";

    /**
     * Stores, finds, removes and queries the mapping rows; every entity class used here must be
     * registered on it by initialize first.
     */
    private EntityManager entityManager;
    /**
     * Creates and removes the named edges between stored records, such as "mappedIn", "mappedto"
     * and the per-mapping column relationship ids.
     */
    private RelationshipManager relationshipManager;
    /**
     * Holds the label transitions that decide which graph paths are included in or excluded from
     * metadata persistence.
     */
    private MetadataPersisterProvider metadataPersisterProvider;
    /**
     * Builds, stores and refreshes the base views linked to a mapping's entity and join tables.
     */
    private ModelMappingBaseViewGenerator baseViewModelMappingConverter;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    public void setMetadataPersisterProvider(MetadataPersisterProvider metadataPersisterProvider) {
        this.metadataPersisterProvider = metadataPersisterProvider;
    }

    public void setBaseViewModelMappingConverter(ModelMappingBaseViewGenerator baseViewModelMappingConverter) {
        this.baseViewModelMappingConverter = baseViewModelMappingConverter;
    }

    /**
     * Must be called once the four collaborators are set: it registers the entity classes before
     * anything is persisted or queried, then the graph transitions, and last the per-mapping
     * column transitions for the mappings already stored.
     */
    public void initialize() {
        // Registration comes first because listModelMappings, called at the end of this method,
        // queries ModelMapping and needs it registered.
        entityManager.registerEntity(MappingEntityTable.class);
        entityManager.registerEntity(MappingJoinTable.class);
        entityManager.registerEntity(ModelMapping.class);
        entityManager.registerEntity(ModelMappingSimple.class);
        entityManager.registerEntity(ModelMappingUnion.class);

        // Register multi-label persistence
        metadataPersisterProvider.registerTailTransition(label("platform_ResourceConnection")
                .outgoing("tableBelongsTo").label("data_integration_module_TableItem"), Include);
        // Together with the call above, builds the included chain connection → table item →
        // physical model → model mapping → logical model, matching the "mappedIn" and "mappedto"
        // edges made in relateModelsAndMapping.
        metadataPersisterProvider.registerTailTransition(label("data_integration_module_TableItem")
                .outgoing("readsFrom").label("metadatainsights_PhysicalModel"), Include);
        metadataPersisterProvider.registerTailTransition(label("metadatainsights_PhysicalModel")
                .outgoing("mappedIn").label("metadatainsights_ModelMapping"), Include);
        metadataPersisterProvider.registerTailTransition(label("metadatainsights_ModelMapping")
                .outgoing("mappedto").label("metadatainsights_LogicalModel"), Include);

        // Entity-level chain: a physical model entity is "mappedIn" a mapping entity table, which
        // is "mappedto" a logical entity; these are the edges relateModelsAndMapping adds for each
        // entity table.
        metadataPersisterProvider.registerTailTransition(label("metadatainsights_PhysicalModelEntity")
                .outgoing("mappedIn").label("metadatainsights_MappingEntityTable"), Include);
        metadataPersisterProvider.registerTailTransition(label("metadatainsights_MappingEntityTable")
                .outgoing("mappedto").label("metadatainsights_Entity"), Include);

        // Same pattern for join tables, whose "mappedto" edge ends at a logical Link instead of an
        // Entity.
        metadataPersisterProvider.registerTailTransition(label("metadatainsights_PhysicalModelEntity")
                .outgoing("mappedIn").label("metadatainsights_MappingJoinTable"), Include);
        metadataPersisterProvider.registerTailTransition(label("metadatainsights_MappingJoinTable")
                .outgoing("mappedto").label("metadatainsights_Link"), Include);

        // The longer path from physical model through the mapping into its entity tables is
        // excluded, while the two-step path above stays included.
        metadataPersisterProvider.registerTailTransition(label("metadatainsights_PhysicalModel")
                .outgoing("mappedIn").label("metadatainsights_ModelMapping")
                .outgoing("entityTables").label("metadatainsights_MappingEntityTable"), Exclude);
        // Excludes the entity-table path to Entity, with the physical and logical model labels
        // passed as extra arguments to this registration.
        metadataPersisterProvider.registerTailTransition(label("metadatainsights_PhysicalModelEntity")
                .outgoing("mappedIn").label("metadatainsights_MappingEntityTable")
                .outgoing("mappedto").label("metadatainsights_Entity"), Exclude, "metadatainsights_PhysicalModel", "metadatainsights_LogicalModel");

        // Lineage registration that excludes walking back from an Entity to the mapping entity
        // table that maps it.
        metadataPersisterProvider.registerTailLineageTransition(label("metadatainsights_Entity")
                .incoming("mappedto").label("metadatainsights_MappingEntityTable"), Exclude);

        // Join-table counterparts of the three exclusions above, ending at Link instead of Entity.
        metadataPersisterProvider.registerTailTransition(label("metadatainsights_PhysicalModel")
                .outgoing("mappedIn").label("metadatainsights_ModelMapping")
                .outgoing("joinTables").label("metadatainsights_MappingJoinTable"), Exclude);
        metadataPersisterProvider.registerTailTransition(label("metadatainsights_PhysicalModelEntity")
                .outgoing("mappedIn").label("metadatainsights_MappingJoinTable")
                .outgoing("mappedto").label("metadatainsights_Link"), Exclude, "metadatainsights_PhysicalModel", "metadatainsights_LogicalModel");

        // Lineage exclusion from a Link back to its mapping join table, mirroring the Entity rule.
        metadataPersisterProvider.registerTailLineageTransition(label("metadatainsights_Link")
                .incoming("mappedto").label("metadatainsights_MappingJoinTable"), Exclude);

        //Register the metadata persister for the existing model mapping records
        initializePersisterForMappings();
    }

    /**
     * Initializes the meta data persister for the  existing model mappings
     */
    private void initializePersisterForMappings() {
        // Each stored mapping gets its own column-level transition, because
        // processColumnRelationships labels column edges with an id built from the logical model
        // and mapping names; without this, edges made before a restart would have no registered
        // transition.
        for (ModelMapping modelMapping : listModelMappings()) {
            // Builds the same relationship id that processColumnRelationships uses, so this
            // registration matches the stored edge labels.
            registerColumnRelationshipMetadataPersister(String.format(PersistenceConstants.RELATIONSHIP_ID_FORMAT, modelMapping.getMappedModelName(), modelMapping.getName()));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public <T extends ModelMapping> void createModelMapping(T modelMapping) {
        // Dispatches on the runtime type; a ModelMapping that is neither simple nor union is
        // ignored without error. The private create methods run inside this method's transaction,
        // and rollbackFor Exception makes checked exceptions roll it back too.
        if (modelMapping instanceof ModelMappingSimple) {
            createModelMappingNonTransactional((ModelMappingSimple) modelMapping);
        } else if (modelMapping instanceof ModelMappingUnion) {
            // Union mappings only get a key, timestamp, type and row, with no tables, views or
            // relationships.
            createModelMappingUnionNonTransactional((ModelMappingUnion) modelMapping);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends ModelMapping> T getModelMapping(String modelName, String mappingName, Class<T> modelMappingClass) {
        // Lookup uses the uppercased key, so "sales"/"main" and "Sales"/"Main" both find the row
        // keyed "SALES.MAIN".
        return entityManager.find(modelMappingClass, getMappingKey(modelName, mappingName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public <T extends ModelMapping> void updateModelMapping(T modelMapping) {
        // Same type dispatch as createModelMapping; other subtypes are ignored.
        if (modelMapping instanceof ModelMappingSimple) {
            updateModelMapping((ModelMappingSimple) modelMapping);
        } else if (modelMapping instanceof ModelMappingUnion) {
            // Private overloads do the work inside this transaction.
            updateModelMappingUnion((ModelMappingUnion) modelMapping);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public <T extends ModelMapping> void deleteModelMapping(String modelName, String mappingName, Class<T> modelMappingClass) {
        // Tests whether the given class can hold a ModelMappingSimple, so passing
        // ModelMapping.class itself also takes this simple branch.
        if (modelMappingClass.isAssignableFrom(ModelMappingSimple.class)) {
            deleteModelMappingNonTransactional(modelName, mappingName);
        } else if (modelMappingClass.isAssignableFrom(ModelMappingUnion.class)) {
            // Reached only for ModelMappingUnion or a class that can hold a union but not a simple
            // mapping.
            deleteModelMappingUnionNonTransactional(modelName, mappingName);
        }
    }

    private String getMappingKey(String modelName, String modelMappingName) {
        // Example: "Sales", "Main" → "Sales.Main" → "SALES.MAIN"; this is the primary key of
        // mapping rows and the relationship key of the mapping.
        return String.format(KEY_FORMAT, modelName, modelMappingName).toUpperCase();
    }

    /**
     * Replaces a simple mapping by tearing down the stored version and creating the new one from
     * scratch.
     */
    private void updateModelMapping(ModelMappingSimple updatedModelMapping) {
        // The stored version is needed because its table keys and relationships, not the incoming
        // ones, must be removed.
        ModelMappingSimple oldModelMapping = getModelMapping(updatedModelMapping.getMappedModelName(), updatedModelMapping.getName(), ModelMappingSimple.class);
        // With no stored version this becomes a plain create, and refreshLinkedBaseViews receives
        // null as the old mapping.
        if (oldModelMapping != null) {
            // Edges are removed before the table rows, while the old keys they point to still
            // exist.
            unrelateModelsAndMapping(oldModelMapping);
            // The mapping row itself is not removed here; the persist in
            // createModelMappingNonTransactional writes a row with the same uppercased key.
            deleteEntityAndJoinTables(oldModelMapping);
        }
        createModelMappingNonTransactional(updatedModelMapping);
        // Runs after the new tables are stored so base views can be brought in line with both the
        // old and the new mapping.
        baseViewModelMappingConverter.refreshLinkedBaseViews(oldModelMapping, updatedModelMapping);
    }

    /**
     * Removes child rows by the keys stored on the mapping's tables, which
     * createModelMappingNonTransactional set earlier.
     */
    private void deleteEntityAndJoinTables(ModelMappingSimple modelMapping) {
        // Delete entity tables
        for (MappingEntityTable entityTable : modelMapping.getEntityTables()) {
            entityManager.remove(MappingEntityTable.class, entityTable.getModelEntityKey());
        }
        // Delete join tables
        for (MappingJoinTable joinTable : modelMapping.getJoinTables()) {
            entityManager.remove(MappingJoinTable.class, joinTable.getModelLinkKey());
        }
    }

    /**
     * Lists all the model mappings.
     *
     * @return the list of mappings
     */
    private List<ModelMapping> listModelMappings() {
        // Selects every ModelMapping row with no filter.
        Query<ModelMapping> mappingQuery = entityManager.createQuery(entityManager.createStatementBuilder().select(ModelMapping.class));
        return mappingQuery.execute().asList();
    }

    /**
     * Returns the names of all model mappings
     *
     * @return the list of mapping names
     */
    @Override
    public List<String> listModelMappingNames() {
        // Names alone are not unique across logical models, because keys also contain the model
        // name.
        return listModelMappings().stream().map(ModelMapping::getName).collect(Collectors.toList());
    }

    @Override
    public List<String> listModelMappingNamesForLogicalModel(String logicalModel) {
        // Filters in the query on mappedModelName and selects simple mappings only.
        Query<ModelMappingSimple> mappingQuery = entityManager.createQuery(entityManager.createStatementBuilder().select(ModelMappingSimple.class).where(eq("mappedModelName", logicalModel)));
        List<ModelMappingSimple> modelMappingList = mappingQuery.execute().asList();
        return modelMappingList.stream().map(ModelMapping::getName).collect(Collectors.toList());
    }

    @Override
    public ModelMapping getPrimaryMappingForLogicalModel(String logicalModel) {
        // Asks for the mapping of this logical model whose isPrimaryMapping flag is true;
        // updatePrimaryFlagForModelMapping is what sets that flag.
        Select select = entityManager.createStatementBuilder().select(ModelMapping.class)
                .where(StatementBuilder.and(
                        eq("mappedModelName", logicalModel),
                        eq("isPrimaryMapping", true)));
        Query<ModelMapping> mappingQuery = entityManager.createQuery(select);
        return mappingQuery.execute().getOne();
    }

    /**
     * Creates a model mapping to dvcore database.
     *
     * @param modelMapping model mapping referred to.
     */
    private void createModelMappingNonTransactional(ModelMappingSimple modelMapping) {
        // Shared across all tables of the mapping so base views produced for several tables are
        // gathered in one map and persisted once after the loops.
        Map<String, View> linkedBaseViewMap = new HashMap<>();
        // Process entity tables
        for (MappingEntityTable entityTable : modelMapping.getEntityTables()) {
            // Example: model "Sales", mapping "Main", table "Customer" give "Sales.Main.Customer"
            // as this table's own key.
            entityTable.setModelEntityKey(String.format(ENTITY_KEY_FORMAT, modelMapping.getMappedModelName(), modelMapping.getName(), entityTable.getName()));
            // Key of the logical entity it maps to, e.g. "Sales.Customer"; it is the prefix of the
            // attribute keys built in processColumnRelationships.
            entityTable.setMappedEntityKey(String.format(KEY_FORMAT, modelMapping.getMappedModelName(), entityTable.getName()));

            // A failed base view for one table does not stop the mapping from being saved; that
            // table simply adds nothing to the map.
            try {
                baseViewModelMappingConverter.generateLinkedBaseViews(linkedBaseViewMap, entityTable);
            } catch (ModelConfigurationException e) {
                // Base view generation errors are ignored
            }
            // Persisted after its keys are set, since those keys identify the row.
            entityManager.persist(entityTable);
        }

        // Process join tables
        for (MappingJoinTable joinTable : modelMapping.getJoinTables()) {
            // Same key scheme as entity tables, e.g. "Sales.Main.Orders" for join table "Orders".
            joinTable.setModelLinkKey(String.format(ENTITY_KEY_FORMAT, modelMapping.getMappedModelName(), modelMapping.getName(), joinTable.getName()));
            // Key of the logical relationship, e.g. "Sales.Orders"; relationship edges use the
            // LINK_KEY_FORMAT key instead.
            joinTable.setMappedRelationshipKey(String.format(KEY_FORMAT, modelMapping.getMappedModelName(), joinTable.getName()));
            // Errors are swallowed here too, as for entity tables.
            try {
                baseViewModelMappingConverter.generateLinkedBaseViews(linkedBaseViewMap, joinTable);
            } catch (ModelConfigurationException e) {
                // Base view generation errors are ignored
            }

            entityManager.persist(joinTable);
        }

        // Stores every base view gathered from both loops in one call.
        baseViewModelMappingConverter.persistLinkedBaseViews(linkedBaseViewMap);

        // And then store the mapping.
        modelMapping.setModelMappingKey(getMappingKey(modelMapping.getMappedModelName(), modelMapping.getName()));
        // The mapping key is set only after all children are stored, and relating must wait until
        // it is set because every edge uses it.
        modelMapping.setLastModifiedDateTime(new Date());
        // Each save stamps the current time, which listModelMappingsForLogicalModel orders by.
        modelMapping.setMappingType(ModelType.MappingSimple);
        // Overwrites any mapping type on the incoming object.
        entityManager.persist(modelMapping);
        // Done last because the edges reference keys of the mapping and of its tables that are
        // only assigned above.
        relateModelsAndMapping(modelMapping);
    }

    /**
     * Deletes in the reverse of creation: edges first, then the mapping row, then child rows, then
     * base views.
     */
    private void deleteModelMappingNonTransactional(String modelName, String modelMappingName) {
        ModelMappingSimple modelMapping = getModelMapping(modelName, modelMappingName, ModelMappingSimple.class);
        // A mapping that does not exist is a silent no-op.
        if (modelMapping != null) {
            // Edges are computed from the loaded mapping, so they must be removed before its rows
            // disappear.
            unrelateModelsAndMapping(modelMapping);
            entityManager.remove(ModelMappingSimple.class, getMappingKey(modelName, modelMappingName));
            deleteEntityAndJoinTables(modelMapping);
            // Single-argument refresh, given only the deleted mapping.
            baseViewModelMappingConverter.refreshLinkedBaseViews(modelMapping);
        }
    }

    /**
     * Relates logical and source models with the model mapping
     *
     * @param modelMapping persistable representation of the model mapping
     */
    private void relateModelsAndMapping(ModelMappingSimple modelMapping) {
        // The view lists the source models the mapping reads; only those of type Physical get a
        // "mappedIn" edge.
        ModelMappingView modelMappingView = new ModelMappingSimpleView(modelMapping);
        for (ModelInfo modelInfo : modelMappingView.listSourceModels()) {
            if (modelInfo.getType() == ModelType.Physical) {
                // Physical model keys are the uppercased model name, e.g. "Warehouse" →
                // "WAREHOUSE".
                relationshipManager.relate(PhysicalModel.class, getResourceKey(modelInfo.getName()), "mappedIn",
                        ModelMappingSimple.class, modelMapping.getModelMappingKey());
            }
        }

        // Links the mapping to its logical model, also keyed by the uppercased name.
        relationshipManager.relate(ModelMappingSimple.class, modelMapping.getModelMappingKey(), "mappedto",
                LogicalModel.class, getResourceKey(modelMapping.getMappedModelName()));

        // Process relationships from Model Entity to Entity
        for (MappingEntityTable mappingEntityTable : modelMapping.getEntityTables()) {
            // One "mappedIn" edge per source table in the table's FROM list, keyed
            // "baseView.table".
            for (BaseViewTableInfo tableInfo : mappingEntityTable.getSelectTransform().getFrom()) {
                relationshipManager.relate(PhysicalModelEntity.class, String.format(KEY_FORMAT, tableInfo.getBaseViewName(), tableInfo.getTableName()), "mappedIn",
                        MappingEntityTable.class, mappingEntityTable.getModelEntityKey());
            }
            // Column edges go to attributes under the mapped entity key, e.g.
            // "Sales.Customer.Email".
            processColumnRelationships(modelMapping.getName(), mappingEntityTable.getMappedEntityKey(),
                    modelMapping.getMappedModelName(), mappingEntityTable.getSelectTransform().getSelect(), RelationshipAction.RELATE);
            // Entity tables end at the logical Entity under the same key used for the attribute
            // prefix.
            relationshipManager.relate(MappingEntityTable.class, mappingEntityTable.getModelEntityKey(), "mappedto",
                    Entity.class, mappingEntityTable.getMappedEntityKey());
        }

        // Process relationships from Model Entity to Link
        for (MappingJoinTable mappingJoinTable : modelMapping.getJoinTables()) {
            for (BaseViewTableInfo tableInfo : mappingJoinTable.getSelectTransform().getFrom()) {
                relationshipManager.relate(PhysicalModelEntity.class, String.format(KEY_FORMAT, tableInfo.getBaseViewName(), tableInfo.getTableName()), "mappedIn",
                        MappingJoinTable.class, mappingJoinTable.getModelLinkKey());
            }

            // Link key built from model, source entity label, join table name and target entity
            // label; the same key is rebuilt in unrelateModelsAndMapping, so both must stay in
            // sync.
            String linkKey = String.format(PersistenceConstants.LINK_KEY_FORMAT, modelMapping.getMappedModelName(), mappingJoinTable.getSourceEntityLabel(),
                    mappingJoinTable.getName(), mappingJoinTable.getTargetEntityLabel());
            // Attribute keys of a join table are prefixed with the link key, not the mapped
            // relationship key.
            processColumnRelationships(modelMapping.getName(), linkKey,
                    modelMapping.getMappedModelName(), mappingJoinTable.getSelectTransform().getSelect(), RelationshipAction.RELATE);
            relationshipManager.relate(MappingJoinTable.class, mappingJoinTable.getModelLinkKey(), "mappedto",
                    Link.class, linkKey);
        }
    }

    /**
     * Unrelates the dependencies with the existing model mapping.
     *
     * @param modelMapping persistable representation of the model mapping
     */
    private void unrelateModelsAndMapping(ModelMappingSimple modelMapping) {
        // Mirrors relateModelsAndMapping edge for edge; any edge added there needs a matching
        // removal here or it stays behind after update and delete.
        ModelMappingView modelMappingView = new ModelMappingSimpleView(modelMapping);
        for (ModelInfo modelInfo : modelMappingView.listSourceModels()) {
            if (modelInfo.getType() == ModelType.Physical) {
                // Uses the same uppercased physical model key as the relate step.
                relationshipManager.unrelate(PhysicalModel.class, getResourceKey(modelInfo.getName()), "mappedIn",
                        ModelMappingSimple.class, modelMapping.getModelMappingKey());
            }
        }

        // Removes the mapping-to-logical-model edge.
        relationshipManager.unrelate(ModelMappingSimple.class, modelMapping.getModelMappingKey(), "mappedto",
                LogicalModel.class, getResourceKey(modelMapping.getMappedModelName()));

        for (MappingEntityTable mappingEntityTable : modelMapping.getEntityTables()) {
            // Uses the stored modelEntityKey of the old table, which the create step assigned.
            for (BaseViewTableInfo tableInfo : mappingEntityTable.getSelectTransform().getFrom()) {
                relationshipManager.unrelate(PhysicalModelEntity.class, String.format(KEY_FORMAT, tableInfo.getBaseViewName(), tableInfo.getTableName()),
                        "mappedIn", MappingEntityTable.class, mappingEntityTable.getModelEntityKey());
            }
            // Unregisters and removes the column edges of this entity table.
            processColumnRelationships(modelMapping.getName(), mappingEntityTable.getMappedEntityKey(),
                    modelMapping.getMappedModelName(),mappingEntityTable.getSelectTransform().getSelect(), RelationshipAction.UNRELATE);
            relationshipManager.unrelate(MappingEntityTable.class, mappingEntityTable.getModelEntityKey(), "mappedto",
                    Entity.class, mappingEntityTable.getMappedEntityKey());
        }

        for (MappingJoinTable mappingJoinTable : modelMapping.getJoinTables()) {
            for (BaseViewTableInfo tableInfo : mappingJoinTable.getSelectTransform().getFrom()) {
                // Source table edges of join tables, keyed "baseView.table" as on creation.
                relationshipManager.unrelate(PhysicalModelEntity.class, String.format(KEY_FORMAT, tableInfo.getBaseViewName(), tableInfo.getTableName()),
                        "mappedIn", MappingJoinTable.class, mappingJoinTable.getModelLinkKey());
            }

            // Rebuilt from the old mapping's labels so it equals the key used when the edge was
            // made.
            String linkKey = String.format(PersistenceConstants.LINK_KEY_FORMAT, modelMapping.getMappedModelName(), mappingJoinTable.getSourceEntityLabel(),
                    mappingJoinTable.getName(), mappingJoinTable.getTargetEntityLabel());
            processColumnRelationships(modelMapping.getName(), linkKey,
                    modelMapping.getMappedModelName(), mappingJoinTable.getSelectTransform().getSelect(), RelationshipAction.UNRELATE);
            // Removes the edge to the logical Link.
            relationshipManager.unrelate(MappingJoinTable.class, mappingJoinTable.getModelLinkKey(), "mappedto",
                    Link.class, linkKey);
        }
    }

    /**
     * Process the column level relationship
     *
     * @param mappingName               name of the modelMapping
     * @param mappedLogicalModelEntityName Name of the mappedEntity
     * @param logicalModelName          Name of the logical model name
     * @param mappingColumns            columns to be processed for relationship
     * @param relationshipAction        relate or unrelate
     */
    private void processColumnRelationships(String mappingName, String mappedLogicalModelEntityName, String logicalModelName,
                                            List<MetaViewColumn> mappingColumns, RelationshipAction relationshipAction) {

        // One edge label per logical model and mapping pair; the same id is registered as a
        // transition, so the persister can follow these edges.
        String relationshipId = String.format(PersistenceConstants.RELATIONSHIP_ID_FORMAT, logicalModelName, mappingName);


        // Each view column may expand into several physical source columns, each giving one edge
        // to the same attribute.
        for (MetaViewColumn metaViewColumn : mappingColumns) {
            // A fresh list per column keeps sources of one column out of the next.
            List<SimpleMetaViewColumn> mappedSourceColumns = new ArrayList<>();
            computeMappedColumn(metaViewColumn, mappedSourceColumns);
            for (SimpleMetaViewColumn mappedColumn : mappedSourceColumns) {
                BaseViewColumnInfo columnInfo = mappedColumn.getSourceColumnInfo();
                // Physical column key, e.g. base view "BV", table "CUST", column "MAIL" give
                // "BV.CUST.MAIL".
                String physicalColumnKey = String.format(ENTITY_KEY_FORMAT, columnInfo.getBaseViewName(), columnInfo.getTableName(), columnInfo.getColumnName());
                // Uses the view column's own name, so a renamed or derived column maps to the
                // attribute named after the output, not after its source.
                String logicalAttributeKey = String.format(KEY_FORMAT, mappedLogicalModelEntityName, metaViewColumn.getName());
                if (relationshipAction == RelationshipAction.RELATE) {
                    // Registration is repeated for every column edge with the same id, before the
                    // edge is created.
                    registerColumnRelationshipMetadataPersister(relationshipId);
                    relationshipManager.relate(PhysicalModelEntityColumn.class, physicalColumnKey, relationshipId, Attribute.class, logicalAttributeKey);
                } else if (relationshipAction == RelationshipAction.UNRELATE) {
                    // Unregistered before each edge removal with the shared per-mapping id.
                    unregisterColumnRelationshipMetadataPersister(relationshipId);
                    relationshipManager.unrelate(PhysicalModelEntityColumn.class, physicalColumnKey, relationshipId, Attribute.class, logicalAttributeKey);
                }
            }


        }
    }

    /**
     * Computes the mapped source column for the column
     *
     * @param metaViewColumn        metaview column to be mapped
     * @param mappedSourceColumns   list of mapped columns are added into this list.
     */
    private void computeMappedColumn(MetaViewColumn metaViewColumn, List<SimpleMetaViewColumn> mappedSourceColumns) {
        // Walks a column expression down to its plain source columns; types other than the three
        // handled add nothing.
        if (metaViewColumn instanceof RenamedMetaViewColumn) {
            // A renamed column contributes the sources of the column it wraps.
            computeMappedColumn(((RenamedMetaViewColumn) metaViewColumn).getMetaviewColumn(), mappedSourceColumns);
        } else if (metaViewColumn instanceof SimpleMetaViewColumn) {
            // A plain column is a leaf and is collected as is.
            mappedSourceColumns.add((SimpleMetaViewColumn) metaViewColumn);
        } else if (metaViewColumn instanceof TransformedMetaViewColumn) {
            TransformedMetaViewColumn transformedMetaViewColumn = (TransformedMetaViewColumn) metaViewColumn;
            // A transformed column contributes the sources of all its operands, e.g. CONCAT of
            // FIRST and a renamed LAST yields FIRST and LAST.
            Map<String, MetaViewColumn> operandMap = transformedMetaViewColumn.getOperands();
            // Operand keys are not used, only the operand columns.
            operandMap.forEach((key, value) -> computeMappedColumn(value, mappedSourceColumns));
        }
    }

    /**
     * Registers metadata persister for the relationship from
     * PhysicalModelEntityColumn to Attribute.
     *
     * @param mappingName mapping name
     */
    private void registerColumnRelationshipMetadataPersister(String mappingName) {
        // Makes column-to-attribute edges under this id included in metadata persistence, with the
        // attribute and column labels passed as extra arguments.
        metadataPersisterProvider.registerTailTransition(label("metadatainsights_PhysicalModelEntityColumn")
                .outgoing(mappingName).label("metadatainsights_Attribute"), Include,
                "metadatainsights_Attribute", "metadatainsights_PhysicalModelEntityColumn");
    }

    /**
     * Un-registers metadata persister related to attribute from PhysicalModelEntityColumn.
     *
     * @param mappingName mapping name.
     */
    private void unregisterColumnRelationshipMetadataPersister(String mappingName) {
        // Exact counterpart of the registration, with the same path, inclusion and labels.
        metadataPersisterProvider.unregisterTailTransition(label("metadatainsights_PhysicalModelEntityColumn")
                .outgoing(mappingName).label("metadatainsights_Attribute"), Include,
                "metadatainsights_Attribute", "metadatainsights_PhysicalModelEntityColumn");
    }

    /**
     * Creates a model mapping union to dvcore database.
     *
     * @param modelMappingUnion model mapping referred to.
     */
    private void createModelMappingUnionNonTransactional(ModelMappingUnion modelMappingUnion) {
        // Gives the same uppercased "MODEL.MAPPING" key that getMappingKey gives, so get and
        // delete find union rows too.
        modelMappingUnion.setModelMappingKey(getResourceKey(modelMappingUnion.getMappedModelName() + "."
                + modelMappingUnion.getName()));
        // Timestamp and type are set on each create, including each update.
        modelMappingUnion.setLastModifiedDateTime(new Date());
        modelMappingUnion.setMappingType(ModelType.MappingUnion);
        entityManager.persist(modelMappingUnion);
    }

    /**
     * A union that is missing is a silent no-op.
     */
    private void deleteModelMappingUnionNonTransactional(String modelName, String modelMappingName) {
        ModelMappingUnion modelMappingUnion = getModelMapping(modelName, modelMappingName, ModelMappingUnion.class);
        if (modelMappingUnion != null) {
            // Only the row is removed, since unions have no child rows or edges here.
            entityManager.remove(ModelMappingUnion.class, getMappingKey(modelName, modelMappingName));
        }
    }

    /**
     * An update is delete plus create; if the union did not exist it is just created.
     */
    private void updateModelMappingUnion(ModelMappingUnion modelMappingUnion) {
        deleteModelMappingUnionNonTransactional(modelMappingUnion.getMappedModelName(), modelMappingUnion.getName());
        createModelMappingUnionNonTransactional(modelMappingUnion);
    }

    /**
     * list all the model mapping union for the requested logical model
     *
     * @param logicalModelName logical model name
     * @return the list of mapping
     */
    @Override
    public List<String> listModelMappingUnionNamesForLogicalModel(String logicalModelName) {
        // Loads every union and filters in memory rather than in the query.
        Query<ModelMappingUnion> mappingQuery = entityManager.createQuery(entityManager.createStatementBuilder().select(ModelMappingUnion.class));
        List<ModelMappingUnion> modelMappingList = mappingQuery.execute().asList();
        // Case-sensitive match on mappedModelName, unlike the uppercased keys.
        return modelMappingList.stream().filter(modelMappingUnion -> modelMappingUnion.getMappedModelName().equals(logicalModelName))
                .map(ModelMapping::getName).collect(Collectors.toList());
    }

    /*
     * Returns the resource key for the model name
     *
     * @param modelName Name of the model
     * @return key for the resource
     */
    private String getResourceKey(String modelName) {
        // Used for model keys and union mapping keys; a null name would throw here.
        return modelName.toUpperCase();
    }

    /**
     * Finds all model mapping union related to the mapping with name 'modelName' and 'mappingName'
     *
     * @param mappingName name of the model mapping
     * @param modelName   name of the model
     * @return list of all related model mappings
     */
    @Override
    public List<String> findRelatedModelMappingUnion(String modelName, String mappingName) {
        // Scans every union and collects those listing the given mapping.
        List<String> relatedUnions = new ArrayList<>();
        Query<ModelMappingUnion> mappingQuery = entityManager.createQuery(entityManager.createStatementBuilder().select(ModelMappingUnion.class));
        List<ModelMappingUnion> modelMappingUnionList = mappingQuery.execute().asList();
        for (ModelMappingUnion modelMappingUnion : modelMappingUnionList) {
            // Compares fully qualified names of the member mappings against "model.mapping" as
            // given, with no uppercasing.
            List<String> names = modelMappingUnion.getModelMappings().stream().map(ModelMapping::getFullyQualifiedName).collect(Collectors.toList());
            if (names.contains(String.format(KEY_FORMAT, modelName, mappingName))) {
                // Returns union names, not keys, one per matching union.
                relatedUnions.add(modelMappingUnion.getName());
            }
        }
        return relatedUnions;
    }

    /**
     * Finds all the virtual data stores related to the mapping
     *
     * @param mappingName  name of the mapping
     * @param modelName    name of the logical model name
     * @param modelType    type of the mapping
     * @return list of virtual data store names
     */
    @Override
    public List<String> findRelatedModelStoreNames(String modelName, String mappingName, ModelType modelType) {
        // ModelType.MappingSimple selects ModelMapping; any other type, including null, selects
        // ModelModelMappingUnion.
        Class clazz = (modelType == ModelType.MappingSimple) ? ModelMapping.class : ModelMappingUnion.class;
        // Follows "exposedAs" edges from the mapping, keyed by the uppercased "MODEL.MAPPING", to
        // virtual data store records.
        List<VirtualDataStorePersistableEntity> vdsList = relationshipManager.findRelated(clazz,
                getMappingKey(modelName, mappingName), "exposedAs", VirtualDataStorePersistableEntity.class)
                .asList();

        return vdsList.stream().map(VirtualDataStorePersistableEntity::getVirtualDataStoreName).collect(Collectors.toList());
    }

    /**
     * Fetches the model mappings for the logical model, ordered by last modification time
     *
     * @param modelName          name of the logical model
     * @param modelMappingClass  model mapping class
     * @return list of fetched model mappings
     */
    @Override
    public <T extends ModelMapping> List<T> listModelMappingsForLogicalModel(String modelName, Class<T> modelMappingClass) {
        // Filters on mappedModelName and orders by lastModifiedDateTime with false passed to
        // orderBy; the timestamp is reset on each create or update.
        Query<T> mappingQuery = entityManager.createQuery(entityManager.createStatementBuilder().select(modelMappingClass).orderBy("lastModifiedDateTime", false)
                .where(eq("mappedModelName", modelName)));
        return mappingQuery.execute().asList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void updatePrimaryFlagForModelMapping(ModelMapping modelMapping) {
        // Changes only the primary flag on the row whose key matches; the given mapping must
        // already carry its stored uppercased key. Without rollbackFor, Spring rolls back only on
        // unchecked exceptions here.
        Update update = entityManager.createStatementBuilder().update(ModelMapping.class)
                .set("isPrimaryMapping", modelMapping.isPrimaryMapping())
                .where(eq("modelMappingKey",modelMapping.getModelMappingKey()));
        // Runs the update statement directly without loading the mapping, so other fields on the
        // passed object are ignored.
        entityManager.update(update);
    }

}
