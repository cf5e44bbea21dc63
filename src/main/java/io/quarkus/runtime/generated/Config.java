package io.quarkus.runtime.generated;

import io.quarkus.resteasy.runtime.ResteasyVertxConfig;
import io.quarkus.runtime.LiveReloadConfig;
import io.quarkus.runtime.ThreadPoolConfig;
import io.quarkus.runtime.configuration.ConfigInstantiator;
import io.quarkus.runtime.configuration.ConfigUtils;
import io.quarkus.runtime.shutdown.ShutdownConfig;
import io.quarkus.smallrye.openapi.runtime.OpenApiRuntimeConfig;
import io.quarkus.vertx.core.runtime.config.VertxConfiguration;
import io.quarkus.vertx.http.runtime.HttpBuildTimeConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.PolicyMappingConfig;
import io.smallrye.config.SmallRyeConfig;
import org.eclipse.microprofile.config.spi.ConfigProviderResolver;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The config roots that the startup steps and the start read, each filled from
 * application.properties, system properties and the environment under its own prefix, with the
 * {@code @ConfigItem} defaults for what is not set.
 */
public class Config {

    // Registered before any root is read, so that every ConfigProvider.getConfig() sees this config.
    private static final SmallRyeConfig config = register(ConfigUtils.configBuilder(true).build());

    private static final Pattern PERMISSION = Pattern.compile("quarkus\\.http\\.auth\\.permission\\.([^.]+)\\..+");

    public static final HttpBuildTimeConfig HttpBuildTimeConfig = readPermissions(read(new HttpBuildTimeConfig(), "quarkus.http"));
    public static final HttpConfiguration HttpConfiguration = read(new HttpConfiguration(), "quarkus.http");
    public static final LiveReloadConfig LiveReloadConfig = read(new LiveReloadConfig(), "quarkus.live-reload");
    public static final ShutdownConfig ShutdownConfig = read(new ShutdownConfig(), "quarkus.shutdown");
    public static final VertxConfiguration VertxConfiguration = read(new VertxConfiguration(), "quarkus.vertx");
    public static final ThreadPoolConfig ThreadPoolConfig = read(new ThreadPoolConfig(), "quarkus.thread-pool");
    public static final OpenApiRuntimeConfig OpenApiRuntimeConfig = read(new OpenApiRuntimeConfig(), "quarkus.smallrye-openapi");
    public static final ResteasyVertxConfig ResteasyVertxConfig = read(new ResteasyVertxConfig(), "quarkus.resteasy.vertx");

    private static SmallRyeConfig register(SmallRyeConfig config) {
        ConfigProviderResolver.instance().registerConfig(config, Thread.currentThread().getContextClassLoader());
        return config;
    }

    // ConfigInstantiator's public handleObject names a root after its class, which gives the wrong
    // prefix for HttpBuildTimeConfig, OpenApiRuntimeConfig and ResteasyVertxConfig; its private
    // form takes the prefix.
    private static <T> T read(T root, String prefix) {
        try {
            Method handleObject = ConfigInstantiator.class.getDeclaredMethod("handleObject", String.class, Object.class,
                    SmallRyeConfig.class);
            handleObject.setAccessible(true);
            handleObject.invoke(null, prefix, root, config);
            return root;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + prefix, e);
        }
    }

    // ConfigInstantiator leaves map items empty: each quarkus.http.auth.permission.<name> is read here.
    private static HttpBuildTimeConfig readPermissions(HttpBuildTimeConfig root) {
        for (String name : config.getPropertyNames()) {
            Matcher permission = PERMISSION.matcher(name);
            if (permission.matches() && !root.auth.permissions.containsKey(permission.group(1))) {
                root.auth.permissions.put(permission.group(1),
                        read(new PolicyMappingConfig(), "quarkus.http.auth.permission." + permission.group(1)));
            }
        }
        return root;
    }
}
