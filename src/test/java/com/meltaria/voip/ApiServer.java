package com.meltaria.voip;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.meltaria.voip.stub.ProviderApi;
import com.meltaria.voip.toolbox.AssetExtractor;

import java.io.File;

import org.junit.rules.ExternalResource;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test rule: a fresh provider web API stand-in for each test, and AsyncTasks held on a background
 * executor that {@link #settle()} runs, together with the main looper, until no work is left.
 */
public final class ApiServer extends ExternalResource {
    public ProviderApi api;
    private final PausedExecutorService background = new PausedExecutorService();

    @Override
    protected void before() throws Exception {
        api = ProviderApi.start();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @Override
    protected void after() {
        api.stop();
        background.shutdownNow();
    }

    /** Runs the queued AsyncTasks and the main looper until neither has anything left to do. */
    public void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0 || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Unpacks the database asset where the provider opens it, as ui.Register does on a device. */
    public static void installDb(Context context) throws Exception {
        final File db = context.getDatabasePath("meltaria.db");
        AssetExtractor.extractGzipAsset(context, "zipPrepoDB", db.getParent(), db.getName());
    }
}
