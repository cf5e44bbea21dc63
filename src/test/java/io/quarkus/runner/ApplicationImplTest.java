package io.quarkus.runner;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.MethodOrderer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ApplicationImplTest extends RunningApplication {

    @BeforeAll
    static void startWithSettings() throws Exception {
        // A response larger than the socket buffers stays in flight until the client reads it.
        Path big = Path.of(ApplicationImplTest.class.getResource("/META-INF/resources").toURI()).resolve("big.bin");
        try (OutputStream out = Files.newOutputStream(big)) {
            // The file is 32 MiB of zero bytes.
            out.write(new byte[32 * 1024 * 1024]);
        }
        start(Map.of("quarkus.http.cors", "true",
                "quarkus.http.auth.permission.closed.paths", "/closed/*",
                "quarkus.http.auth.permission.closed.policy", "deny",
                "quarkus.shutdown.timeout", "2s"));
    }

    @Test
    void oldPathsRedirectUnderQ() throws Exception {
        for (String path : List.of("/health", "/health/live", "/health/ready", "/health/group", "/health/well", "/openapi")) {
            HttpResponse<String> response = send(request(path));
            assertEquals(301, response.statusCode(), path);
            // The redirect puts /q in front of the same path, on the configured port 8081.
            assertEquals("http://localhost:8081/q" + path, response.headers().firstValue("Location").orElse(null));
        }
    }

    @Test
    void otherPathsReachTheApplicationHandler() throws Exception {
        HttpResponse<String> response = send(request("/anything"));
        assertEquals(404, response.statusCode());
        // A 404 carrying RESTEasy's message code shows the request went past the router to the
        // application handler.
        assertTrue(response.body().contains("RESTEASY003210"), response.body());
    }

    @Test
    void corsPreflightIsAnswered() throws Exception {
        HttpResponse<String> response = send(request("/anything").method("OPTIONS", java.net.http.HttpRequest.BodyPublishers.noBody())
                .header("Origin", "http://example.org").header("Access-Control-Request-Method", "POST"));
        assertEquals("http://example.org", response.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        assertEquals("POST", response.headers().firstValue("Access-Control-Allow-Methods").orElse(null));
    }

    @Test
    void denyPermissionClosesItsPathsOnly() throws Exception {
        assertEquals(403, send(request("/closed/file")).statusCode());
        assertEquals(404, send(request("/open/file")).statusCode());
    }

    @Test
    void staticFileIsServed() throws Exception {
        HttpResponse<String> response = send(request("/hello.txt"));
        assertEquals(200, response.statusCode());
        assertEquals("hello from a static file\n", response.body());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void stopWaitsForTheRequestsItHolds() throws Exception {
        // The stream is opened but not read, so the large response stays in flight.
        InputStream held = new URL("http://localhost:8081/big.bin").openStream();
        long start = System.nanoTime();
        CompletableFuture<Void> stop = CompletableFuture.runAsync(application::stop);
        int status = 200;
        // This polls every 50 ms, up to 100 times (about 5 s), until a request is no longer
        // answered with 200.
        for (int i = 0; i < 100 && status == 200; i++) {
            Thread.sleep(50);
            status = send(request("/hello.txt")).statusCode();
        }
        // Notified: new requests are turned away, and the stop waits for the one in flight, up to
        // quarkus.shutdown.timeout.
        assertEquals(503, status);
        // 503 appears while the stop is still waiting on the held stream.
        assertFalse(stop.isDone());
        stop.get(10, TimeUnit.SECONDS);
        // The stop took at least the 2 s shutdown timeout, because the held response never
        // finished.
        assertTrue(System.nanoTime() - start >= TimeUnit.SECONDS.toNanos(2));
        held.close();
    }
}
