/*
 * Drives RequestManager.requestAsyn against a MockWebServer and records which callback fires and
 * with what. request clears the shared calls list, queues one response and starts a call to the
 * "search" path. It then waits for the OkHttp threads to end and the main looper to run what they
 * posted, and joins the record with ";". The single test walks through a good page, a non-zero
 * status with and without msg, an unparseable body, an HTTP 500 and no active network.
 */
package com.velrono.taoquanla;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.velrono.taoquanla.entity.response.SearchProdResponse;
import com.velrono.taoquanla.http.ReqCallBack;
import com.velrono.taoquanla.http.RequestManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Rule
    public final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by callbacks run on the main looper and read only after awaitCalls, so each request
     * sees just its own callbacks.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // The server setting must be in place before RequestManager sends anything.
        TestServer.pointAt(server);
    }

    private String request(MockResponse response) throws Exception {
        calls.clear();
        server.enqueue(response);
        RequestManager.getInstance(context).requestAsyn("search", new ReqCallBack<SearchProdResponse>() {
            @Override
            public void onReqSuccess(SearchProdResponse result) {
                calls.add("success " + result.getTotalPage());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // super runs ReqCallBack's own failure handling before the message is recorded.
                super.onReqFailed(errorMsg);
                calls.add("failed " + errorMsg);
            }

            @Override
            public void onNetError() {
                calls.add("net");
            }
        });
        TestServer.awaitCalls();
        return String.join(";", calls);
    }

    @Test
    public void callbacksFollowStatusBodyHttpAndNetwork() throws Exception {
        assertEquals("success 3", request(new MockResponse().setBody(TestServer.page(3))));
        assertEquals("failed 参数错误", request(new MockResponse().setBody("{\"status\":\"2\",\"msg\":\"参数错误\"}")));
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        // A status without msg reaches onReqFailed as null, which is joined as the text "null".
        assertEquals("failed null", request(new MockResponse().setBody("{\"status\":\"2\"}")));
        assertEquals("failed 数据解析错误", request(new MockResponse().setBody("<html>")));
        assertEquals("failed 服务器错误", request(new MockResponse().setResponseCode(500)));

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, onReqFailed comes first and then onNetError. No request reaches
        // the server, so the count stays at the five made earlier.
        assertEquals("failed 网络未连接;net", request(new MockResponse().setBody(TestServer.page(3))));
        assertEquals(5, server.getRequestCount());
    }
}
