package io.quarkus.runner;

import io.quarkus.runtime.Quarkus;

public class GeneratedMain {

    // Quarkus.run loads ApplicationImpl by its name and gives it signals, stop and exit code.
    public static void main(String... args) {
        Quarkus.run(args);
    }
}
