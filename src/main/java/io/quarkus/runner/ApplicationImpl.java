/*
 * Starts the HTTP service by making each runtime object with its recorder and storing it in a
 * StartupContext under the key a later step reads. Vert.x, the executor, the CORS and security
 * handlers, OpenAPI, the bean container, static resources and the RESTEasy handler are all stored
 * before the first step is deployed. The four steps then run in the listed order, and their
 * shutdown listener is registered last. Any failure closes the context and is rethrown unchecked,
 * and doStop closes that same context.
 */
package io.quarkus.runner;

import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.arc.runtime.BeanContainer;
import io.quarkus.bootstrap.logging.InitialConfigurator;
import io.quarkus.deployment.steps.VertxHttpProcessor$finalizeRouter400769275;
import io.quarkus.deployment.steps.VertxHttpProcessor$initializeRouter_94272330;
import io.quarkus.deployment.steps.VertxHttpProcessor$openSocket_2064782366;
import io.quarkus.deployment.steps.VertxProcessor$build609260703;
import io.quarkus.resteasy.runtime.standalone.ResteasyStandaloneRecorder;
import io.quarkus.runtime.Application;
import io.quarkus.runtime.BlockingOperationControl;
import io.quarkus.runtime.ExecutorRecorder;
import io.quarkus.runtime.IOThreadDetector;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.runtime.shutdown.ShutdownListener;
import io.quarkus.runtime.shutdown.ShutdownRecorder;
import io.quarkus.smallrye.openapi.runtime.OpenApiRecorder;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;
import io.quarkus.vertx.http.runtime.StaticResourcesRecorder;
import io.quarkus.vertx.http.runtime.cors.CORSRecorder;
import io.quarkus.vertx.http.runtime.security.AuthenticatedHttpSecurityPolicy;
import io.quarkus.vertx.http.runtime.security.DenySecurityPolicy;
import io.quarkus.vertx.http.runtime.security.HttpSecurityRecorder;
import io.quarkus.vertx.http.runtime.security.PermitSecurityPolicy;
import io.vertx.core.Vertx;
import org.jboss.resteasy.core.ResteasyDeploymentImpl;

import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The start that Quarkus.run loads by name: it puts under each key what the four steps read, made
 * by the recorders that Quarkus's build would have called, then deploys the steps in their order.
 */
public class ApplicationImpl extends Application {

    /**
     * Set by doStart, then closed by doStop or by a failed start.
     */
    private StartupContext context;

    @Override
    protected void doStart(String[] args) {
        // Quarkus.run holds every log record back until a handler is set: the console takes them.
        InitialConfigurator.DELAYED_HANDLER.setHandlers(new Handler[] { InitialConfigurator.createDefaultHandler() });
        context = new StartupContext();
        context.setCommandLineArguments(args);
        try {
            // The shutdown context is taken from the startup context under its class name and
            // passed to each recorder that needs one.
            ShutdownContext shutdown = (ShutdownContext) context.getValue(ShutdownContext.class.getName());
            LaunchMode mode = LaunchMode.NORMAL;

            VertxCoreRecorder vertxCore = new VertxCoreRecorder();
            Supplier<Vertx> vertx = vertxCore.configureVertx(Config.VertxConfiguration, mode, shutdown, List.of());
            // These keys are the names the deployed steps read their values from.
            context.putValue("proxykey24", vertx);
            context.putValue("proxykey20", vertxCore.calculateEventLoopThreads(Config.VertxConfiguration));
            // Without it every RESTEasy request fails: it tells the event loop from a worker.
            BlockingOperationControl.setIoThreadDetector(new IOThreadDetector[] { vertxCore.detector() });
            Executor executor = new ExecutorRecorder().setupRunTime(shutdown, Config.ThreadPoolConfig, mode);
            context.putValue("proxykey27", executor);

            HttpSecurityRecorder security = new HttpSecurityRecorder();
            context.putValue("proxykey30", new CORSRecorder().corsHandler(Config.HttpConfiguration));
            // The proactive-authentication setting comes from the build-time HTTP config.
            context.putValue("proxykey48", security.authenticationMechanismHandler(Config.HttpBuildTimeConfig.auth.proactive));
            context.putValue("proxykey52", security.permissionCheckHandler());
            context.putValue("proxykey32", new OpenApiRecorder().handler(Config.OpenApiRuntimeConfig));

            ArcRecorder arc = new ArcRecorder();
            // initPermissions is passed as a container listener, together with the three policy
            // names a permission may use. For example,
            // quarkus.http.auth.permission.closed.policy=deny maps to DenySecurityPolicy.
            BeanContainer beans = arc.initBeanContainer(arc.getContainer(shutdown),
                    List.of(security.initPermissions(Config.HttpBuildTimeConfig, Map.of(
                            "permit", PermitSecurityPolicy::new,
                            "deny", DenySecurityPolicy::new,
                            "authenticated", AuthenticatedHttpSecurityPolicy::new))));
            context.putValue("proxykey85", beans);

            StaticResourcesRecorder staticResources = new StaticResourcesRecorder();
            // staticInit receives the set of served paths before start builds the handler stored
            // under its key.
            staticResources.staticInit(staticResourcePaths());
            context.putValue("proxykey88", staticResources.start());

            ResteasyStandaloneRecorder resteasy = new ResteasyStandaloneRecorder();
            // RESTEASY is set up with an empty deployment at the root path / before its Vert.x
            // request handler is made.
            resteasy.staticInit(new ResteasyDeploymentImpl(), "/");
            context.putValue("proxykey95", resteasy.vertxRequestHandler(vertx, beans, executor,
                    Config.HttpConfiguration, Config.ResteasyVertxConfig));

            // The steps are deployed in the listed order, and each can read the values stored
            // above.
            for (StartupTask step : List.of(new VertxProcessor$build609260703(), new VertxHttpProcessor$initializeRouter_94272330(),
                    new VertxHttpProcessor$finalizeRouter400769275(), new VertxHttpProcessor$openSocket_2064782366())) {
                step.deploy(context);
            }
            // proxykey108 is filled by the steps, so this must come after the loop. ShutdownConfig
            // carries the timeout a stop waits for.
            new ShutdownRecorder().setListeners(List.of((ShutdownListener) context.getValue("proxykey108")),
                    Config.ShutdownConfig);
        } catch (Exception e) {
            // Closing the context here releases what was set up before the failure. Checked
            // exceptions are wrapped in IllegalStateException.
            context.close();
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    // Application.stop() has run ShutdownRecorder.runShutdown() before it calls this.
    @Override
    protected void doStop() {
        context.close();
    }

    @Override
    public String getName() {
        return "http-service";
    }

    // The files under META-INF/resources on the class path, as the paths they are served at.
    private static Set<String> staticResourcePaths() throws Exception {
        Set<String> paths = new HashSet<>();
        // Every class-path root holding META-INF/resources is walked, so files from several jars
        // and directories merge, and a path found in two roots is kept once.
        Enumeration<java.net.URL> roots = ApplicationImpl.class.getClassLoader().getResources(StaticResourcesRecorder.META_INF_RESOURCES);
        while (roots.hasMoreElements()) {
            URI root = roots.nextElement().toURI();
            // A jar is opened as a file system of its own for the walk.
            try (FileSystem jar = "jar".equals(root.getScheme()) ? FileSystems.newFileSystem(root, Map.of()) : null;
                    Stream<Path> files = Files.walk(Path.of(root))) {
                paths.addAll(files.filter(Files::isRegularFile)
                        .map(file -> "/" + Path.of(root).relativize(file).toString().replace('\\', '/'))
                        .collect(Collectors.toSet()));
            }
        }
        return paths;
    }
}
