package com.pb.spectrum.api.metadata;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host platform's metadata persister: a registry of the tail transitions registered. */
public class MetadataPersisterProvider {

    private record Registration(String kind, String path, Inclusion inclusion, List<String> labels) {
    }

    private final List<Registration> registrations = new ArrayList<>();

    public void registerTailTransition(Transitions.Path path, Inclusion inclusion, String... labels) {
        registrations.add(new Registration("tail", path.toString(), inclusion, List.of(labels)));
    }

    public void registerTailImpactAnalysisTransition(Transitions.Path path, Inclusion inclusion) {
        registrations.add(new Registration("impact", path.toString(), inclusion, List.of()));
    }

    public void registerTailLineageTransition(Transitions.Path path, Inclusion inclusion) {
        registrations.add(new Registration("lineage", path.toString(), inclusion, List.of()));
    }

    /** Drops one registered tail transition equal to this one, if there is one. */
    public void unregisterTailTransition(Transitions.Path path, Inclusion inclusion, String... labels) {
        registrations.remove(new Registration("tail", path.toString(), inclusion, List.of(labels)));
    }

    /** The registrations in order, each as "kind path inclusion labels", e.g. "tail (A)-[rel]->(B) Include []". */
    public List<String> getRegisteredTransitions() {
        return registrations.stream()
                .map(r -> r.kind() + " " + r.path() + " " + r.inclusion() + " " + r.labels())
                .toList();
    }
}
