/*
 * Test helpers that share one static news API server for the whole JVM: startApi must run first,
 * because withApiDown reads the server's port and would fail on null. waitFor drives Robolectric's
 * main looper in small steps, so delayed posts and answers from the HTTP server's own threads get
 * handled. bind builds one adapter row outside any layout pass. hits and adRequests read back what
 * the stub tracker and the stub ad request wrote to the log.
 */
package com.daltazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import newsapi.NewsApiServer;

/**
 * The news API stand-in the app is pointed at, a wait on the main looper, and what the analytics and
 * ads stand-ins logged.
 */
public class TestSupport {

    /**
     * Null until startApi runs; after that it outlives each test, and withApiDown replaces it with
     * a new server on the same port.
     */
    private static NewsApiServer api;

    /**
     * Starts the API stand-in once, with the data file of -Dstub.data or else the sample, and
     * points the app at it.
     */
    public static void startApi() throws IOException {
        // Later calls do nothing, so every test in the JVM keeps the first server, its port and
        // the data it loaded.
        if (api == null) {
            api = NewsApiServer.start(dataFile(), 0);
            System.setProperty("api.base.url", api.getBaseUrl());
        }
    }

    /**
     * Runs the action while the API is down, then starts it again on the same port.
     */
    public static void withApiDown(Runnable action) throws IOException {
        // The port is kept so that the restarted server answers at the URL already stored in
        // api.base.url, which is not set again.
        int port = api.getPort();
        api.stop();
        try {
            action.run();
        } finally {
            // In finally, so the API is back up for later tests even when the action throws an
            // assertion error.
            api = NewsApiServer.start(dataFile(), port);
        }
    }

    private static File dataFile() {
        // A relative path is resolved against the working directory of the test JVM.
        return new File(System.getProperty("stub.data", "stubs/newsapi/sample.json"));
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A real-time limit of ten seconds; the condition is checked first, so one that already
        // holds returns without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            // idleFor moves the looper clock on by 20 ms and runs what falls due, so a task posted
            // 100 ms ahead runs after five passes; the short sleep leaves real time for work on
            // other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A row of the adapter, created and bound as the recycler view does.
     */
    @SuppressWarnings("unchecked")
    public static RecyclerView.ViewHolder bind(RecyclerView.Adapter adapter, ViewGroup parent, int position) {
        // The view type comes from the adapter for that position, so onCreateViewHolder picks the
        // matching row layout; parent is only passed to the adapter, and the holder is never added
        // to it.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    public static List<String> hits() {
        return logs("Tracker");
    }

    public static List<String> adRequests() {
        return logs("Ads");
    }

    /**
     * Messages come back in the order they were logged, in a new list the caller may change.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
