package com.pb.spectrum.api.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the host platform's graph entity marker: the vertex label of a persisted class
 * and the name of the field that holds its key. Subclasses inherit it and share the label.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface GraphEntity {

    /** Vertex label of the class. */
    String label();

    /** Name of the field holding the vertex key (read by reflection, superclasses included). */
    String key();
}
