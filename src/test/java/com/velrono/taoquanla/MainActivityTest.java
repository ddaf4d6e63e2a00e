/*
 * Robolectric tests of the launch screen against a MockWebServer that TestServer points the app at
 * before each test. Most tests enqueue a 404 so the version check at start finds nothing, and one
 * serves NEWER and expects its APK to be downloaded. Others check the version comparison and XML
 * parsing, the double back press that exits, and the search entry.
 */
package com.velrono.taoquanla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.velrono.taoquanla.entity.bean.UpdateInfo;
import com.velrono.taoquanla.ui.activity.MainActivity;
import com.velrono.taoquanla.ui.activity.SearchActivity;
import com.velrono.taoquanla.util.AppUpgradeUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Well-formed version.xml offering versionCode 2.
     */
    private static final String NEWER = "<update><versionCode>2</versionCode><url>http://127.0.0.1/new.apk</url></update>";

    /**
     * As a JUnit rule, the server starts before each test and shuts down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.pointAt(server);
    }

    private MainActivity launch() {
        // Asserts that the manifest's launcher entry is MainActivity, then launches it with that
        // intent, as a launcher would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void startShowsHomeWithSearchEntry() {
        // A 404 for version.xml means no update is found, so only the home screen is under test.
        server.enqueue(new MockResponse().setResponseCode(404));
        MainActivity activity = launch();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toSearchTv).getVisibility());
    }

    @Test
    public void newerVersionOnServerStartsApkDownload() throws Exception {
        server.enqueue(new MockResponse().setBody(NEWER));
        launch();
        // takeRequest blocks until the app's request arrives, then the path it fetched is checked.
        assertEquals("/version.xml", server.takeRequest().getPath());
        // The download is queued asynchronously, so the test polls until exactly one request
        // appears.
        TestServer.waitUntil(() -> downloads().getRequestCount() == 1);
        assertEquals("http://127.0.0.1/new.apk", shadowOf(downloads().getRequest(0)).getUri().toString());
    }

    @Test
    public void onlyStrictlyNewerReadableVersionDownloads() {
        server.enqueue(new MockResponse().setResponseCode(404));
        MainActivity activity = launch();
        // Neither an equal nor a lower version may queue a download; only a strictly greater code
        // counts.
        activity.onSuccess(new UpdateInfo(1, "http://127.0.0.1/same.apk"));
        activity.onSuccess(new UpdateInfo(0, "http://127.0.0.1/old.apk"));
        assertEquals(0, downloads().getRequestCount());
        AppUpgradeUtil upgrade = AppUpgradeUtil.getInstance();
        // A JSON body and an XML root other than update both parse to null.
        assertNull(upgrade.getUpdateInfo(new ByteArrayInputStream("{\"versionCode\":2}".getBytes(StandardCharsets.UTF_8))));
        assertNull(upgrade.getUpdateInfo(new ByteArrayInputStream("<html><url>x</url></html>".getBytes(StandardCharsets.UTF_8))));
        UpdateInfo info = upgrade.getUpdateInfo(new ByteArrayInputStream(NEWER.getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, info.getVersionCode());
    }

    @Test
    public void doubleBackWithinTwoSecondsLeaves() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        MainActivity activity = launch();
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // After more than two seconds, the next press counts as a first press again, so it warns
        // and does not finish.
        Thread.sleep(2100);
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The third press comes within two seconds and must call System.exit(0). A security
        // manager that throws in checkExit turns the exit into an exception the test can catch,
        // and the old manager is restored in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Before exiting, the activity must be finishing and must have asked ActivityManager to
        // kill its background processes, which the shadow records by package name.
        assertTrue(activity.isFinishing());
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals(context.getPackageName(), shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void searchEntryOpensSearch() {
        server.enqueue(new MockResponse().setResponseCode(404));
        MainActivity activity = launch();
        // The click must start SearchActivity, which the shadow records as the next started
        // activity.
        activity.findViewById(R.id.toSearchTv).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
