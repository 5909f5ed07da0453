/*
 * Test host only (no counterpart in the app): the app's NdkApplication, started with the app's
 * server setting pointed at the local stand-in server (LocalAppServer) before the app builds its
 * clients. Registered for every Robolectric run in src/test/resources/robolectric.properties
 * (application=), because NdkApplication.onCreate -> AppRepository.init builds
 * ApiClientProvider's client once, with the base URL of that moment, before any test code runs.
 */
package app.remote;

import com.tellavex.kidsworld.common.NdkApplication;

public class LocalServerApplication extends NdkApplication {
    @Override
    public void onCreate() {
        try {
            System.setProperty("kidsworld.server", LocalAppServer.shared().url());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("local app server: " + e, e);
        }
        super.onCreate();
    }
}
