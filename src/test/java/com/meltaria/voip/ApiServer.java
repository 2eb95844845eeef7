package com.meltaria.voip;

import android.content.Context;

import com.meltaria.voip.host.Host;
import com.meltaria.voip.stub.ProviderApi;
import com.meltaria.voip.toolbox.AssetExtractor;
import com.meltaria.voip.toolbox.PasswordHasher;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.rules.ExternalResource;

/**
 * Test rule: a fresh provider web API stand-in for each test, and the Android host stand-in that
 * runs the program's screens, services, AsyncTasks and threads.
 */
public final class ApiServer extends ExternalResource {
    public ProviderApi api;
    public Host host;

    @Override
    protected void before() throws Exception {
        api = ProviderApi.start();
        host = new Host();
    }

    @Override
    protected void after() {
        api.stop();
        host.stop();
    }

    /** Runs the queued AsyncTasks and the main looper until neither has anything left to do. */
    public void settle() {
        host.settle();
    }

    /** An account the provider already has, made the way the app's sign-up makes one. */
    public static void account(String name, String password, String deviceId) throws Exception {
        try (InputStream in = new URL("https://api.voipservice.example/register?username=" + name + "&userpwd="
                + PasswordHasher.hashPassword(password) + "&deviceId=" + deviceId + "&email=" + name + "@mail.example").openStream()) {
            in.readAllBytes();
        }
    }

    /** Unpacks the database asset where the provider opens it, as ui.Register does on a device. */
    public static void installDb(Context context) throws Exception {
        final File db = context.getDatabasePath("meltaria.db");
        AssetExtractor.extractGzipAsset(context, "zipPrepoDB", db.getParent(), db.getName());
    }
}
