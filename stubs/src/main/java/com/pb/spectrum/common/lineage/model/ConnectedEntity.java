package com.pb.spectrum.common.lineage.model;

import com.pb.spectrum.common.lineage.manager.Direction;

/**
 * Stand-in for the host platform's lineage connected entity: the vertex (label, key property =
 * value) to link to the primary one by an edge of the relationship type.
 */
public record ConnectedEntity(String label, String keyProperty, Object keyValue, String relationshipType,
                              Direction direction, boolean createIfMissing) {
}
