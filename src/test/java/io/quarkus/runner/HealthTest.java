/*
 * Runs the service with default settings and checks the health endpoints under /q. Every group
 * answers 200 with JSON status UP. A check added to the reporter at run time turns the status DOWN
 * and the answer into 503.
 */
package io.quarkus.runner;

import io.quarkus.arc.Arc;
import io.smallrye.health.SmallRyeHealthReporter;
import org.eclipse.microprofile.health.HealthCheck;
import org.eclipse.microprofile.health.HealthCheckResponse;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HealthTest extends RunningApplication {

    @BeforeAll
    static void startWithDefaults() {
        start(Map.of());
    }

    @Test
    void healthEndpointsAnswerUp() throws Exception {
        for (String path : List.of("/q/health", "/q/health/live", "/q/health/ready", "/q/health/well", "/q/health/group")) {
            HttpResponse<String> response = send(request(path));
            assertEquals(200, response.statusCode(), path);
            assertEquals("application/json; charset=UTF-8", response.headers().firstValue("Content-Type").orElse(null));
            assertTrue(response.body().contains("\"status\": \"UP\""), response.body());
        }
    }

    @Test
    void failingCheckTurnsTheStatusDown() throws Exception {
        // The reporter comes from the same container that serves the endpoint, so a check added
        // here shows in the next response.
        SmallRyeHealthReporter reporter = Arc.container().instance(SmallRyeHealthReporter.class).get();
        HealthCheck disk = () -> HealthCheckResponse.down("disk");
        reporter.addHealthCheck(disk);
        try {
            HttpResponse<String> response = send(request("/q/health"));
            assertEquals(503, response.statusCode());
            assertTrue(response.body().contains("\"name\": \"disk\""), response.body());
        } finally {
            // The check is removed in finally, so later tests see UP whether or not these asserts
            // pass.
            reporter.removeHealthCheck(disk);
        }
    }
}
