package com.pb.spectrum.api.host;

import com.pb.spectrum.api.remoting.RemoteManager;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * Stand-in for the host platform that loads the module: it supplies the host services of
 * example-host.xml, loads the module's bean definitions and prints each remote manager it would
 * expose.
 */
public class ExampleHost {

    public static final String MODULE_DEFINITIONS = "classpath:META-INF/spring/dvspectrum-config.xml";

    /**
     * Boots the host services and the module, as the tests do too.
     */
    public static GenericXmlApplicationContext start() {
        return new GenericXmlApplicationContext("classpath:example-host.xml", MODULE_DEFINITIONS);
    }

    public static void main(String[] args) {
        try (GenericXmlApplicationContext context = start()) {
            for (String beanName : context.getBeanDefinitionNames()) {
                RemoteManager remoteManager = AnnotationUtils.findAnnotation(context.getType(beanName), RemoteManager.class);
                if (remoteManager != null) {
                    System.out.println("Remote manager " + remoteManager.beanName() + " -> bean '" + beanName + "' ("
                            + context.getType(beanName).getSimpleName() + "), " + remoteManager.nodeType() + ", "
                            + remoteManager.destinationType() + ", async=" + remoteManager.async());
                }
            }
        }
    }
}
