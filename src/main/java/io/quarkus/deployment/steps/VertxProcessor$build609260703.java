/*
 * Configures and then starts Vert.x at startup. VertxRecorder.configureVertx receives the Vert.x
 * supplier from proxykey24, NORMAL launch mode, the shutdown context and two new empty maps. The
 * result of forceStart is stored as proxykey81 for later tasks.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.vertx.runtime.VertxRecorder;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class VertxProcessor$build609260703 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxProcessor.build");
        deploy_0(context, new Object[5]);
    }

    public void deploy_0(StartupContext context, Object[] array) {
        // Both maps are empty, so configureVertx gets no message consumer configurations and no
        // codec mappings. Slots 1 and 2 hold one map, and slots 3 and 4 the other.
        array[1] = new HashMap();
        array[2] = array[1];
        array[3] = new HashMap();
        array[4] = array[3];
        array[0] = new VertxRecorder();
        Object configuredVertx = context.getValue("proxykey24");
        Object messageConsumerConfigurations = array[2];
        LaunchMode mode = LaunchMode.NORMAL;
        Object shutdownContext = context.getValue("io.quarkus.runtime.ShutdownContext");
        Object codecByClass = array[4];
        Object recorder = array[0];
        ((VertxRecorder) recorder).configureVertx((Supplier) configuredVertx, (Map) messageConsumerConfigurations, mode, (ShutdownContext) shutdownContext, (Map) codecByClass);
        // proxykey24 is read again after configuration, and forceStart runs only once
        // configureVertx has returned.
        Object vertx = context.getValue("proxykey24");
        context.putValue("proxykey81", ((VertxRecorder) recorder).forceStart((Supplier) vertx));
    }
}
