package com.normemex.missgorgeous.start;

import android.os.Looper;

import com.normemex.missgorgeous.api.ApiClient;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: Robolectric plays Android, and the REST stand-in runs in the same JVM.
 * Call {@link #start()} inside a Robolectric sandbox before the app first touches ApiClient.
 */
public final class Host {

    private Host() {
    }

    /**
     * Starts the REST stand-in (once per JVM), points the app at it through the api.host
     * setting, and makes Retrofit deliver its callbacks on the main thread, as it does on a device
     * (it picks that by java.vm.name, which is "Dalvik" there).
     */
    public static StandInServer start() {
        StandInServer server = StandInServer.shared();
        System.setProperty("api.host", server.url());
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, ApiClient.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
        return server;
    }

    /**
     * Runs the main looper until no request to the server is in flight and nothing is left to
     * run on the main thread.
     */
    public static void idle() {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (apiClient().dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("the app did not settle");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static OkHttpClient apiClient() {
        try {
            Field client = ApiClient.class.getDeclaredField("client");
            client.setAccessible(true);
            return (OkHttpClient) client.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
