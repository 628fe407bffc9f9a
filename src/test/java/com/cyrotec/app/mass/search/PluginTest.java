/*
 * Shares one server across all tests of a class, started before the first test and stopped after
 * the last. The plug-in's singletons are reset before every test, because each test gets a new
 * application. Each test also replaces the current thread's uncaught-exception handler so that
 * such an error becomes an AssertionError.
 */
package com.cyrotec.app.mass.search;

import com.cyrotec.app.mass.pluginConnector.StandInServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: the stand-in server runs on a free port for the class, and each test starts
 * with the application Robolectric made for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HostDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startPlugin() throws Exception {
        // Must run before the test touches SearchPrefrences or SearchHistoryManager.
        HostDriver.resetPluginSingletons();
        // An error left unhandled on the main thread would close the app; here it fails the test.
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> {
            throw new AssertionError(error);
        });
    }
}
