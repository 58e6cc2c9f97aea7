package com.pb.spectrum.discovery.common.configuration;

/**
 * Stand-in for the host platform's discovered entity: a table or a column of the discovered
 * catalog, with its properties.
 */
public class Entity {

    private String name;
    private String nameInSource;
    private EntityProperties properties;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameInSource() {
        return nameInSource;
    }

    public void setNameInSource(String nameInSource) {
        this.nameInSource = nameInSource;
    }

    /** A {@link TableProperty} for a table, a {@link ColumnProperty} for a column. */
    public EntityProperties getProperties() {
        return properties;
    }

    public void setProperties(EntityProperties properties) {
        this.properties = properties;
    }
}
