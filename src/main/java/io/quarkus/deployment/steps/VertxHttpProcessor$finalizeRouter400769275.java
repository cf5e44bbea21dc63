/*
 * Finishes HTTP routing at startup. It builds a graceful-shutdown handler, joins the framework
 * router to the main router with the "/q" prefix, and wraps three handlers from the startup
 * context in prioritized filters. It then hands these, with the generated runtime config, to
 * VertxHttpRecorder.finalizeRouter. Both routers are read from proxykey97 and proxykey98, which
 * the initializeRouter step stores, so that step must run before this one.
 */
package io.quarkus.deployment.steps;

import io.quarkus.arc.runtime.BeanContainer;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.LiveReloadConfig;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.runtime.shutdown.ShutdownConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;
import io.quarkus.vertx.http.runtime.filters.Filters;
import io.quarkus.vertx.http.runtime.filters.GracefulShutdownFilter;
import io.vertx.core.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class VertxHttpProcessor$finalizeRouter400769275 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxHttpProcessor.finalizeRouter");
        // Slots 0 to 11 of the array hold values built below. Any new slot needs a larger size
        // here, or deploy_0 throws ArrayIndexOutOfBoundsException.
        deploy_0(context, new Object[12]);
    }

    public void deploy_0(StartupContext context, Object[] array) {
        array[0] = new VertxHttpRecorder();
        Object recorder = array[0];
        // Stored under proxykey108 and read back below, so the same instance goes to
        // finalizeRouter as the graceful shutdown filter.
        context.putValue("proxykey108", ((VertxHttpRecorder) recorder).createGracefulShutdownHandler());
        // Both routers come from the initializeRouter step. The "/q" prefix is the same one that
        // step passes to setNonApplicationRedirectHandler.
        Object mainRouter = context.getValue("proxykey97");
        Object frameworkRouter = context.getValue("proxykey98");
        ((VertxHttpRecorder) recorder).mountFrameworkRouter((RuntimeValue) mainRouter, (RuntimeValue) frameworkRouter, "/q");
        // The list is created here but filled only after all three filters exist. Slots 7 and 8
        // end up holding the same list object.
        array[7] = new ArrayList<>();
        array[1] = new Filters.SimpleFilter();
        Object firstFilter = array[1];
        Object firstHandler = context.getValue("proxykey30");
        ((Filters.SimpleFilter) firstFilter).setHandler((Handler) firstHandler);
        // The filters go into the list in the order 300, 200, 100, and each SimpleFilter keeps its
        // own priority next to its handler.
        Integer firstPriority = 300;
        ((Filters.SimpleFilter) firstFilter).setPriority(firstPriority);
        array[2] = firstFilter;
        array[3] = new Filters.SimpleFilter();
        Object secondFilter = array[3];
        Object secondHandler = context.getValue("proxykey48");
        ((Filters.SimpleFilter) secondFilter).setHandler((Handler) secondHandler);
        Integer secondPriority = 200;
        ((Filters.SimpleFilter) secondFilter).setPriority(secondPriority);
        array[4] = secondFilter;
        array[5] = new Filters.SimpleFilter();
        Object thirdFilter = array[5];
        Object thirdHandler = context.getValue("proxykey52");
        ((Filters.SimpleFilter) thirdFilter).setHandler((Handler) thirdHandler);
        Integer thirdPriority = 100;
        ((Filters.SimpleFilter) thirdFilter).setPriority(thirdPriority);
        array[6] = thirdFilter;
        Object filters = array[7];
        Object storedFirstFilter = array[2];
        ((Collection) filters).add(storedFirstFilter);
        Object storedSecondFilter = array[4];
        ((Collection) filters).add(storedSecondFilter);
        Object storedThirdFilter = array[6];
        ((Collection) filters).add(storedThirdFilter);
        array[8] = filters;
        // Slots 9 to 11 take the generated runtime configuration objects so they can be passed to
        // finalizeRouter.
        array[9] = Config.LiveReloadConfig;
        array[10] = Config.HttpConfiguration;
        array[11] = Config.ShutdownConfig;
        Object beanContainer = context.getValue("proxykey85");
        Object defaultRouteHandler = context.getValue("proxykey88");
        Object filterList = array[8];
        Object vertx = context.getValue("proxykey24");
        Object liveReloadConfig = array[9];
        // This is a second read of proxykey97, the same main router that was passed to
        // mountFrameworkRouter above.
        Object httpRouter = context.getValue("proxykey97");
        LaunchMode mode = LaunchMode.NORMAL;
        Boolean requireBodyHandler = false;
        Object httpConfiguration = array[10];
        Object gracefulShutdownFilter = context.getValue("proxykey108");
        Object shutdownConfig = array[11];
        // Apart from the values read above, finalizeRouter also gets the root path "/", NORMAL
        // launch mode, requireBodyHandler false and a null in its tenth argument.
        Object executor = context.getValue("proxykey27");
        ((VertxHttpRecorder) recorder)
                .finalizeRouter((BeanContainer) beanContainer, (Consumer) defaultRouteHandler, (List) filterList, (Supplier) vertx,
                (LiveReloadConfig) liveReloadConfig, (RuntimeValue) httpRouter, "/", mode, requireBodyHandler, null,
                (HttpConfiguration) httpConfiguration, (GracefulShutdownFilter) gracefulShutdownFilter,
                (ShutdownConfig) shutdownConfig, (Executor) executor);
    }
}
