package com.pb.spectrum.api.persistence.graph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Stand-in for the host platform's graph store: in-memory vertices and labelled, directed edges. */
public class GraphProvider {

    private record Edge(Vertex from, String type, Vertex to) {
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private final List<Edge> edges = new ArrayList<>();

    /** The first vertex with the label whose property equals the value, or null. */
    public Vertex findVertex(String label, String property, Object value) {
        return vertices.stream()
                .filter(v -> v.getLabel().equals(label) && Objects.equals(v.getProperty(property), value))
                .findFirst().orElse(null);
    }

    /** The vertices with the label, in insertion order. */
    public List<Vertex> vertices(String label) {
        return vertices.stream().filter(v -> v.getLabel().equals(label)).toList();
    }

    public Vertex addVertex(String label, Map<String, Object> properties) {
        Vertex vertex = new Vertex(label, properties);
        vertices.add(vertex);
        return vertex;
    }

    /** Removes the vertex with its edges. */
    public void removeVertex(Vertex vertex) {
        vertices.remove(vertex);
        edges.removeIf(e -> e.from() == vertex || e.to() == vertex);
    }

    /** Adds the edge unless it is already there. */
    public void addEdge(Vertex from, String type, Vertex to) {
        Edge edge = new Edge(from, type, to);
        if (!edges.contains(edge)) {
            edges.add(edge);
        }
    }

    public void removeEdge(Vertex from, String type, Vertex to) {
        edges.remove(new Edge(from, type, to));
    }

    /** The vertices at the other end of the vertex's edges of that type and direction. */
    public List<Vertex> related(Vertex vertex, String type, Direction direction) {
        boolean out = direction == Direction.OUTGOING;
        return edges.stream()
                .filter(e -> e.type().equals(type) && (out ? e.from() : e.to()) == vertex)
                .map(e -> out ? e.to() : e.from())
                .toList();
    }
}
