package io.quarkus.deployment.steps;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.smallrye.health.runtime.SmallRyeHealthGroupHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeHealthHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeLivenessHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeReadinessHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeWellnessHandler;
import io.quarkus.vertx.http.runtime.BasicRoute;
import io.quarkus.vertx.http.runtime.HandlerType;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;
import io.vertx.core.Handler;

import java.util.function.Function;
import java.util.function.Supplier;

public class VertxHttpProcessor$initializeRouter_94272330 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxHttpProcessor.initializeRouter");
        // Slots 0 to 26 of the array are used below. The size must grow with any new slot.
        deploy_0(context, new Object[27]);
    }

    public void deploy_0(StartupContext context, Object[] array) {
        array[0] = new VertxHttpRecorder();
        Object vertx = context.getValue("proxykey24");
        Object recorder = array[0];
        // initializeRouter is called twice with the same supplier. The first result is stored as
        // the main router and the second as the framework router, each under its own key.
        context.putValue("proxykey97", ((VertxHttpRecorder) recorder).initializeRouter((Supplier) vertx));
        Object frameworkVertx = context.getValue("proxykey24");
        context.putValue("proxykey98", ((VertxHttpRecorder) recorder).initializeRouter((Supplier) frameworkVertx));
        ((VertxHttpRecorder) recorder).setNonApplicationRedirectHandler("/q", "/");

        array[1] = new BasicRoute();
        Object openApiRoute = array[1];
        ((BasicRoute) openApiRoute).setPath("/openapi");
        array[2] = openApiRoute;
        // The same BasicRoute object is the route Function for both addRoute calls, so the
        // framework and main routers get identical path settings.
        Object openApiFrameworkRouter = context.getValue("proxykey98");
        Object openApiRouteFunction = array[2];
        Object openApiHandler = context.getValue("proxykey32");
        HandlerType openApiType = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorder).addRoute((RuntimeValue) openApiFrameworkRouter, (Function) openApiRouteFunction, (Handler) openApiHandler, openApiType);
        // For each endpoint the redirect handler is fetched, stored under a new key (proxykey100
        // up to proxykey105), and read straight back for the main-router registration.
        context.putValue("proxykey100", ((VertxHttpRecorder) recorder).getNonApplicationRedirectHandler());
        Object openApiMainRouter = context.getValue("proxykey97");
        Object openApiRedirectHandler = context.getValue("proxykey100");
        // Every OpenAPI and health registration, on either router, uses BLOCKING. Only the two
        // catch-all routes at the end use NORMAL.
        HandlerType openApiRedirectType = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorder).addRoute((RuntimeValue) openApiMainRouter, (Function) openApiRouteFunction, (Handler) openApiRedirectHandler, openApiRedirectType);

        array[3] = new BasicRoute();
        Object healthRoute = array[3];
        ((BasicRoute) healthRoute).setPath("/health");
        array[4] = healthRoute;
        // The OpenAPI handler is read from proxykey32, but each health endpoint gets a new handler
        // instance created here. Slots 5 and 6 hold the same object.
        array[5] = new SmallRyeHealthHandler();
        array[6] = array[5];
        Object healthFrameworkRouter = context.getValue("proxykey98");
        Object healthRouteFunction = array[4];
        Object healthHandler = array[6];
        HandlerType healthType = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorder).addRoute((RuntimeValue) healthFrameworkRouter, (Function) healthRouteFunction, (Handler) healthHandler, healthType);
        context.putValue("proxykey101", ((VertxHttpRecorder) recorder).getNonApplicationRedirectHandler());
        Object healthMainRouter = context.getValue("proxykey97");
        Object healthRedirectHandler = context.getValue("proxykey101");
        HandlerType healthRedirectType = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorder).addRoute((RuntimeValue) healthMainRouter, (Function) healthRouteFunction, (Handler) healthRedirectHandler, healthRedirectType);

        // Liveness, readiness, group and wellness below repeat the /health pattern, each with its
        // own handler class, route slots and redirect key.
        array[7] = new BasicRoute();
        Object livenessRoute = array[7];
        ((BasicRoute) livenessRoute).setPath("/health/live");
        array[8] = livenessRoute;
        array[9] = new SmallRyeLivenessHandler();
        array[10] = array[9];
        Object livenessFrameworkRouter = context.getValue("proxykey98");
        Object livenessRouteFunction = array[8];
        Object livenessHandler = array[10];
        HandlerType livenessType = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorder).addRoute((RuntimeValue) livenessFrameworkRouter, (Function) livenessRouteFunction, (Handler) livenessHandler, livenessType);
        context.putValue("proxykey102", ((VertxHttpRecorder) recorder).getNonApplicationRedirectHandler());
        Object livenessMainRouter = context.getValue("proxykey97");
        Object livenessRedirectHandler = context.getValue("proxykey102");
        HandlerType livenessRedirectType = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorder).addRoute((RuntimeValue) livenessMainRouter, (Function) livenessRouteFunction, (Handler) livenessRedirectHandler, livenessRedirectType);

        array[11] = new BasicRoute();
        Object readinessRoute = array[11];
        ((BasicRoute) readinessRoute).setPath("/health/ready");
        array[12] = readinessRoute;
        array[13] = new SmallRyeReadinessHandler();
        array[14] = array[13];
        Object readinessFrameworkRouter = context.getValue("proxykey98");
        Object readinessRouteFunction = array[12];
        Object readinessHandler = array[14];
        HandlerType readinessType = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorder).addRoute((RuntimeValue) readinessFrameworkRouter, (Function) readinessRouteFunction, (Handler) readinessHandler, readinessType);
        context.putValue("proxykey103", ((VertxHttpRecorder) recorder).getNonApplicationRedirectHandler());
        Object readinessMainRouter = context.getValue("proxykey97");
        Object readinessRedirectHandler = context.getValue("proxykey103");
        HandlerType readinessRedirectType = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorder).addRoute((RuntimeValue) readinessMainRouter, (Function) readinessRouteFunction, (Handler) readinessRedirectHandler, readinessRedirectType);

        array[15] = new BasicRoute();
        Object groupRoute = array[15];
        ((BasicRoute) groupRoute).setPath("/health/group");
        array[16] = groupRoute;
        array[17] = new SmallRyeHealthGroupHandler();
        array[18] = array[17];
        Object groupFrameworkRouter = context.getValue("proxykey98");
        Object groupRouteFunction = array[16];
        Object groupHandler = array[18];
        HandlerType groupType = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorder).addRoute((RuntimeValue) groupFrameworkRouter, (Function) groupRouteFunction, (Handler) groupHandler, groupType);
        context.putValue("proxykey104", ((VertxHttpRecorder) recorder).getNonApplicationRedirectHandler());
        Object groupMainRouter = context.getValue("proxykey97");
        Object groupRedirectHandler = context.getValue("proxykey104");
        HandlerType groupRedirectType = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorder).addRoute((RuntimeValue) groupMainRouter, (Function) groupRouteFunction, (Handler) groupRedirectHandler, groupRedirectType);

        array[19] = new BasicRoute();
        Object wellnessRoute = array[19];
        ((BasicRoute) wellnessRoute).setPath("/health/well");
        array[20] = wellnessRoute;
        array[21] = new SmallRyeWellnessHandler();
        array[22] = array[21];
        Object wellnessFrameworkRouter = context.getValue("proxykey98");
        Object wellnessRouteFunction = array[20];
        Object wellnessHandler = array[22];
        HandlerType wellnessType = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorder).addRoute((RuntimeValue) wellnessFrameworkRouter, (Function) wellnessRouteFunction, (Handler) wellnessHandler, wellnessType);
        context.putValue("proxykey105", ((VertxHttpRecorder) recorder).getNonApplicationRedirectHandler());
        Object wellnessMainRouter = context.getValue("proxykey97");
        Object wellnessRedirectHandler = context.getValue("proxykey105");
        HandlerType wellnessRedirectType = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorder).addRoute((RuntimeValue) wellnessMainRouter, (Function) wellnessRouteFunction, (Handler) wellnessRedirectHandler, wellnessRedirectType);

        array[23] = new BasicRoute();
        Object rootRoute = array[23];
        ((BasicRoute) rootRoute).setPath("/");
        // Root and wildcard routes set the same order value, 10001. The endpoint routes above
        // never call setOrder and keep BasicRoute's default.
        Integer rootOrder = 10001;
        ((BasicRoute) rootRoute).setOrder(rootOrder);
        array[24] = rootRoute;
        Object rootMainRouter = context.getValue("proxykey97");
        Object rootRouteFunction = array[24];
        // Both catch-all routes are bound on the main router only, to the one handler read from
        // proxykey95.
        Object rootHandler = context.getValue("proxykey95");
        HandlerType rootType = HandlerType.NORMAL;
        ((VertxHttpRecorder) recorder).addRoute((RuntimeValue) rootMainRouter, (Function) rootRouteFunction, (Handler) rootHandler, rootType);

        array[25] = new BasicRoute();
        Object wildcardRoute = array[25];
        ((BasicRoute) wildcardRoute).setPath("/*");
        Integer wildcardOrder = 10001;
        ((BasicRoute) wildcardRoute).setOrder(wildcardOrder);
        array[26] = wildcardRoute;
        Object wildcardMainRouter = context.getValue("proxykey97");
        Object wildcardRouteFunction = array[26];
        Object wildcardHandler = context.getValue("proxykey95");
        HandlerType wildcardType = HandlerType.NORMAL;
        ((VertxHttpRecorder) recorder).addRoute((RuntimeValue) wildcardMainRouter, (Function) wildcardRouteFunction, (Handler) wildcardHandler, wildcardType);
    }
}
