package com.velrono.taoquanla;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Test helper: the app's server setting pointed at a local HTTP server, and waits that run the
 * main looper while the app's requests come back.
 */
public final class TestServer {

    private TestServer() {
    }

    /** Points the app's server setting at the server. */
    public static void pointAt(MockWebServer server) {
        System.setProperty("taoquanla.server", server.url("/").toString());
    }

    /** Runs the main looper until done holds, for about 5 s at the most. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the app's calls under way (OkHttp names their threads by URL), then runs what they posted. */
    public static void awaitCalls() throws InterruptedException {
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("OkHttp http")));
        settle();
    }

    /** Runs the main looper for a while, for what should not happen. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** One product of the server's JSON. */
    public static String prod(String title, String istm, String price, String coupon, String shareUrl) {
        return "{\"title\":\"" + title + "\",\"pictUrl\":\"\",\"istm\":\"" + istm + "\",\"zkFinalPrice\":\""
                + price + "\",\"couponAmount\":\"" + coupon + "\",\"volume\":\"100\",\"couponStartTime\":"
                + "\"2026-12-01\",\"couponEndTime\":\"2026-12-31\",\"couponShareUrl\":\"" + shareUrl
                + "\",\"itemUrl\":\"https://item.example/1\",\"smallImages\":[\"\",\"\"]}";
    }

    /** A search answer: status "0", totalPage and the products. */
    public static String page(int totalPage, String... prods) {
        return "{\"status\":\"0\",\"msg\":\"ok\",\"data\":{\"totalPage\":" + totalPage + ",\"data\":["
                + String.join(",", prods) + "]}}";
    }
}
