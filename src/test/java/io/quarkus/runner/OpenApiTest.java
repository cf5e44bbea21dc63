/*
 * Starts with an OpenAPI title set through a system property and checks that /q/openapi serves
 * YAML by default and JSON when asked, both with that title.
 */
package io.quarkus.runner;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OpenApiTest extends RunningApplication {

    @BeforeAll
    static void startWithTitle() {
        start(Map.of("mp.openapi.extensions.smallrye.info.title", "Renamed"));
    }

    @Test
    void documentIsServedAsYamlOrJson() throws Exception {
        HttpResponse<String> yaml = send(request("/q/openapi"));
        assertEquals(200, yaml.statusCode());
        assertTrue(yaml.body().contains("openapi: 3.0.3") && yaml.body().contains("title: Renamed"), yaml.body());
        // The Accept header alone selects JSON, and the quoted key format of the title shows which
        // format was served.
        HttpResponse<String> json = send(request("/q/openapi").header("Accept", "application/json"));
        assertTrue(json.body().contains("\"title\" : \"Renamed\""), json.body());
    }
}
