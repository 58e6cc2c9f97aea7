package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.graph.Fields;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the host platform's entity manager: stores objects (the references given) as
 * vertices under the label and key field of their {@link GraphEntity} annotation.
 */
public class EntityManager {

    private final Map<Class<?>, GraphEntity> registered = new LinkedHashMap<>();
    private GraphProvider graphProvider;

    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    public void registerEntity(Class<?> entityClass) {
        registered.put(entityClass, graphEntity(entityClass));
    }

    /** Inserts the object, or replaces the one stored under its label and key, keeping the edges. */
    public void persist(Object entity) {
        GraphEntity graphEntity = graphEntity(entity.getClass());
        if (Fields.read(entity, graphEntity.key()) == null) {
            throw new IllegalArgumentException(entity.getClass().getName() + " has no " + graphEntity.key());
        }
        Vertex vertex = vertex(graphProvider, entity);
        if (vertex == null) {
            vertex = graphProvider.addVertex(graphEntity.label(), Map.of());
        }
        vertex.setObject(entity);
    }

    /** The stored object, or null when absent or not an instance of the class. */
    public <T> T find(Class<T> entityClass, Object key) {
        Vertex vertex = vertex(graphProvider, entityClass, key);
        Object entity = vertex == null ? null : vertex.getObject();
        return entityClass.isInstance(entity) ? entityClass.cast(entity) : null;
    }

    /** Removes the stored object with its edges, when it is an instance of the class. */
    public void remove(Class<?> entityClass, Object key) {
        Vertex vertex = vertex(graphProvider, entityClass, key);
        if (vertex != null && entityClass.isInstance(vertex.getObject())) {
            graphProvider.removeVertex(vertex);
        }
    }

    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> Query<T> createQuery(Select select) {
        return new Query<>(() -> {
            List<T> results = (List<T>) matching(select.getEntityClass(), select.getCondition());
            if (select.getOrderField() != null) {
                Comparator<Object> order = Comparator.comparing(
                        e -> (Comparable) Fields.read(e, select.getOrderField()),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                results.sort(select.isAscending() ? order : order.reversed());
            }
            return results;
        });
    }

    public void update(Update update) {
        for (Object entity : matching(update.entityClass, update.condition)) {
            update.values.forEach((field, value) -> Fields.write(entity, field, value));
        }
    }

    /** The stored objects under the class's label that are instances of it and match, in insertion order. */
    private List<Object> matching(Class<?> entityClass, Predicate<Object> condition) {
        return graphProvider.vertices(graphEntity(entityClass).label()).stream()
                .map(Vertex::getObject)
                .filter(e -> entityClass.isInstance(e) && condition.test(e))
                .collect(Collectors.toList());
    }

    static GraphEntity graphEntity(Class<?> entityClass) {
        GraphEntity graphEntity = entityClass.getAnnotation(GraphEntity.class);
        if (graphEntity == null) {
            throw new IllegalArgumentException(entityClass.getName() + " is not a @GraphEntity");
        }
        return graphEntity;
    }

    /** The vertex under the class's label whose key field equals the key, or null. */
    static Vertex vertex(GraphProvider graphProvider, Class<?> entityClass, Object key) {
        GraphEntity graphEntity = graphEntity(entityClass);
        return graphProvider.findVertex(graphEntity.label(), graphEntity.key(), key);
    }

    /** The vertex of the object's class label and key, or null. */
    static Vertex vertex(GraphProvider graphProvider, Object entity) {
        return vertex(graphProvider, entity.getClass(), Fields.read(entity, graphEntity(entity.getClass()).key()));
    }
}
