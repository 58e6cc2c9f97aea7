/*
 * Checks the logical model operations of the shared `models` facade against the persistence,
 * relationship and security beans that ModuleTestSupport supplies. Each test builds its models
 * with the `salesModel` and `customerMapping` helpers, drives one stage of their life (create,
 * read, list, update, copy, preview, permission checks, delete), and then inspects the stored
 * records, relationship edges and controlled entities directly. Expected failures are checked by
 * comparing the code returned by `errorCode` for the call that should fail. Base views share the
 * model name space, so one test creates both kinds to show the name clash from each side.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceType;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistableEntity;
import com.pb.spectrum.metadata.integration.api.model.ModelType;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job 11 and the logical parts of jobs 9 and 10: logical models.
 */
class LogicalModelJobsTest extends ModuleTestSupport {

    @Test
    void logicalModelLifeCycle() throws Exception {
        // Creating the model also stores its entities, attributes and links as separate records,
        // keyed by dotted names that the finds below look up.
        models.createLogicalModel(salesModel("Sales"));
        // The null base view and the discovered table id make this mapping generate a catalog
        // view, whose column id is checked again after the update.
        bean(ModelMappingPersistenceManager.class).createModelMapping(
                customerMapping("Sales", "D1", null, CONNECTION + "_/PUBLIC/TABLE/CUSTOMERS", "Id:ID"));
        EntityManager entityManager = bean(EntityManager.class);
        // Entity keys are "model.entity", attribute keys add ".attribute", and link keys take the
        // form "model.(From)-NAME->(To)".
        assertNotNull(entityManager.find(Entity.class, "Sales.Order"));
        assertNotNull(entityManager.find(Attribute.class, "Sales.Order.Amount"));
        assertNotNull(entityManager.find(Link.class, "Sales.(Customer)-PLACED->(Order)"));
        // Creation also registers a security controlled entity under the model's name.
        assertTrue(bean(ProductSecurityManager.class).hasControlledEntity(LOGICAL, "Sales"));
        // Names clash regardless of case: "SALES" is rejected because "Sales" exists.
        assertEquals("SDF_CFG_LM_ALREADY_EXISTS", errorCode(() -> models.createLogicalModel(salesModel("SALES"))));

        // The lookup by "sales" returns the stored spelling, "Sales".
        assertEquals("Sales", models.getLogicalModel("sales").getName());
        assertEquals(List.of("Sales"), models.listLogicalModelNames());
        // The model from salesModel holds Customer and Order, hence a count of 2.
        assertEquals(2, models.listLogicalModels().get(0).getEntityCount());
        assertEquals(List.of("Customer", "Order"), models.listLogicalModelEntities("Sales"));

        LogicalModel updated = new LogicalModel();
        updated.setName("Sales");
        updated.getEntities().add(entity("Customer", "Id", "Email"));
        // The update replaces the whole entity set: Order goes, Customer loses Name and gains
        // Email, and the PLACED link to Order is removed with it.
        models.updateLogicalModel("Sales", updated);
        assertEquals(List.of("Customer"), models.listLogicalModelEntities("Sales"));
        assertNull(entityManager.find(Entity.class, "Sales.Order"));
        assertNull(entityManager.find(Attribute.class, "Sales.Customer.Name"));
        assertNotNull(entityManager.find(Attribute.class, "Sales.Customer.Email"));
        assertNull(entityManager.find(Link.class, "Sales.(Customer)-PLACED->(Order)"));
        // The mapping keeps its relationships to what the update keeps.
        assertEquals("Customer", bean(RelationshipManager.class).findRelated(MappingEntityTable.class, "Sales.D1.Customer",
                "mappedto", Entity.class).getOne().getName());
        // The discovered column still resolves, so the catalog view generated for mapping D1
        // survives the update.
        assertEquals("CATALOG_AUTOGEN_shop.CUSTOMERS.ID", models.getColumnIdForDiscoveredColumn(CONNECTION, "CUSTOMERS", "ID"));
        // The body is named "Sales" but is sent under "Other", and this is reported as a
        // configuration error rather than as not found.
        assertEquals("SDF_CFG_LM_CFG_ERR", errorCode(() -> models.updateLogicalModel("Other", updated)));

        // Delete accepts any case and takes the attribute records and the controlled entity with
        // it.
        models.deleteLogicalModel("sales");
        assertFalse(models.checkIfModelExists("Sales", ModelType.Logical));
        assertNull(entityManager.find(Attribute.class, "Sales.Customer.Id"));
        assertFalse(bean(ProductSecurityManager.class).hasControlledEntity(LOGICAL, "Sales"));
        assertEquals("SDF_CFG_LM_NOT_FOUND", errorCode(() -> models.getLogicalModel("Sales")));
        // A second delete reports not found instead of passing silently.
        assertEquals("SDF_CFG_LM_NOT_FOUND", errorCode(() -> models.deleteLogicalModel("Sales")));
    }

    @Test
    void baseViewsAndLogicalModelsShareOneNameSpace() throws Exception {
        // The two creates draw on one name space, so the error code depends on which kind is being
        // created.
        models.createBaseView("H2", viewJson("Shop", "CUSTOMERS"));
        models.createLogicalModel(salesModel("Sales"));

        // A logical model named after an existing base view fails with SDF_CFG_MODEL_002, and a
        // base view named after a logical model fails with SDF_CFG_MODEL_001.
        assertEquals("SDF_CFG_MODEL_002", errorCode(() -> models.createLogicalModel(salesModel("Shop"))));
        assertEquals("SDF_CFG_MODEL_001", errorCode(() -> models.createBaseView("H2", viewJson("Sales", "NOTES"))));
        // The existence check is limited to the given type, so a name held by the other kind
        // reports false.
        assertTrue(models.checkIfModelExists("Shop", ModelType.Physical));
        assertFalse(models.checkIfModelExists("Shop", ModelType.Logical));
        assertTrue(models.checkIfModelExists("Sales", ModelType.Logical));
        assertFalse(models.checkIfModelExists("Sales", ModelType.Physical));
    }

    @Test
    void copyALogicalModelWithAndWithoutItsMappings() throws Exception {
        // The Shop base view lets M1 relate to a physical model, which the dependent resource
        // check at the end relies on.
        models.createBaseView("H2", viewJson("Shop", "CUSTOMERS", "ORDERS"));
        models.createLogicalModel(salesModel("Sales"));
        ModelMappingPersistenceManager mappings = bean(ModelMappingPersistenceManager.class);
        ModelMappingSimple m1 = customerMapping("Sales", "M1", "Shop", null, "Id:ID");
        m1.setPrimaryMapping(true);
        mappings.createModelMapping(m1);
        // U1 contains M1, so copying the mappings must also redirect the union's membership.
        ModelMappingUnion u1 = new ModelMappingUnion();
        u1.setName("U1");
        u1.setMappedModelName("Sales");
        u1.getModelMappings().add(m1);
        mappings.createModelMapping(u1);

        // With false, only the entity structure is copied and no mappings.
        models.copyLogicalModel("Sales", "Bare", false);
        assertEquals(List.of("Customer", "Order"), models.listLogicalModelEntities("Bare"));
        assertEquals(List.of(), models.listMappingsForLogicalModel("Bare"));

        // With true, the mappings come along too, and the source name is matched without regard to
        // case.
        models.copyLogicalModel("sales", "Copy", true);
        assertEquals(List.of("M1", "U1"), models.listMappingsForLogicalModel("Copy"));
        ModelMappingSimple copied = mappings.getModelMapping("Copy", "M1", ModelMappingSimple.class);
        assertTrue(copied.isPrimaryMapping());
        // Copied keys are rebased on the new model name: "Sales.M1.Customer" becomes
        // "Copy.M1.Customer", and the primary flag is kept.
        assertEquals("Copy.M1.Customer", copied.getEntityTables().get(0).getModelEntityKey());
        // The copied union's member is the copied mapping "Copy.M1", not the original.
        assertEquals(List.of("Copy.M1"), mappings.getModelMapping("Copy", "U1", ModelMappingUnion.class).getModelMappings()
                .stream().map(ModelMapping::getFullyQualifiedName).collect(Collectors.toList()));
        // The original keeps its keys, and both models are now mapped from the base view.
        assertEquals("Sales.M1.Customer", mappings.getModelMapping("Sales", "M1", ModelMappingSimple.class)
                .getEntityTables().get(0).getModelEntityKey());
        // Both models now depend on Shop, listed as the original first and then the copy.
        assertEquals(List.of("Sales", "Copy"), models.findRelatedResources("Shop", ModelType.Physical).stream()
                .map(DependentResourceInfo::getName).collect(Collectors.toList()));
        // A copy onto an existing name fails whatever the mapping flag is.
        assertEquals("SDF_CFG_LM_ALREADY_EXISTS", errorCode(() -> models.copyLogicalModel("Sales", "Copy", false)));
    }

    @Test
    void previewALogicalModelWithASelectedMapping() throws Exception {
        models.createLogicalModel(salesModel("Sales"));
        bean(ModelMappingPersistenceManager.class).createModelMapping(customerMapping("Sales", "M1", "Shop", null, "Id:ID"));

        // The preview carries the requested mapping name, matched regardless of case.
        assertEquals("M1", models.getLogicalModelForPreview("SALES", "M1").getSelectedMapping());
        // A plain get leaves the selection null, so a preview does not store its selection.
        assertNull(models.getLogicalModel("Sales").getSelectedMapping());
        // Asking for a mapping the model does not have fails instead of returning no selection.
        assertEquals("SDF_CFG_LM_MAPPING_NOT_FOUND", errorCode(() -> models.getLogicalModelForPreview("Sales", "M2")));
    }

    @Test
    void logicalModelPermissions() throws Exception {
        models.createLogicalModel(salesModel("Sales"));
        models.createLogicalModel(salesModel("Secret"));
        // Before anything is denied, the write check returns without throwing.
        models.checkLogicalModelPermissions("Sales", ProductSecurityPermission.WRITE);
        // Judging by the assertions below, an entry without a model name ("WRITE") applies to
        // every logical model, while "READ:Secret" and "CREATE:Other" apply only to the model they
        // name.
        deny(LOGICAL + ":WRITE", LOGICAL + ":READ:Secret", LOGICAL + ":CREATE:Other");

        assertEquals("SDF_CFG_LM_ACCESS_DENIED_WRITE", errorCode(() -> models.checkLogicalModelPermissions("Sales", ProductSecurityPermission.WRITE)));
        // Update runs the same write check and fails before changing anything.
        assertEquals("SDF_CFG_LM_ACCESS_DENIED_WRITE", errorCode(() -> models.updateLogicalModel("Sales", salesModel("Sales"))));
        assertEquals("SDF_CFG_LM_ACCESS_DENIED_READ", errorCode(() -> models.getLogicalModel("Secret")));
        assertEquals("SDF_CFG_LM_ACCESS_DENIED_CREATE", errorCode(() -> models.createLogicalModel(salesModel("Other"))));
        // Listing leaves out models the caller cannot read, so Secret is hidden.
        assertEquals(List.of("Sales"), models.listLogicalModelNames());

        ProductSecurityManager security = bean(ProductSecurityManager.class);
        // The controlled entity is removed directly and then rebuilt from the stored model, so the
        // create call restores it alone.
        security.deleteControlledEntity(LOGICAL, "Sales");
        models.createLogicalModelControlledEntity(models.getLogicalModel("Sales"));
        assertTrue(security.hasControlledEntity(LOGICAL, "Sales"));
    }

    @Test
    void aLogicalModelListsTheModelStoresExposingIt() throws Exception {
        models.createLogicalModel(salesModel("Sales"));
        // A logical store is not tied to the model until the edge below is added, so the first
        // lookup is empty.
        storeModelStore("Store", VirtualDataStoreType.Logical);
        assertEquals(List.of(), models.findRelatedResources("Sales", ModelType.Logical));
        // The relationship keys are the upper-cased names "SALES" and "STORE".
        bean(RelationshipManager.class).relate(LogicalModel.class, "SALES", "exposedAs", VirtualDataStorePersistableEntity.class, "STORE");

        List<DependentResourceInfo> related = models.findRelatedResources("Sales", ModelType.Logical);
        assertEquals("Store", related.get(0).getName());
        assertEquals(ResourceType.ModelStore, related.get(0).getType());
        // An unknown model fails as not found instead of returning an empty list.
        assertEquals("SDF_CFG_LM_NOT_FOUND", errorCode(() -> models.findRelatedResources("Unknown", ModelType.Logical)));
    }
}
