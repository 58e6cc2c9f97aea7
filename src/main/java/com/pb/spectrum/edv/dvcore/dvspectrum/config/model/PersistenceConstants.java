/*
 * Shared string constants for storing models as labelled graph nodes joined by typed
 * relationships, plus format patterns for composing link keys, column keys and relationship ids
 * with String.format.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model;

public interface PersistenceConstants {

    //Relationship types: modeled as, mapped in, mapped to,exposed as
    String CONNECTION_TO_PHYSICAL_MODEL_RELATIONSHIP_TYPE = "modeledAs";

    String PHYSICAL_MODEL_TO_MODEL_MAPPING_RELATIONSHIP_TYPE = "mappedIn";

    String MODEL_MAPPING_TO_LOGICAL_MODEL_RELATIONSHIP_TYPE = "mappedto";

    String MODEL_TO_MODEL_STORE_RELATIONSHIP_TYPE = "exposedAs";

    //Types for Nodes : Physical Model,Logical Model,Data Mapping, Model Store
    String PHYSICAL_MODEL_LABEL = "metadatainsights_PhysicalModel";

    String LOGICAL_MODEL_LABEL = "metadatainsights_LogicalModel";

    String MODEL_MAPPING_LABEL = "metadatainsights_ModelMapping";

    String MODEL_STORE_LABEL = "metadatainsights_VirtualDataStore";

    /**
     * Holds the same value, "exposedAs", as MODEL_TO_MODEL_STORE_RELATIONSHIP_TYPE, so a stored
     * relationship type alone does not show which of the two constants produced it.
     */
    String MODEL_STORE_RESOURCE_CONNECTION_RELATIONSHIP_TYPE = "exposedAs";

    String PHYSICAL_MODEL_ENTITY_LABEL = "metadatainsights_PhysicalModelEntity";

    String MODEL_MAPPING_ENTITY_LABEL = "metadatainsights_MappingEntityTable";

    String MODEL_MAPPING_JOIN_LABEL = "metadatainsights_MappingJoinTable";

    String LOGICAL_MODEL_ENTITY_LABEL = "metadatainsights_Entity";

    String LOGICAL_MODEL_LINK_LABEL = "metadatainsights_Link";

    String PHYSICAL_MODEL_COLUMN_LABEL = "metadatainsights_PhysicalModelEntityColumn";

    String LOGICAL_MODEL_COLUMN_LABEL = "metadatainsights_Attribute";

    //Constants for lookup
    //NOTE: These Values MUST match the transition names!
    String MODEL_ENTITIES_TRANSITION = "modelEntities";
    String ENTITY_COLUMNS_TRANSITION = "entityColumns";
    String ENTITY_TABLES_TRANSITION = "entityTables";
    String JOIN_TABLES_TRANSITION = "joinTables";

    /**
     * Takes four arguments in order; for example, formatting "m", "A", "owns", "B" yields
     * "m.(A)-owns->(B)".
     */
    String LINK_KEY_FORMAT = "%s.(%s)-%s->(%s)";

    String GENERATED_BASEVIEW_PREFIX="CATALOG_AUTOGEN_";
    /**
     * Joins three parts with dots; for example, "model", "entity", "col" gives "model.entity.col".
     */
    String COLUMN_KEY_FORMAT = "%s.%s.%s";
    /**
     * Joins two values with an underscore; for example, "a" and "b" gives "a_b".
     */
    String RELATIONSHIP_ID_FORMAT="%s_%s";

    enum RelationshipAction {
        RELATE, UNRELATE;
    }
}
