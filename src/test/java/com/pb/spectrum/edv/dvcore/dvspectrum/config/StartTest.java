/*
 * Checks that the module's definitions boot. Both remote managers must resolve under their bean
 * names, and the physical and mapping persistence managers must register 23 transitions.
 * ExampleHost.main must print one line per remote manager, which the test captures by redirecting
 * System.out.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.pb.spectrum.api.host.ExampleHost;
import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.baseview.BaseViewConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.datasource.DataSourceConfigurationManager;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest extends ModuleTestSupport {

    @Test
    void definitionsBootAndExposeTheTwoRemoteManagers() {
        assertInstanceOf(BaseViewConfigurationManager.class, context.getBean("EDV.BaseViewConfigurationManager"));
        assertInstanceOf(DataSourceConfigurationManager.class, context.getBean("EDV.DataSourceConfigurationManager"));
        // initialize() of the physical (9) and mapping (14) persistence managers registered their transitions.
        assertEquals(23, bean(MetadataPersisterProvider.class).getRegisteredTransitions().size());
    }

    @Test
    void examplePrintsEachRemoteManager() {
        // Kept so that the finally block can restore it; otherwise later tests would keep writing
        // into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            ExampleHost.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Matches the start of the line that ExampleHost prints for each annotated bean: "Remote
        // manager <beanName> -> ...".
        assertTrue(printed.toString().contains("Remote manager EDV.BaseViewConfigurationManager"));
        assertTrue(printed.toString().contains("Remote manager EDV.DataSourceConfigurationManager"));
    }
}
