/*
 * Mutable bean for a whole logical model: its name, its key, its entities and links held side by
 * side, and a selected mapping name. Links point to entities only through their source and target
 * strings, so the two lists are not kept consistent here.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

import com.pb.spectrum.api.persistence.GraphEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * A logical model: named entities with attributes, and links between entities. Stored under its
 * upper-cased name; the mapping selected for a preview is not stored.
 */
@GraphEntity(label = PersistenceConstants.LOGICAL_MODEL_LABEL, key = "modelKey")
public class LogicalModel {

    private String name;
    private String modelKey;
    /**
     * Both lists start empty and mutable. The getters return the live lists, so a caller's changes
     * reach the model directly.
     */
    private List<Entity> entities = new ArrayList<>();
    private List<Link> links = new ArrayList<>();
    /**
     * A plain field with no default; it is null until a caller sets it.
     */
    private String selectedMapping;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModelKey() {
        return modelKey;
    }

    public void setModelKey(String modelKey) {
        this.modelKey = modelKey;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public void setEntities(List<Entity> entities) {
        this.entities = entities;
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public String getSelectedMapping() {
        return selectedMapping;
    }

    public void setSelectedMapping(String selectedMapping) {
        this.selectedMapping = selectedMapping;
    }
}
