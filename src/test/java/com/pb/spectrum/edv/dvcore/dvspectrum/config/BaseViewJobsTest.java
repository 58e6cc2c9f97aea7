/*
 * Runs the base view jobs end to end against the data source named by CONNECTION: browsing schemas
 * and columns, creating, reading, modifying, deleting and listing base views, previewing one from
 * JSON, permission checks, the configuration provider and physical model search. Most tests first
 * call createShopView and then assert on stored entities, graph links, controlled entities and
 * error codes. Denials set through deny() affect the calls made after them in the same test, so
 * the order of calls within each test matters.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.api.metadata.model.entity.EntityItem;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;
import com.pb.spectrum.edv.dvcore.dvcommon.datasource.DataSourceException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntityColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.api.DataVirtualizationConfigurationProviderImpl;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.datasource.DataSourceConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.PhysicalModelPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.BaseViewInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.EntityColumnInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.EntityColumnInfo.ColumnType;
import com.pb.spectrum.metadata.integration.api.model.ModelType;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 2 to 9, 16 and 17: data source browsing and base views, on the example's H2 tables.
 */
class BaseViewJobsTest extends ModuleTestSupport {

    /**
     * The data source of every stored view here; readABaseView compares its unique ID with the
     * source the stored view reports.
     */
    private static final DataSourceInfo SHOP = new DataSourceInfo(CONNECTION, "H2");

    /**
     * Stores the view Shop over CUSTOMERS and ORDERS; later lookups by SHOP or shop find it, while
     * entity and column keys keep the given case, as in Shop.ORDERS.
     */
    private void createShopView() throws Exception {
        models.createBaseView("H2", viewJson("Shop", "CUSTOMERS", "ORDERS"));
    }

    @Test
    void browseADataSource() throws Exception {
        DataSourceConfigurationManager dataSources = bean(DataSourceConfigurationManager.class);
        // Uses containsAll rather than equals, so other tables in the schema do not fail the
        // check.
        assertTrue(dataSources.getSchema(SHOP).containsAll(List.of(new EntityInfo("CUSTOMERS", "PUBLIC", "TABLE"),
                new EntityInfo("ORDERS", "PUBLIC", "TABLE"), new EntityInfo("NOTES", "PUBLIC", "TABLE"))));

        // Indexes the columns by name so each can be checked whatever order the data source
        // returns them in.
        Map<String, EntityColumnInfo> columns = dataSources.getColumnsForEntity(SHOP, new EntityInfo("ORDERS", "PUBLIC", "TABLE"))
                .stream().collect(Collectors.toMap(EntityColumnInfo::getName, column -> column));
        assertEquals(ColumnType.PRIMARY_KEY, columns.get("ORDER_ID").getColumnType());
        assertEquals(ColumnType.NONE, columns.get("AMOUNT").getColumnType());
        // The same Spectrum types are expected for the stored view in readABaseView, so browsing
        // and stored views must agree.
        assertEquals("integer", columns.get("ORDER_ID").getSpectrumType());
        assertEquals("bigdecimal", columns.get("AMOUNT").getSpectrumType());
        assertEquals("date", columns.get("ORDERED_ON").getSpectrumType());
        // A table without a primary key has no key information at all.
        assertNull(dataSources.getColumnsForEntity(SHOP, new EntityInfo("NOTES", "PUBLIC", "TABLE")).get(0).getColumnType());
    }

    @Test
    void anUnknownConnectionIsReportedAndSerializedAsItsCodeAndMessage() throws Exception {
        DataSourceConfigurationManager dataSources = bean(DataSourceConfigurationManager.class);
        DataSourceInfo unknown = new DataSourceInfo("warehouse", "H2");
        // Both getSchema and getColumnsForEntity fail with SDF_CFG_DS_012 for the connection name
        // warehouse.
        DataSourceException e = assertThrows(DataSourceException.class, () -> dataSources.getSchema(unknown));
        assertEquals("SDF_CFG_DS_012", e.getErrorCode());
        assertEquals("SDF_CFG_DS_012", errorCode(() -> dataSources.getColumnsForEntity(unknown, new EntityInfo("ORDERS", "PUBLIC", "TABLE"))));

        // Serializing with the ObjectMapper bean must give exactly errorCode and message; any
        // further property exposed by the exception makes the maps unequal.
        Map<?, ?> json = bean(ObjectMapper.class).convertValue(e, Map.class);
        assertEquals(Map.of("errorCode", "SDF_CFG_DS_012", "message", e.getMessage()), json);
    }

    @Test
    void createABaseView() throws Exception {
        createShopView();

        // Read as SHOP though created as Shop, so the physical model lookup ignores case.
        PhysicalModel model = bean(PhysicalModelPersistenceManager.class).getPhysicalModel("SHOP");
        assertEquals(List.of("Shop.CUSTOMERS", "Shop.ORDERS"),
                model.getModelEntities().stream().map(PhysicalModelEntity::getEntityKey).sorted().collect(Collectors.toList()));
        EntityManager entityManager = bean(EntityManager.class);
        // Entities are keyed view.TABLE and columns view.TABLE.COLUMN, as in
        // Shop.ORDERS.CUSTOMER_ID.
        assertNotNull(entityManager.find(PhysicalModelEntity.class, "Shop.ORDERS"));
        assertNotNull(entityManager.find(PhysicalModelEntityColumn.class, "Shop.ORDERS.CUSTOMER_ID"));
        // Creating the view also adds a controlled entity under PHYSICAL, which deleteABaseView
        // expects to be removed again.
        assertTrue(bean(ProductSecurityManager.class).hasControlledEntity(PHYSICAL, "Shop"));

        // Each table is linked as a table item of its connection that the model reads from.
        GraphProvider graph = bean(GraphProvider.class);
        // The table item name has the form connection_/SCHEMA/TYPE/TABLE, here
        // shop_/PUBLIC/TABLE/ORDERS.
        Vertex tableItem = graph.findVertex("data_integration_module_TableItem", "name", "shop_/PUBLIC/TABLE/ORDERS");
        // The readsFrom edge runs outward from the table item, and exactly one model, the one just
        // stored, reads this table.
        assertEquals(List.of(model), graph.related(tableItem, "readsFrom", Direction.OUTGOING).stream()
                .map(Vertex::getObject).collect(Collectors.toList()));
        Vertex connection = graph.findVertex("platform_ResourceConnection", "name", CONNECTION);
        // The tableBelongsTo edge runs outward from the connection vertex and must reach the table
        // item found above.
        assertTrue(graph.related(connection, "tableBelongsTo", Direction.OUTGOING).contains(tableItem));
    }

    @Test
    void creatingABaseViewIsRefusedForNameClashesBadConfigurationsAndDenial() throws Exception {
        createShopView();
        // SHOP clashes with the stored Shop, since names are compared without case.
        assertEquals("SDF_CFG_PM_ALREADY_EXISTS", errorCode(() -> models.createBaseView("H2", viewJson("SHOP", "NOTES"))));
        // A blank name gives SDF_CFG_PM_BAD_CFG, truncated JSON gives SDF_CFG_BV_013 and a table
        // the source lacks gives SDF_CFG_BV_015.
        assertEquals("SDF_CFG_PM_BAD_CFG", errorCode(() -> models.createBaseView("H2", viewJson(" ", "NOTES"))));
        assertEquals("SDF_CFG_BV_013", errorCode(() -> models.createBaseView("H2", "{\"baseViewName\":")));
        assertEquals("SDF_CFG_BV_015", errorCode(() -> models.createBaseView("H2", viewJson("Missing", "NO_SUCH_TABLE"))));
        // Denying create for the whole PHYSICAL type stops the create before anything is stored,
        // as the existence check after it shows.
        deny(PHYSICAL + ":CREATE");
        assertEquals("SDF_CFG_PM_ACCESS_DENIED_CREATE", errorCode(() -> models.createBaseView("H2", viewJson("Notes", "NOTES"))));
        assertFalse(models.checkIfModelExists("Notes", ModelType.Physical));
    }

    @Test
    void readABaseView() throws Exception {
        createShopView();

        BaseView view = models.getBaseView("Shop");
        // The stored view keeps the source it was created from, compared by unique ID.
        assertEquals(SHOP.getUniqueID(), view.getSourceInfo().getUniqueID());
        assertEquals(List.of("CUSTOMERS", "ORDERS"), models.listAllTableInfo("Shop").stream()
                .map(BaseViewTableInfo::getTableName).sorted().collect(Collectors.toList()));
        assertEquals("Shop", models.listAllTableInfo("Shop").get(0).getBaseViewName());
        // Elements come back as List<?> and are cast to EntityColumnInfo; columns keep table
        // order, ID, NAME, EMAIL, with ID marked as the key.
        List<?> columns = models.listAllColumns("Shop", "CUSTOMERS");
        assertEquals(List.of("ID", "NAME", "EMAIL"), columns.stream().map(column -> ((EntityColumnInfo) column).getName())
                .collect(Collectors.toList()));
        assertEquals(ColumnType.PRIMARY_KEY, ((EntityColumnInfo) columns.get(0)).getColumnType());
        // NOTES is not a table of Shop, so the result is null rather than an empty list.
        assertNull(models.listAllColumns("Shop", "NOTES"));
        // Each column carries the Spectrum type of its runtime type, as browsing gives it.
        assertEquals(Map.of("ORDER_ID", "integer", "CUSTOMER_ID", "integer", "AMOUNT", "bigdecimal", "ORDERED_ON", "date"),
                models.listAllColumns("Shop", "ORDERS").stream().map(column -> (EntityColumnInfo) column)
                        .collect(Collectors.toMap(EntityColumnInfo::getName, EntityColumnInfo::getSpectrumType)));

        assertEquals("SDF_CFG_PM_NOT_FOUND", errorCode(() -> models.getBaseView("Unknown")));
        // Denying read on Shop also blocks SHOP, so permission checks match view names without
        // case.
        deny(PHYSICAL + ":READ:Shop");
        assertEquals("SDF_CFG_PM_ACCESS_DENIED_READ", errorCode(() -> models.getBaseView("SHOP")));
        assertEquals("SDF_CFG_PM_ACCESS_DENIED_READ", errorCode(() -> models.listAllColumns("Shop", "CUSTOMERS")));
    }

    @Test
    void modifyABaseView() throws Exception {
        createShopView();
        // Modifying replaces the table set: ORDERS goes and NOTES comes in, and the entity and
        // column records of ORDERS are removed as well.
        models.modifyBaseView("Shop", viewJson("Shop", "CUSTOMERS", "NOTES"));

        assertEquals(List.of("CUSTOMERS", "NOTES"), models.listAllTableInfo("Shop").stream()
                .map(BaseViewTableInfo::getTableName).sorted().collect(Collectors.toList()));
        assertNull(bean(EntityManager.class).find(PhysicalModelEntity.class, "Shop.ORDERS"));
        assertNull(bean(EntityManager.class).find(PhysicalModelEntityColumn.class, "Shop.ORDERS.AMOUNT"));

        // A view name in the JSON that differs from the modified view gives SDF_CFG_PM_CFG_ERR,
        // while a view that is not stored gives SDF_CFG_PM_NOT_FOUND.
        assertEquals("SDF_CFG_PM_CFG_ERR", errorCode(() -> models.modifyBaseView("Shop", viewJson("Other", "NOTES"))));
        assertEquals("SDF_CFG_PM_NOT_FOUND", errorCode(() -> models.modifyBaseView("Other", viewJson("Other", "NOTES"))));
        deny(PHYSICAL + ":WRITE:Shop");
        assertEquals("SDF_CFG_PM_ACCESS_DENIED_WRITE", errorCode(() -> models.modifyBaseView("Shop", viewJson("Shop", "NOTES"))));
    }

    @Test
    void aSystemGeneratedBaseViewCannotBeModified() throws Exception {
        createShopView();
        PhysicalModel model = bean(PhysicalModelPersistenceManager.class).getPhysicalModel("Shop");
        // Setting the flag on the model read from PhysicalModelPersistenceManager is enough for
        // modifyBaseView to refuse with SDF_CFG_PM_SYS_GENERATED.
        model.setModelAsSystemGenerated();
        assertEquals("SDF_CFG_PM_SYS_GENERATED", errorCode(() -> models.modifyBaseView("Shop", viewJson("Shop", "NOTES"))));
    }

    @Test
    void deleteABaseView() throws Exception {
        createShopView();
        // Delete is first denied for Shop; the later call to deny() with no arguments lifts that
        // denial, so deleting by SHOP then succeeds.
        deny(PHYSICAL + ":DELETE:Shop");
        assertEquals("SDF_CFG_PM_ACCESS_DENIED_DELETE", errorCode(() -> models.deleteBaseView("Shop")));
        deny();
        models.deleteBaseView("SHOP");

        EntityManager entityManager = bean(EntityManager.class);
        // Deleting removes the model, its entities, its columns and its controlled entity; a
        // second delete reports SDF_CFG_PM_NOT_FOUND.
        assertNull(entityManager.find(PhysicalModel.class, "SHOP"));
        assertNull(entityManager.find(PhysicalModelEntity.class, "Shop.CUSTOMERS"));
        assertNull(entityManager.find(PhysicalModelEntityColumn.class, "Shop.CUSTOMERS.ID"));
        assertFalse(bean(ProductSecurityManager.class).hasControlledEntity(PHYSICAL, "Shop"));
        assertEquals("SDF_CFG_PM_NOT_FOUND", errorCode(() -> models.deleteBaseView("Shop")));
    }

    @Test
    void listBaseViewsLeavingOutSystemViewsAndWhatReadDenies() throws Exception {
        createShopView();
        models.createBaseView("H2", viewJson("Notes", "NOTES"));
        models.createBaseView("H2", viewJson("Hidden", "NOTES"));
        PhysicalModel generated = bean(PhysicalModelPersistenceManager.class).getPhysicalModel("Hidden");
        generated.setModelAsSystemGenerated();
        // Three views exist: Shop is listed, Notes is hidden by the read denial and Hidden by its
        // system-generated flag.
        deny(PHYSICAL + ":READ:Notes");

        assertEquals(List.of("Shop"), models.listAllBaseViews().stream().map(BaseViewInfo::getName).collect(Collectors.toList()));
        assertEquals(CONNECTION, models.listAllBaseViews().get(0).getDataSourceName());
        // The flag adds system-generated views, so true brings in Hidden but still leaves out
        // Notes, which read denies.
        assertEquals(List.of("Shop"), models.listAllBaseViewNames(false));
        assertEquals(List.of("Shop", "Hidden"), models.listAllBaseViewNames(true));
        // Filters by data source type; every view here uses H2, so Oracle gives an empty list.
        assertEquals(List.of("Shop"), models.listBaseViewNames("H2"));
        assertEquals(List.of(), models.listBaseViewNames("Oracle"));
    }

    @Test
    void previewABaseViewFromJson() throws Exception {
        String metaData = "{\"tableMetadata\":{\"PUBLIC.NOTES\":{\"entityItemMetadata\":{\"name\":\"NOTES\","
                + "\"nameInSource\":\"\\\"PUBLIC\\\".\\\"NOTES\\\"\",\"entityColumns\":[{\"name\":\"TEXT\",\"runtimeType\":\"string\"}]},"
                + "\"entityProperties\":{\"SCHEMA\":\"PUBLIC\",\"TYPE\":\"TABLE\"}}},\"joinInfoList\":[]}";
        // Builds a view from the given metadata and source JSON without storing it: the source
        // name shop is reported as CONNECTION, and no physical model Preview exists afterwards.
        BaseView preview = models.getBaseView("H2", "Preview", metaData, "{\"dataSourceName\":\"shop\",\"dataSourceType\":\"H2\"}");

        assertEquals("Preview", preview.getName());
        assertEquals("TEXT", preview.getColumns("NOTES").get(0).getName());
        assertEquals(CONNECTION, preview.getSourceInfo().getDataSourceName());
        assertFalse(models.checkIfModelExists("Preview", ModelType.Physical));
        // Malformed metadata gives the same SDF_CFG_BV_013 as malformed view JSON does in create.
        assertEquals("SDF_CFG_BV_013", errorCode(() -> models.getBaseView("H2", "Preview", "{", "{}")));
    }

    @Test
    void baseViewPermissionsAndControlledEntities() throws Exception {
        createShopView();
        // With no denial in force the check returns normally; denying WRITE for the PHYSICAL type
        // makes it fail with SDF_CFG_BV_019 rather than a PM access-denied code.
        models.checkBaseViewPermissions("Shop", ProductSecurityPermission.WRITE);
        deny(PHYSICAL + ":WRITE");
        assertEquals("SDF_CFG_BV_019", errorCode(() -> models.checkBaseViewPermissions("Shop", ProductSecurityPermission.WRITE)));

        ProductSecurityManager security = bean(ProductSecurityManager.class);
        // The controlled entity is removed by hand so the test can see
        // createBaseViewControlledEntity restore it; for a view that is not stored it reports
        // SDF_CFG_PM_NOT_FOUND.
        security.deleteControlledEntity(PHYSICAL, "Shop");
        models.createBaseViewControlledEntity(models.getBaseView("Shop"));
        assertTrue(security.hasControlledEntity(PHYSICAL, "Shop"));
        BaseView unknown = new BaseView("Unknown", null, SHOP);
        assertEquals("SDF_CFG_PM_NOT_FOUND", errorCode(() -> models.createBaseViewControlledEntity(unknown)));
    }

    @Test
    void providerBuildsBaseViewsAndReadsPhysicalModels() throws Exception {
        DataVirtualizationConfigurationProviderImpl provider = bean(DataVirtualizationConfigurationProviderImpl.class);
        BaseViewConfiguration configuration = new BaseViewConfiguration();
        configuration.setBaseViewName("Shop");
        configuration.setDataSourceInfo(SHOP);
        EntityInfo orders = new EntityInfo("ORDERS", "PUBLIC", "TABLE");
        configuration.setEntities(List.of(orders));

        // With no entity items given, the provider reads the columns of ORDERS from the data
        // source, in table order, along with the schema and type as entity properties.
        BaseView view = provider.getBaseView(configuration);
        assertEquals(List.of("ORDER_ID", "CUSTOMER_ID", "AMOUNT", "ORDERED_ON"), view.getColumns("ORDERS").stream()
                .map(column -> column.getName()).collect(Collectors.toList()));
        assertEquals(Map.of("SCHEMA", "PUBLIC", "TYPE", "TABLE"),
                view.getMetaData().getTableMetadata().values().iterator().next().getEntityProperties());

        // Passing the ORDERS item already read gives the same columns; an empty map leaves ORDERS
        // unresolved and gives SDF_CFG_BV_015, as an absent table does in create.
        Map<EntityInfo, EntityItem> given = Map.of(orders, (EntityItem) view.getTable("ORDERS"));
        assertEquals(view.getColumns("ORDERS"), provider.getBaseView(configuration, given).getColumns("ORDERS"));
        DataFederationConfigException e = assertThrows(DataFederationConfigException.class,
                () -> provider.getBaseView(configuration, Map.of()));
        assertEquals("SDF_CFG_BV_015", e.getErrorCode());

        createShopView();
        // getPhysicalModel finds Shop when asked for shop, so this lookup ignores case too.
        assertEquals("Shop", provider.getPhysicalModel("shop").getName());
        assertEquals("SDF_CFG_PM_NOT_FOUND", errorCode(() -> provider.getPhysicalModel("Unknown")));
    }

    @Test
    void searchPhysicalModelsEntitiesAndColumns() throws Exception {
        createShopView();
        PhysicalModelPersistenceManager persistence = bean(PhysicalModelPersistenceManager.class);

        // Searches match parts of names without case: HO finds Shop, ord finds ORDERS and mai
        // finds EMAIL; a term that matches nothing gives an empty list.
        assertEquals(List.of("Shop"), persistence.searchForModels("HO").stream().map(PhysicalModel::getName).collect(Collectors.toList()));
        assertEquals(List.of("Shop.ORDERS"), persistence.searchForEntities("ord").stream()
                .map(PhysicalModelEntity::getEntityKey).collect(Collectors.toList()));
        assertEquals(List.of("Shop.CUSTOMERS.EMAIL"), persistence.searchForColumns("mai").stream()
                .map(PhysicalModelEntityColumn::getIdColumn).collect(Collectors.toList()));
        assertEquals(List.of(), persistence.searchForModels("warehouse"));
    }
}
