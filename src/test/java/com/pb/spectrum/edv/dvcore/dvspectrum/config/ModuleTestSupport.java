package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.pb.spectrum.api.host.ExampleHost;
import com.pb.spectrum.api.metadata.MetadataException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.ModelConfigurationManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;
import org.springframework.context.support.GenericXmlApplicationContext;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Boots the module's definitions on the host stand-ins for each test, as the example does, and
 * calls the managers the way the host does: on their beans.
 */
abstract class ModuleTestSupport {

    static final String CONNECTION = "shop";
    static final String PHYSICAL = "Metadata Insights.Physical Model";
    static final String LOGICAL = "Metadata Insights.Logical Model";

    GenericXmlApplicationContext context;
    ModelConfigurationManager models;

    @BeforeEach
    void boot() {
        context = ExampleHost.start();
        models = bean(ModelConfigurationManager.class);
    }

    @AfterEach
    void shutdown() {
        context.close();
    }

    <T> T bean(Class<T> type) {
        return context.getBean(type);
    }

    /**
     * Denies what the entries name ("entityType:PERMISSION[:id]"); everything else stays granted.
     */
    void deny(String... denials) {
        bean(ProductSecurityManager.class).setDenials(List.of(denials));
    }

    static String errorCode(Executable call) {
        return assertThrows(MetadataException.class, call).getErrorCode();
    }

    /**
     * A base view configuration over tables of the PUBLIC schema of the "shop" connection.
     */
    static String viewJson(String name, String... tables) {
        String entities = Arrays.stream(tables)
                .map(table -> "{\"entityName\":\"" + table + "\",\"schemaName\":\"PUBLIC\",\"entityType\":\"TABLE\"}")
                .collect(Collectors.joining(","));
        return "{\"baseViewName\":\"" + name + "\",\"dataSourceInfo\":{\"dataSourceName\":\"" + CONNECTION
                + "\",\"dataSourceType\":\"H2\"},\"entities\":[" + entities + "]}";
    }
}
