package com.pb.spectrum.edv.dvcore.dvcommon.view;

/**
 * A view the query engine reads: a base view or a model mapping view.
 */
public interface View {

    String getName();
}
