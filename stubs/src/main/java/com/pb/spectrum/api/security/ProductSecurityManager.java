package com.pb.spectrum.api.security;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host platform's security manager: controlled entity types and entities, and
 * checks that grant everything but the denials set: "type:PERMISSION" denies it on every entity
 * of the type, "type:PERMISSION:id" on that entity alone. Entity ids are compared ignoring case.
 */
public class ProductSecurityManager {

    private final Map<String, List<ProductSecurityPermission>> entityTypes = new HashMap<>();
    private final Set<String> controlledEntities = new HashSet<>();
    private final Set<String> denials = new HashSet<>();

    public void setDenials(List<String> denials) {
        this.denials.clear();
        denials.forEach(d -> this.denials.add(d.trim()));
    }

    public void registerControlledEntityType(String entityType, ProductSecurityPermission[] permissions) {
        entityTypes.put(entityType, List.of(permissions));
    }

    public void checkPermission(String entityId, String entityType, ProductSecurityPermission permission)
            throws ProductSecurityAccessDeniedException {
        if (isDenied(entityType, permission, entityId)) {
            throw new ProductSecurityAccessDeniedException(
                    String.format("%s access to %s '%s' is denied", permission, entityType, entityId));
        }
    }

    public void createControlledEntity(String entityType, String entityId) {
        controlledEntities.add(controlledEntity(entityType, entityId));
    }

    public void deleteControlledEntity(String entityType, String entityId) {
        controlledEntities.remove(controlledEntity(entityType, entityId));
    }

    public boolean hasControlledEntity(String entityType, String entityId) {
        return controlledEntities.contains(controlledEntity(entityType, entityId));
    }

    private static String controlledEntity(String entityType, String entityId) {
        return entityType + ":" + entityId.toUpperCase();
    }

    /** Removes, in place, the elements whose id is denied the permission. */
    public void filterCollection(Collection<?> collection, String entityType, ProductSecurityPermission permission,
                                 IdRetrievalStrategy idRetrievalStrategy) {
        collection.removeIf(e -> isDenied(entityType, permission, String.valueOf(idRetrievalStrategy.getId(e))));
    }

    private boolean isDenied(String entityType, ProductSecurityPermission permission, String entityId) {
        String typeDenial = entityType + ":" + permission;
        return denials.contains(typeDenial) || denials.stream().anyMatch((typeDenial + ":" + entityId)::equalsIgnoreCase);
    }
}
