package com.pb.spectrum.common.lineage.manager;

import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.common.lineage.model.ConnectedEntity;
import com.pb.spectrum.common.lineage.model.PrimaryEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the host platform's lineage manager: links a primary vertex to connected ones in the graph. */
public class LineageManager {

    private final GraphProvider graphProvider;

    public LineageManager(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    /**
     * Finds or creates the primary vertex, merges its entity properties into the vertex's property
     * map and adds an edge per connected entity (OUT: primary to connected, IN: connected to
     * primary). Nothing changes when a connected vertex is missing and may not be created.
     */
    public void addConnectedEntities(PrimaryEntity primary, List<ConnectedEntity> connectedEntities)
            throws LineageManagerException {
        for (ConnectedEntity c : connectedEntities) {
            if (!c.createIfMissing() && graphProvider.findVertex(c.label(), c.keyProperty(), c.keyValue()) == null) {
                throw new LineageManagerException(
                        String.format("No %s vertex with %s = %s", c.label(), c.keyProperty(), c.keyValue()));
            }
        }
        Vertex primaryVertex = findOrCreate(primary.getLabel(), primary.getKeyProperty(), primary.getKeyValue());
        if (primary.getEntityProperties() != null) {
            primary.getEntityProperties().forEach(primaryVertex::setProperty);
        }
        for (ConnectedEntity c : connectedEntities) {
            Vertex connectedVertex = findOrCreate(c.label(), c.keyProperty(), c.keyValue());
            if (c.direction() == Direction.OUT) {
                graphProvider.addEdge(primaryVertex, c.relationshipType(), connectedVertex);
            } else {
                graphProvider.addEdge(connectedVertex, c.relationshipType(), primaryVertex);
            }
        }
    }

    private Vertex findOrCreate(String label, String property, Object value) {
        Vertex vertex = graphProvider.findVertex(label, property, value);
        if (vertex == null) {
            Map<String, Object> properties = new HashMap<>();
            properties.put(property, value);
            vertex = graphProvider.addVertex(label, properties);
        }
        return vertex;
    }
}
