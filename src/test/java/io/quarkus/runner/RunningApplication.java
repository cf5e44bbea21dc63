package io.quarkus.runner;

import org.junit.jupiter.api.AfterAll;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

/**
 * Starts the program in this JVM (one JVM for each test class), with the given settings as system
 * properties, and sends it requests.
 */
abstract class RunningApplication {

    static final HttpClient client = HttpClient.newHttpClient();
    static ApplicationImpl application;

    static void start(Map<String, String> settings) {
        System.setProperty("quarkus.http.port", "8081");
        settings.forEach(System::setProperty);
        application = new ApplicationImpl();
        application.start(new String[0]);
    }

    @AfterAll
    static void stop() {
        if (application.isStarted()) {
            application.stop();
        }
    }

    static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    static HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create("http://localhost:8081" + path));
    }
}
