package io.quarkus.deployment.steps;

import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.vertx.http.runtime.HttpBuildTimeConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;

import java.util.function.Supplier;

public class VertxHttpProcessor$openSocket_2064782366 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxHttpProcessor.openSocket");
        // Three slots: recorder at 0 and the two config objects at 1 and 2.
        deploy_0(context, new Object[3]);
    }

    public void deploy_0(StartupContext context, Object[] array) {
        // Everything is inside the try, so any throwable from setup or startServer leaves through
        // rethrow.
        try {
            array[1] = Config.HttpBuildTimeConfig;
            array[2] = Config.HttpConfiguration;
            array[0] = new VertxHttpRecorder();
            Object vertx = context.getValue("proxykey24");
            Object shutdownContext = context.getValue("io.quarkus.runtime.ShutdownContext");
            Object buildTimeConfig = array[1];
            Object httpConfiguration = array[2];
            LaunchMode mode = LaunchMode.NORMAL;
            // Virtual start is off and the socket is opened.
            Boolean startVirtual = false;
            Boolean startSocket = true;
            Object ioThreads = context.getValue("proxykey20");
            ((VertxHttpRecorder) array[0])
                    .startServer((Supplier) vertx, (ShutdownContext) shutdownContext, (HttpBuildTimeConfig) buildTimeConfig,
                    (HttpConfiguration) httpConfiguration, mode, startVirtual, startSocket, (Supplier) ioThreads, "");
        } catch (Throwable throwable) {
            // rethrow never returns; this throw is only there so the catch block ends in a throw.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is unchecked, so the original throwable propagates unchanged, checked or
        // not.
        throw (T) throwable;
    }
}
