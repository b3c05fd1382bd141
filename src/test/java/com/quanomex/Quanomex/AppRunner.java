package com.quanomex.Quanomex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import backend.ReplacementServer;

/**
 * Robolectric with the replacement server: started once, in-process, and the app pointed at it before the app's
 * Services class reads the setting. The server's classes and this one stay outside the sandbox, so tests reach the same server.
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

    /**
     * Each test starts the app anew, but the sandbox keeps the app's static state: the burn-after-read thread,
     * which the app starts once a process, is let go here so that the new application starts its own.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Field instance = sandbox.getRobolectricClassLoader().loadClass("com.quanomex.Quanomex.utils.RemThread")
                .getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .doNotAcquireClass(AppRunner.class)
                .build();
    }
}
