package com.pb.spectrum.api.metadata.connection;

/**
 * Stand-in for the host platform's resource connection: a named, typed JDBC data source.
 */
public class ResourceConnection {

    private String name;
    private String id;
    private String type;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The JDBC URL, for example {@code jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1}. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
