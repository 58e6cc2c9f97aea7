package com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider;

import java.util.Map;

/**
 * Translates the runtime types the resource connections report into Spectrum types.
 */
public class DataVirtualizationProviderIntegrator {

    /**
     * Runtime type to Spectrum type.
     */
    private static final Map<String, String> SPECTRUM_TYPES = Map.ofEntries(
            Map.entry("string", "string"),
            Map.entry("integer", "integer"),
            Map.entry("long", "long"),
            Map.entry("bigdecimal", "bigdecimal"),
            Map.entry("double", "double"),
            Map.entry("float", "float"),
            Map.entry("boolean", "boolean"),
            Map.entry("date", "date"),
            Map.entry("time", "time"),
            Map.entry("timestamp", "datetime"),
            Map.entry("varbinary", "bytearray"));

    /**
     * The Spectrum type for a runtime type; "string" for an unknown or null runtime type.
     */
    public String getSpectrumTypeForRuntimeType(String runtimeType) {
        if (runtimeType == null) {
            return "string";
        }
        return SPECTRUM_TYPES.getOrDefault(runtimeType, "string");
    }
}
