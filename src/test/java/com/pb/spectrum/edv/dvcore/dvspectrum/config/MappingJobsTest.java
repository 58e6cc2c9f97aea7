/*
 * Checks model mappings against a base view Shop, with CUSTOMERS and ORDERS, and a logical model
 * Sales, both created fresh before each test. The tests cover simple and union mapping life cycles
 * with the relationship edges they write, and how the primary mapping flag moves between mappings.
 * They also cover the system-generated catalog base view produced when a mapping targets a
 * discovered table rather than a base view, and the views and model stores handed out by
 * DataVirtualizationConfigurationProviderImpl. Mappings come from `customerMapping`, which takes
 * the model name, the mapping name, either a base view name or a discovered table id, and
 * "Attribute:COLUMN" pairs. Edges are read back through RelationshipManager under labels such as
 * mappedIn, mappedto, exposedAs and a label built from the model and mapping names.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimpleView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnionView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.TransformedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntityColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.api.DataVirtualizationConfigurationProviderImpl;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.config.ModelMappingBaseViewGenerator;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.PhysicalModelPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceType;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistableEntity;
import com.pb.spectrum.metadata.integration.api.model.ModelType;
import com.pb.spectrum.metadata.integration.api.model.cache.EntityCacheConfiguration;
import com.pb.spectrum.metadata.integration.api.model.cache.LogicalModelCacheConfiguration;
import com.pb.spectrum.metadata.integration.api.model.info.LogicalModelInfo;
import com.pb.spectrum.metadata.integration.api.model.info.PhysicalModelInfo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 12 to 15 and the physical part of job 10: model mappings, the discovered catalog, views for
 * the query engine and model stores.
 */
class MappingJobsTest extends ModuleTestSupport {

    /**
     * The discovered table id is the connection followed by a schema, type and table path, and it
     * is passed in place of a base view name.
     */
    private static final String DISCOVERED_CUSTOMERS = CONNECTION + "_/PUBLIC/TABLE/CUSTOMERS";

    /**
     * Both fields are filled before each test, so the helpers below can rely on them.
     */
    ModelMappingPersistenceManager mappings;
    RelationshipManager relationships;

    /**
     * Every test starts from the same Shop view and Sales model, so names such as "SHOP" and
     * "Sales.Customer" can be used without setup.
     */
    @BeforeEach
    void createShopViewAndSalesModel() throws Exception {
        mappings = bean(ModelMappingPersistenceManager.class);
        relationships = bean(RelationshipManager.class);
        models.createBaseView("H2", viewJson("Shop", "CUSTOMERS", "ORDERS"));
        models.createLogicalModel(salesModel("Sales"));
    }

    /**
     * Returns the attribute keys related to a physical column under the given label; the label
     * used below is the model and mapping names joined by an underscore, as in "Sales_M1".
     */
    private List<String> attributesOf(String columnKey, String relationship) {
        return relationships.findRelated(PhysicalModelEntityColumn.class, columnKey, relationship, Attribute.class).asList()
                .stream().map(Attribute::getAttributeKey).collect(Collectors.toList());
    }

    /**
     * Builds an unsaved union over Sales whose members keep the order given, which the membership
     * checks depend on.
     */
    private ModelMappingUnion union(String name, ModelMapping... members) {
        ModelMappingUnion union = new ModelMappingUnion();
        union.setName(name);
        union.setMappedModelName("Sales");
        union.setModelMappings(List.of(members));
        return union;
    }

    @Test
    void simpleMappingLifeCycle() throws Exception {
        // M1 maps Id to ID and Name to NAME in Shop's CUSTOMERS table.
        mappings.createModelMapping(customerMapping("Sales", "M1", "Shop", null, "Id:ID", "Name:NAME"));

        // Lookup ignores case, and the mapping key is stored upper-cased as "SALES.M1".
        ModelMappingSimple stored = mappings.getModelMapping("sales", "m1", ModelMappingSimple.class);
        assertEquals("SALES.M1", stored.getModelMappingKey());
        assertEquals(ModelType.MappingSimple, stored.getMappingType());
        assertEquals("Sales.Customer", stored.getEntityTables().get(0).getMappedEntityKey());
        // Physical model keys are upper-cased ("SHOP"), while entity table keys keep their case
        // ("Sales.M1.Customer").
        assertEquals(List.of(stored), relationships.findRelated(PhysicalModel.class, "SHOP", "mappedIn", ModelMapping.class).asList());
        assertEquals("Sales", relationships.findRelated(ModelMappingSimple.class, "SALES.M1", "mappedto", LogicalModel.class).getOne().getName());
        assertEquals("Customer", relationships.findRelated(MappingEntityTable.class, "Sales.M1.Customer", "mappedto", Entity.class).getOne().getName());
        assertEquals("PLACED", relationships.findRelated(MappingJoinTable.class, "Sales.M1.PLACED", "mappedto", Link.class).getOne().getName());
        // The ORDERS table is recorded as mapped in the join table behind the PLACED link.
        assertNotNull(relationships.findRelated(PhysicalModelEntity.class, "Shop.ORDERS", "mappedIn", MappingJoinTable.class).getOne());
        assertEquals(List.of("Sales.Customer.Name"), attributesOf("Shop.CUSTOMERS.NAME", "Sales_M1"));
        // Through this mapping, Shop lists Sales as a dependent logical model.
        List<DependentResourceInfo> related = models.findRelatedResources("Shop", ModelType.Physical);
        assertEquals("Sales", related.get(0).getName());
        assertEquals(ResourceType.LogicalModel, related.get(0).getType());

        // The update replaces the column edges: Name moves from NAME to EMAIL, and the Id pair is
        // no longer given.
        mappings.updateModelMapping(customerMapping("Sales", "M1", "Shop", null, "Name:EMAIL"));
        assertEquals(List.of(), attributesOf("Shop.CUSTOMERS.NAME", "Sales_M1"));
        assertEquals(List.of("Sales.Customer.Name"), attributesOf("Shop.CUSTOMERS.EMAIL", "Sales_M1"));

        // Delete removes the mapping, its entity tables, its column edges and Shop's dependency on
        // Sales.
        mappings.deleteModelMapping("Sales", "M1", ModelMappingSimple.class);
        assertNull(mappings.getModelMapping("Sales", "M1", ModelMappingSimple.class));
        assertNull(bean(EntityManager.class).find(MappingEntityTable.class, "Sales.M1.Customer"));
        assertEquals(List.of(), attributesOf("Shop.CUSTOMERS.EMAIL", "Sales_M1"));
        assertEquals(List.of(), models.findRelatedResources("Shop", ModelType.Physical));
        // An unknown physical model fails as not found instead of returning an empty list.
        assertEquals("SDF_CFG_PM_NOT_FOUND", errorCode(() -> models.findRelatedResources("Unknown", ModelType.Physical)));
    }

    @Test
    void unionLifeCycleListingsPrimaryMappingAndRelatedUnionsAndStores() throws Exception {
        ModelMappingSimple m1 = customerMapping("Sales", "M1", "Shop", null, "Id:ID");
        // The flag is set before creation, so M1 is stored as the primary mapping.
        m1.setPrimaryMapping(true);
        mappings.createModelMapping(m1);
        ModelMappingSimple m2 = customerMapping("Sales", "M2", "Shop", null, "Name:NAME");
        mappings.createModelMapping(m2);
        mappings.createModelMapping(union("U1", m1, m2));

        assertEquals(ModelType.MappingUnion, mappings.getModelMapping("Sales", "U1", ModelMappingUnion.class).getMappingType());
        // Asking for the union as a simple mapping gives null, so the requested class filters the
        // lookup.
        assertNull(mappings.getModelMapping("Sales", "U1", ModelMappingSimple.class));
        // The general listing holds every type, the per-model name listings split simple mappings
        // from unions, and the class-based listing with ModelMapping returns all three.
        assertEquals(List.of("M1", "M2", "U1"), mappings.listModelMappingNames());
        assertEquals(List.of("M1", "M2"), mappings.listModelMappingNamesForLogicalModel("Sales"));
        assertEquals(List.of("U1"), mappings.listModelMappingUnionNamesForLogicalModel("Sales"));
        assertEquals(3, mappings.listModelMappingsForLogicalModel("Sales", ModelMapping.class).size());
        // Gives the unions that contain M2.
        assertEquals(List.of("U1"), mappings.findRelatedModelMappingUnion("Sales", "M2"));

        assertEquals("M1", mappings.getPrimaryMappingForLogicalModel("Sales").getName());
        // Clearing M1's flag leaves no primary mapping, since none is promoted in its place.
        m1.setPrimaryMapping(false);
        mappings.updatePrimaryFlagForModelMapping(m1);
        assertNull(mappings.getPrimaryMappingForLogicalModel("Sales"));
        m2.setPrimaryMapping(true);
        mappings.updatePrimaryFlagForModelMapping(m2);
        assertEquals("M2", mappings.getPrimaryMappingForLogicalModel("Sales").getName());

        storeModelStore("Store", VirtualDataStoreType.Logical);
        // Both the union and a simple member can be exposed by the same store, using upper-cased
        // keys.
        relationships.relate(ModelMappingUnion.class, "SALES.U1", "exposedAs", VirtualDataStorePersistableEntity.class, "STORE");
        relationships.relate(ModelMappingSimple.class, "SALES.M1", "exposedAs", VirtualDataStorePersistableEntity.class, "STORE");
        assertEquals(List.of("Store"), mappings.findRelatedModelStoreNames("Sales", "U1", ModelType.MappingUnion));
        assertEquals(List.of("Store"), mappings.findRelatedModelStoreNames("Sales", "M1", ModelType.MappingSimple));
        // M2 is not exposed, so its list is empty.
        assertEquals(List.of(), mappings.findRelatedModelStoreNames("Sales", "M2", ModelType.MappingSimple));

        // Updating U1 to hold only M1 drops M2's membership edge and keeps M1's.
        mappings.updateModelMapping(union("U1", m1));
        assertEquals(List.of(), mappings.findRelatedModelMappingUnion("Sales", "M2"));
        assertEquals(List.of("U1"), mappings.findRelatedModelMappingUnion("Sales", "M1"));
        // Deleting the union leaves its member mappings in place.
        mappings.deleteModelMapping("Sales", "U1", ModelMappingUnion.class);
        assertEquals(List.of("M1", "M2"), mappings.listModelMappingNames());
    }

    @Test
    void aMappingOverADiscoveredTableGeneratesTheCatalogBaseView() throws Exception {
        ModelMappingBaseViewGenerator generator = bean(ModelMappingBaseViewGenerator.class);
        // Draining the record first means the later fetch sees only the data source used by this
        // test's mapping.
        generator.fetchAndClearUsedDataSources();
        mappings.createModelMapping(customerMapping("Sales", "D1", null, DISCOVERED_CUSTOMERS, "Id:ID"));

        // The generated view is named CATALOG_AUTOGEN_shop after the data source, which shows up
        // as "H2:shop" among the used data sources.
        PhysicalModel generated = bean(PhysicalModelPersistenceManager.class).getPhysicalModel("CATALOG_AUTOGEN_shop");
        assertTrue(generated.isSystemGenerated());
        assertEquals("CUSTOMERS", generated.getModelEntities().get(0).getName());
        // The PUBLIC and TABLE parts of the discovered path become the entity's SCHEMA and TYPE
        // properties.
        assertEquals(Map.of("SCHEMA", "PUBLIC", "TYPE", "TABLE"), generated.getModelEntities().get(0).getEntitySchemaProperties());
        assertEquals("integer", generated.getModelEntities().get(0).getEntityColumns().get(0).getSpectrumType());
        // With true, the listing includes system-generated views, and with false it leaves them
        // out.
        assertEquals(List.of("Shop", "CATALOG_AUTOGEN_shop"), models.listAllBaseViewNames(true));
        assertEquals(List.of("Shop"), models.listAllBaseViewNames(false));
        Map<String, DataSourceInfo> used = generator.fetchAndClearUsedDataSources();
        assertEquals(Set.of("H2:shop"), used.keySet());
        // The fetch clears what it returns, so a second call is empty.
        assertEquals(Map.of(), generator.fetchAndClearUsedDataSources());

        assertEquals("CATALOG_AUTOGEN_shop.CUSTOMERS.ID", models.getColumnIdForDiscoveredColumn(CONNECTION, "CUSTOMERS", "ID"));
        // Only columns used by a mapping enter the generated view, so EMAIL, mapped by nothing,
        // has no column id.
        assertEquals("SDF_CFG_PM_NO_RELATION", errorCode(() -> models.getColumnIdForDiscoveredColumn(CONNECTION, "CUSTOMERS", "EMAIL")));

        mappings.deleteModelMapping("Sales", "D1", ModelMappingSimple.class);
        // Deleting the only mapping over the discovered table also removes its generated view.
        assertNull(bean(PhysicalModelPersistenceManager.class).getPhysicalModel("CATALOG_AUTOGEN_shop"));
        assertEquals("SDF_CFG_PM_NO_RELATION", errorCode(() -> models.getColumnIdForDiscoveredColumn(CONNECTION, "CUSTOMERS", "ID")));

        // A transformed column with no rename around it generates the view from its operands too.
        ModelMappingSimple transformed = customerMapping("Sales", "D2", null, DISCOVERED_CUSTOMERS, "Name:NAME");
        // The original select column becomes the "value" operand of a transformed column named
        // Name and is replaced by it in slot 0, so NAME is reached only through the operand.
        TransformedMetaViewColumn upperName = new TransformedMetaViewColumn();
        upperName.setName("Name");
        upperName.getOperands().put("value", transformed.getEntityTables().get(0).getSelectTransform().getSelect().get(0));
        transformed.getEntityTables().get(0).getSelectTransform().getSelect().set(0, upperName);
        mappings.createModelMapping(transformed);
        assertEquals("CATALOG_AUTOGEN_shop.CUSTOMERS.NAME", models.getColumnIdForDiscoveredColumn(CONNECTION, "CUSTOMERS", "NAME"));
    }

    @Test
    void viewsForTheQueryEngine() throws Exception {
        DataVirtualizationConfigurationProviderImpl provider = bean(DataVirtualizationConfigurationProviderImpl.class);
        // The Shop base view exposes its two tables, CUSTOMERS and ORDERS.
        assertEquals(2, ((BaseView) provider.getView(new PhysicalModelInfo("Shop"))).getTableInfo().size());
        assertEquals("SDF_CFG_PM_NOT_FOUND", errorCode(() -> provider.getView(new PhysicalModelInfo("Unknown"))));

        LogicalModelInfo sales = new LogicalModelInfo("Sales");
        // A logical model with no mapping has no view to give.
        assertEquals("SDF_CFG_API_NO_MAPPING_EXISTS", errorCode(() -> provider.getView(sales)));

        ModelMappingSimple m1 = customerMapping("Sales", "M1", "Shop", null, "Id:ID");
        mappings.createModelMapping(m1);
        ModelMappingUnion u1 = union("U1", m1);
        u1.setPrimaryMapping(true);
        // With no mapping selected, the provider returns a view over the primary mapping, here the
        // union.
        mappings.createModelMapping(u1);
        assertEquals("U1", assertInstanceOf(ModelMappingUnionView.class, provider.getView(sales)).getModelMapping().getName());

        // A selected mapping takes precedence over the primary one.
        sales.setSelectedMapping("M1");
        EntityCacheConfiguration customerCache = new EntityCacheConfiguration();
        customerCache.setEntityName("Customer");
        LogicalModelCacheConfiguration cache = new LogicalModelCacheConfiguration();
        cache.setCacheConfigurationList(List.of(customerCache));
        // The cache settings end up in a map keyed by entity name, as the key set below shows.
        sales.setCacheConfiguration(cache);
        ModelMappingSimpleView view = assertInstanceOf(ModelMappingSimpleView.class, provider.getView(sales));
        assertEquals("M1", view.getModelMapping().getName());
        // The view is named after the logical model, not after the mapping.
        assertEquals("Sales", view.getName());
        assertEquals(List.of("Shop"), view.listSourceModels().stream().map(model -> model.getName()).collect(Collectors.toList()));
        assertEquals(Set.of("Customer"), view.getCacheConfigurationMap().keySet());

        sales.setSelectedMapping("Missing");
        assertEquals("SDF_CFG_API_SELECTED_MAPPING_DOES_NOT_EXIST", errorCode(() -> provider.getView(sales)));
        sales.setSelectedMapping("M1");
        // With the union flag set, M1, which is a simple mapping, is not found, so the flag
        // restricts the lookup to unions.
        sales.setUnion(true);
        assertEquals("SDF_CFG_API_SELECTED_MAPPING_DOES_NOT_EXIST", errorCode(() -> provider.getView(sales)));
    }

    @Test
    void modelStores() throws Exception {
        DataVirtualizationConfigurationProviderImpl provider = bean(DataVirtualizationConfigurationProviderImpl.class);
        // A physical store is listed only under the physical type.
        storeModelStore("Store", VirtualDataStoreType.Physical);

        // Store lookup ignores case and returns the stored spelling.
        VirtualDataStore store = provider.getVirtualDataStore("store");
        assertEquals("Store", store.getName());
        assertEquals(VirtualDataStoreType.Physical, store.getType());
        // An unknown store fails with its own code instead of returning null.
        assertEquals("SDF_CFG_API_003", errorCode(() -> provider.getVirtualDataStore("Unknown")));
        assertEquals(List.of("Store"), provider.getVDSList(VirtualDataStoreType.Physical));
        assertEquals(List.of(), provider.getVDSList(VirtualDataStoreType.Logical));

        // The host relates a model store to the resource connections it serves, and models to the stores exposing them.
        GraphProvider graph = bean(GraphProvider.class);
        // The store vertex is found by its upper-cased key "STORE" and linked to a newly added
        // connection vertex.
        graph.addEdge(graph.findVertex(PersistenceConstants.MODEL_STORE_LABEL, "virtualDataStoreKey", "STORE"), "exposedAs",
                graph.addVertex("platform_ResourceConnection", Map.of("id", "shop-connection")));
        // The store's connections are read back from that edge, and a store without one, "Other",
        // gives an empty list.
        assertEquals(List.of(CONNECTION), provider.getRelatedModelStoreConnections("Store"));
        assertEquals(List.of(), provider.getRelatedModelStoreConnections("Other"));

        // Relating Shop to the store makes the store appear among Shop's dependent resources as a
        // model store.
        relationships.relate(PhysicalModel.class, "SHOP", "exposedAs", VirtualDataStorePersistableEntity.class, "STORE");
        List<DependentResourceInfo> related = models.findRelatedResources("Shop", ModelType.Physical);
        assertEquals("Store", related.get(0).getName());
        assertEquals(ResourceType.ModelStore, related.get(0).getType());
    }
}
