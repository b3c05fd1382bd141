package com.quanomex.Quanomex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.ReplacementServer;

/**
 * Robolectric with the replacement server: started once, in-process, and the app pointed at it before the app's
 * Services class reads the setting. The server's classes stay outside the sandbox, so tests reach the same server.
 */
public class AppRunner extends RobolectricTestRunner {
    public static final ReplacementServer SERVER;

    static {
        try {
            SERVER = ReplacementServer.start(0, 0);
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("quanomex.host", "http://127.0.0.1:" + SERVER.getHttpPort() + "/");
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .build();
    }
}
