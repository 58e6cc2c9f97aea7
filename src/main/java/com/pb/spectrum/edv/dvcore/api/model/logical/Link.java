/*
 * Mutable bean for a directed, named link between two logical entities. It holds the source and
 * target as strings, plus the key that the GraphEntity annotation names.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

import com.pb.spectrum.api.persistence.GraphEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;

/**
 * A named link from a source entity to a target entity of a logical model, keyed
 * "model.(source)-link->(target)".
 */
@GraphEntity(label = PersistenceConstants.LOGICAL_MODEL_LINK_LABEL, key = "linkKey")
public class Link {

    private String name;
    /**
     * Source and target are plain strings, not Entity references; nothing in this class ties them
     * to an Entity's name or key.
     */
    private String sourceEntity;
    private String targetEntity;
    private String linkKey;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSourceEntity() {
        return sourceEntity;
    }

    public void setSourceEntity(String sourceEntity) {
        this.sourceEntity = sourceEntity;
    }

    public String getTargetEntity() {
        return targetEntity;
    }

    public void setTargetEntity(String targetEntity) {
        this.targetEntity = targetEntity;
    }

    public String getLinkKey() {
        return linkKey;
    }

    public void setLinkKey(String linkKey) {
        this.linkKey = linkKey;
    }
}
