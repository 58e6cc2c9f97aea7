package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the host platform's relationship manager: typed edges between stored objects'
 * vertices (class label and key). relate and unrelate do nothing when a vertex is missing
 * (a missing vertex has no edge to remove).
 */
public class RelationshipManager {

    private GraphProvider graphProvider;

    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    public void relate(Class<?> fromClass, Object fromKey, String type, Class<?> toClass, Object toKey) {
        Vertex from = EntityManager.vertex(graphProvider, fromClass, fromKey);
        Vertex to = EntityManager.vertex(graphProvider, toClass, toKey);
        if (from != null && to != null) {
            graphProvider.addEdge(from, type, to);
        }
    }

    public void unrelate(Class<?> fromClass, Object fromKey, String type, Class<?> toClass, Object toKey) {
        graphProvider.removeEdge(EntityManager.vertex(graphProvider, fromClass, fromKey), type,
                EntityManager.vertex(graphProvider, toClass, toKey));
    }

    /** Removes the edge from the vertex with label and property = value to the target object's vertex. */
    public void unrelate(String label, String property, Object value, String type, Object target) {
        graphProvider.removeEdge(graphProvider.findVertex(label, property, value), type,
                EntityManager.vertex(graphProvider, target));
    }

    /** The stored objects of the target class reached by the source's outgoing edges of that type. */
    public <S, T> QueryResult<T> findRelated(Class<S> sourceClass, Object key, String type, Class<T> targetClass) {
        return related(EntityManager.vertex(graphProvider, sourceClass, key), type, targetClass);
    }

    public <T> QueryResult<T> findRelated(Object source, String type, Class<T> targetClass) {
        return related(EntityManager.vertex(graphProvider, source), type, targetClass);
    }

    /** The target property, as text, of the targetLabel vertices joined to the vertex by edges of that type. */
    public List<String> findRelatedIds(String label, String keyProperty, Object keyValue, String type,
                                       String targetLabel, String targetProperty, Direction direction) {
        Vertex vertex = graphProvider.findVertex(label, keyProperty, keyValue);
        return vertex == null ? new ArrayList<>() : graphProvider.related(vertex, type, direction).stream()
                .filter(v -> v.getLabel().equals(targetLabel))
                .map(v -> String.valueOf(v.getProperty(targetProperty)))
                .collect(Collectors.toList());
    }

    private <T> QueryResult<T> related(Vertex vertex, String type, Class<T> targetClass) {
        List<T> results = vertex == null ? List.of() : graphProvider.related(vertex, type, Direction.OUTGOING).stream()
                .map(Vertex::getObject)
                .filter(targetClass::isInstance)
                .map(targetClass::cast)
                .toList();
        return new QueryResult<>(results);
    }
}
