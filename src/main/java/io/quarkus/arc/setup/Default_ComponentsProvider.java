/*
 * Gives ArC its beans as ReflectiveBean objects rather than generated bean classes, and fills only
 * the bean list of Components. IdentityProviderManager comes from a producer that builds an
 * IdentityProviderManagerCreator and asks it for ipm(). CurrentVertxRequest hands out a client
 * proxy instead of an instance.
 */
package io.quarkus.arc.setup;

import io.quarkus.arc.Components;
import io.quarkus.arc.ComponentsProvider;
import io.quarkus.arc.InjectableBean;
import io.quarkus.security.identity.IdentityProviderManager;
import io.quarkus.security.runtime.IdentityProviderManagerCreator;
import io.quarkus.security.spi.runtime.AuthorizationController;
import io.quarkus.smallrye.openapi.runtime.OpenApiDocumentService;
import io.quarkus.vertx.http.runtime.CurrentVertxRequest;
import io.quarkus.vertx.http.runtime.CurrentVertxRequest_ClientProxy;
import io.quarkus.vertx.http.runtime.security.HttpAuthenticator;
import io.quarkus.vertx.http.runtime.security.HttpAuthorizer;
import io.quarkus.vertx.http.runtime.security.PathMatchingHttpSecurityPolicy;
import io.smallrye.health.AsyncHealthCheckFactory;
import io.smallrye.health.SmallRyeHealthReporter;
import io.smallrye.health.registry.LivenessHealthRegistry;
import io.smallrye.health.registry.ReadinessHealthRegistry;

import javax.enterprise.context.spi.CreationalContext;
import java.util.List;
import java.util.Map;

/**
 * The beans that the handlers look up, found by ArC through META-INF/services.
 */
public class Default_ComponentsProvider implements ComponentsProvider {

    @Override
    public Components getComponents() {
        // Constructing these does no work. Each instance is made on its first get, when resolve
        // looks its dependencies up through Arc.container(), so a bean may depend on one listed
        // after it.
        List<InjectableBean<?>> beans = List.of(
                new ReflectiveBean<>(HttpAuthenticator.class),
                new ReflectiveBean<>(HttpAuthorizer.class),
                new ReflectiveBean<>(PathMatchingHttpSecurityPolicy.class),
                new ReflectiveBean<>(AuthorizationController.class),
                new ReflectiveBean<>(SmallRyeHealthReporter.class),
                new ReflectiveBean<>(LivenessHealthRegistry.class),
                new ReflectiveBean<>(ReadinessHealthRegistry.class),
                new ReflectiveBean<>(AsyncHealthCheckFactory.class),
                new ReflectiveBean<>(OpenApiDocumentService.class),
                new ReflectiveBean<>(IdentityProviderManager.class,
                        () -> new ReflectiveBean<>(IdentityProviderManagerCreator.class).create(null).ipm()),
                // Request-scoped: the handler keeps the proxy, and each request has its own instance.
                new ReflectiveBean<>(CurrentVertxRequest.class) {
                    // There is one proxy for this bean, and it is made with this anonymous bean.
                    // The proxy's lookup in the request context therefore uses this bean as its
                    // key.
                    private final CurrentVertxRequest proxy = new CurrentVertxRequest_ClientProxy(this);

                    @Override
                    public CurrentVertxRequest get(CreationalContext<CurrentVertxRequest> context) {
                        // This replaces the inherited singleton get. Callers only ever receive the
                        // proxy, which looks up the current request's instance on each call, and
                        // never an object made by the cached create path.
                        return proxy;
                    }
                });
        // The three collections after the bean list are passed empty.
        return new Components(beans, List.of(), List.of(), Map.of());
    }
}
