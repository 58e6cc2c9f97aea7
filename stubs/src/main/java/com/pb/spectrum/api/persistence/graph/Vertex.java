package com.pb.spectrum.api.persistence.graph;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host platform's graph vertex: a label, a property map and optionally the stored object. */
public class Vertex {

    private final String label;
    private final Map<String, Object> properties;
    private Object object;

    Vertex(String label, Map<String, Object> properties) {
        this.label = label;
        this.properties = new HashMap<>(properties);
    }

    public String getLabel() {
        return label;
    }

    /** The stored object's field of that name if it has one, else the property map's value. */
    public Object getProperty(String name) {
        if (object != null && Fields.find(object.getClass(), name) != null) {
            return Fields.read(object, name);
        }
        return properties.get(name);
    }

    /** Sets a value in the property map (never in the stored object). */
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
