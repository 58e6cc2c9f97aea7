/*
 * Gives module tests a fresh host context per test and builders for the inputs the managers take.
 * boot starts the host and module definitions through ExampleHost.start() before each test, and
 * shutdown closes that context after it, so beans fetched in one test belong to that test's
 * context only. Tests reach the beans through bean and can deny permissions through deny. They
 * assert failures by error code through errorCode. They build base view JSON, a two-entity logical
 * model and mappings from "Attribute:COLUMN" pairs, and they persist model stores directly.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.pb.spectrum.api.host.ExampleHost;
import com.pb.spectrum.api.metadata.MetadataException;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewColumnInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.SimpleMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistableEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.ModelConfigurationManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;
import org.springframework.context.support.GenericXmlApplicationContext;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Boots the module's definitions on the host stand-ins for each test, as the example does, and
 * calls the managers the way the host does: on their beans.
 */
abstract class ModuleTestSupport {

    /**
     * viewJson writes this as the dataSourceName of every base view it builds, with type H2.
     */
    static final String CONNECTION = "shop";
    static final String PHYSICAL = "Metadata Insights.Physical Model";
    static final String LOGICAL = "Metadata Insights.Logical Model";

    GenericXmlApplicationContext context;
    ModelConfigurationManager models;

    @BeforeEach
    void boot() {
        // A new context is started for every test, so fields set here are never shared between
        // tests.
        context = ExampleHost.start();
        // Looked up after the context starts, because it comes from that context.
        models = bean(ModelConfigurationManager.class);
    }

    @AfterEach
    void shutdown() {
        context.close();
    }

    <T> T bean(Class<T> type) {
        // Lookup by type, so Spring throws when the context has no bean of the type or more than
        // one.
        return context.getBean(type);
    }

    /**
     * Denies what the entries name ("entityType:PERMISSION[:id]"); everything else stays granted.
     */
    void deny(String... denials) {
        // List.of rejects a null entry with a NullPointerException, and a call with no arguments
        // passes an empty list.
        bean(ProductSecurityManager.class).setDenials(List.of(denials));
    }

    static String errorCode(Executable call) {
        // The test fails if the call throws nothing or throws an exception that is not a
        // MetadataException; otherwise the exception's code is returned for comparison.
        return assertThrows(MetadataException.class, call).getErrorCode();
    }

    /**
     * A base view configuration over tables of the PUBLIC schema of the "shop" connection.
     */
    static String viewJson(String name, String... tables) {
        // Names are inserted as is, without JSON escaping. For example, viewJson("V", "CUSTOMERS")
        // gives
        // {"baseViewName":"V","dataSourceInfo":{"dataSourceName":"shop","dataSourceType":"H2"},"entities":[{"entityName":"CUSTOMERS","schemaName":"PUBLIC","entityType":"TABLE"}]}.
        // With no tables the result has "entities":[].
        String entities = Arrays.stream(tables)
                .map(table -> "{\"entityName\":\"" + table + "\",\"schemaName\":\"PUBLIC\",\"entityType\":\"TABLE\"}")
                .collect(Collectors.joining(","));
        return "{\"baseViewName\":\"" + name + "\",\"dataSourceInfo\":{\"dataSourceName\":\"" + CONNECTION
                + "\",\"dataSourceType\":\"H2\"},\"entities\":[" + entities + "]}";
    }

    /**
     * A logical model with entities Customer (Id, Name) and Order (Id, Amount), and the link
     * Customer-PLACED->Order.
     */
    static LogicalModel salesModel(String name) {
        LogicalModel model = new LogicalModel();
        model.setName(name);
        model.getEntities().add(entity("Customer", "Id", "Name"));
        model.getEntities().add(entity("Order", "Id", "Amount"));
        // The link names its ends by entity name, so these strings must equal the names given to
        // entity above.
        Link link = new Link();
        link.setName("PLACED");
        link.setSourceEntity("Customer");
        link.setTargetEntity("Order");
        model.getLinks().add(link);
        return model;
    }

    static Entity entity(String name, String... attributeNames) {
        Entity entity = new Entity();
        entity.setName(name);
        for (String attributeName : attributeNames) {
            Attribute attribute = new Attribute();
            attribute.setName(attributeName);
            // Every attribute gets the type "string", whatever its name.
            attribute.setType("string");
            entity.getAttributes().add(attribute);
        }
        return entity;
    }

    /**
     * A simple mapping of the model's Customer entity to the CUSTOMERS table of a base view (or of
     * a discovered table when tableId is given), with the given "Attribute:COLUMN" pairs, and of
     * its PLACED link to ORDERS.
     */
    static ModelMappingSimple customerMapping(String model, String mapping, String baseView, String tableId, String... columns) {
        ModelMappingSimple modelMapping = new ModelMappingSimple();
        modelMapping.setName(mapping);
        modelMapping.setMappedModelName(model);
        MappingEntityTable customer = new MappingEntityTable();
        customer.setName("Customer");
        customer.setSelectTransform(select(baseView, "CUSTOMERS", tableId, columns));
        modelMapping.getEntityTables().add(customer);
        // Only a base view mapping (tableId null) also gets the PLACED join table. A mapping over
        // a discovered table maps Customer alone. For example, customerMapping("Sales", "M", "V",
        // null, "Id:ID") maps Customer as ID AS Id from V.CUSTOMERS, and PLACED as CUSTOMER_ID AS
        // CustomerId from V.ORDERS.
        if (tableId == null) {
            MappingJoinTable placed = new MappingJoinTable();
            placed.setName("PLACED");
            placed.setSourceEntityLabel("Customer");
            placed.setTargetEntityLabel("Order");
            // The join side always reads from the base view, even when the caller's columns came
            // from a discovered table.
            placed.setSelectTransform(select(baseView, "ORDERS", null, "CustomerId:CUSTOMER_ID"));
            modelMapping.getJoinTables().add(placed);
        }
        return modelMapping;
    }

    static TransformationMetadata select(String baseView, String table, String tableId, String... columns) {
        TransformationMetadata transform = new TransformationMetadata();
        BaseViewTableInfo from = new BaseViewTableInfo(baseView, table);
        // The same tableId (null for a base view table) goes on the FROM entry and on every
        // selected column, so they refer to one table.
        from.setTableId(tableId);
        transform.getFrom().add(from);
        for (String column : columns) {
            BaseViewColumnInfo source = new BaseViewColumnInfo();
            source.setBaseViewName(baseView);
            source.setTableName(table);
            source.setTableId(tableId);
            // In "Name:NAME", the part after the colon is the source column and the part before it
            // is the selected name. An entry without a colon throws
            // ArrayIndexOutOfBoundsException, and parts after a second colon are dropped.
            source.setColumnName(column.split(":")[1]);
            SimpleMetaViewColumn selected = new SimpleMetaViewColumn();
            selected.setName(column.split(":")[0]);
            selected.setSourceColumnInfo(source);
            transform.getSelect().add(selected);
        }
        return transform;
    }

    /**
     * Stores a model store as the host does; model stores are not created by the module.
     */
    void storeModelStore(String name, VirtualDataStoreType type) {
        VirtualDataStorePersistableEntity modelStore = new VirtualDataStorePersistableEntity();
        modelStore.setVirtualDataStoreName(name);
        // The key is the upper-cased name, for example "models" becomes "MODELS".
        modelStore.setVirtualDataStoreKey(name.toUpperCase());
        modelStore.setVirtualDataStoreType(type);
        // Persisted directly through the EntityManager bean, without going through any
        // configuration manager.
        bean(EntityManager.class).persist(modelStore);
    }
}
