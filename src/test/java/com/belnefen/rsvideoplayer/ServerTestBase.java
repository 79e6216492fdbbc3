package com.belnefen.rsvideoplayer;

import com.belnefen.rsvideoplayer.preferences.ServerSettings;
import com.belnefen.rsvideoplayer.stubs.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Starts the stand-in server for each test class and points the app at it. */
public abstract class ServerTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(null);
        System.setProperty(ServerSettings.PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
