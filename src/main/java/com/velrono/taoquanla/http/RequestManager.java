/*
 * Process-wide OkHttp wrapper that sends GET and url-encoded or JSON POST requests to the server
 * base plus "tb/" and reports results to ReqCallBack hooks on the main thread. An asynchronous
 * call checks connectivity, calls onBefore on the caller's thread, then enqueues with
 * ResultCallBack. ResultCallBack parses the body into BaseResult<T> using the callback's mType and
 * posts success or failure through the main-looper handler, each followed by onAfter. The
 * synchronous variants block the calling thread and only log. A separate path fetches version.xml
 * and gives the parsed UpdateInfo to a listener.
 */
package com.velrono.taoquanla.http;

import android.content.Context;
import android.os.Handler;

import com.velrono.taoquanla.App;
import com.velrono.taoquanla.entity.bean.UpdateInfo;
import com.velrono.taoquanla.entity.response.BaseResult;
import com.velrono.taoquanla.inter.OnXmlUpgradeCallBackListener;
import com.velrono.taoquanla.util.AppUpgradeUtil;
import com.velrono.taoquanla.util.CollectionUtil;
import com.velrono.taoquanla.util.Dlog;
import com.velrono.taoquanla.util.GsonUtil;
import com.velrono.taoquanla.util.NetUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings("WeakerAccess")
public class RequestManager {
    /**
     * These values pick the branch in requestSyn and requestAsyn; any other int matches no case,
     * so nothing is sent.
     */
    public static final int TYPE_GET = 0;
    public static final int TYPE_POST_JSON = 1;
    public static final int TYPE_POST_FORM = 2;
    private static final String TAG = "RequestManager";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile RequestManager mInstance;
    private final static MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private final static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private final static MediaType MULTIPART_BODY = MultipartBody.FORM;
    private final static MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
    private final static MediaType MEDIA_TYPE_PNG = MediaType.parse("image/jpg");
    private OkHttpClient mOkHttpClient;
    private Handler okHttpHandler;
    private Gson mGson;

    private RequestManager(Context context) {
        // Each timeout is 10 seconds; exceeding one ends in ResultCallBack.onFailure, which
        // reports "访问失败".
        mOkHttpClient = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).build();
        // Every hook dispatch below is posted through this handler, so callbacks run on the UI
        // thread, not on OkHttp's worker threads.
        okHttpHandler = new Handler(context.getMainLooper());
        mGson = new Gson();
    }

    public static RequestManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RequestManager.class) {
                if (mInstance == null) {
                    // The context is used only to reach the main looper and is not kept; later
                    // calls with any other Context return this same instance.
                    mInstance = new RequestManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * 服务器地址，可由系统属性 taoquanla.server 指定（例如本机的替身服务器）
     */
    private static String serverUrl() {
        // The property is read on every request, so changing it redirects later calls. Callers
        // append "tb/" or "version.xml" directly, so a custom value needs a trailing slash like
        // the default.
        return System.getProperty("taoquanla.server", "http://203.0.113.10:9000/");
    }

    private Request.Builder addHeaders() {
        // A new builder per request; no headers are added yet.
        return new Request.Builder();
    }

    /**
     * 同步请求
     *
     * @param requestType 0 get请求, 1 post请求, 2 post表单请求
     */
    public void requestSyn(String reqUrl, int requestType, HashMap<String, String> params) {
        // Runs on the calling thread and blocks until the response arrives, so it must not be
        // called on the main thread.
        switch (requestType) {
            case TYPE_GET:
                requestGetBySyn(reqUrl, params);
                break;
            case TYPE_POST_JSON:
                requestPostBySyn(reqUrl, params);
                break;
            case TYPE_POST_FORM:
                requestPostBySynWithForm(reqUrl, params);
                break;
            default:
                break;
        }
    }

    /**
     * 同步get请求
     */
    private void requestGetBySyn(String actionUrl, HashMap<String, String> paramsMap) {
        StringBuilder tempParams = new StringBuilder();
        try {
            int pos = 0;
            if (!CollectionUtil.isEmpty(paramsMap)) {
                // Iteration follows HashMap order, not insertion order; pos puts "&" before every
                // pair except the first.
                for (String key : paramsMap.keySet()) {
                    if (pos > 0) {
                        tempParams.append("&");
                    }
                    // Only values are URL-encoded, e.g. {"q":"a b"} becomes "q=a+b"; a null value
                    // makes encode throw, which the catch below logs.
                    tempParams.append(String.format("%s=%s", key, URLEncoder.encode(paramsMap.get(key), "utf-8")));
                    pos++;
                }
            }
            // With no parameters the URL still ends in "?", e.g. "list" becomes the base plus
            // "tb/list?".
            String requestUrl = String.format("%s%s?%s", serverUrl() + "tb/", actionUrl, tempParams.toString());
            Request request = addHeaders().url(requestUrl).build();
            // The body is read and discarded; failures only reach the log.
            mOkHttpClient.newCall(request).execute().body().string();
        } catch (Exception e) {
            Dlog.E(TAG, e.toString());
        }
    }

    /**
     * 同步post请求
     */
    private void requestPostBySyn(String actionUrl, HashMap<String, String> paramsMap) {
        try {
            StringBuilder tempParams = new StringBuilder();
            int pos = 0;
            if (!CollectionUtil.isEmpty(paramsMap)) {
                for (String key : paramsMap.keySet()) {
                    if (pos > 0) {
                        tempParams.append("&");
                    }
                    tempParams.append(String.format("%s=%s", key, URLEncoder.encode(paramsMap.get(key), "utf-8")));
                    pos++;
                }
            }
            String requestBody = tempParams.toString();
            String requestUrl = String.format("%s%s", serverUrl() + "tb/", actionUrl);
            // The hand-built string goes out as an application/x-www-form-urlencoded body.
            RequestBody body = RequestBody.create(MEDIA_TYPE_FORM, requestBody);
            Request request = addHeaders().url(requestUrl).post(body).build();
            Response response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                Dlog.E(TAG, "response ----->" + response.body().string());
            }
            // Closed on both the success and the non-success path.
            response.close();
        } catch (Exception e) {
            Dlog.E(TAG, e.toString());
        }
    }

    /**
     * 同步post表单请求
     */
    private void requestPostBySynWithForm(String actionUrl, HashMap<String, String> paramsMap) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            if (!CollectionUtil.isEmpty(paramsMap)) {
                for (String key : paramsMap.keySet()) {
                    // FormBody encodes keys and values itself, so no URLEncoder step is needed
                    // here.
                    builder.add(key, paramsMap.get(key));
                }
            }
            RequestBody formBody = builder.build();
            String requestUrl = String.format("%s%s", serverUrl() + "tb/", actionUrl);
            Request request = addHeaders().url(requestUrl).post(formBody).build();
            Response response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                Dlog.E(TAG, "response ----->" + response.body().string());
            }
            response.close();
        } catch (Exception e) {
            Dlog.E(TAG, e.toString());
        }
    }

    /**
     * 异步请求，默认post，无参数
     */
    public <T> Call requestAsyn(String reqUrl, ReqCallBack<T> reqCallBack) {
        // Passes null parameters on; the next overload defaults to TYPE_POST_JSON.
        return requestAsyn(reqUrl, null, reqCallBack);
    }


    /**
     * 异步请求，默认post
     */
    public <T> Call requestAsyn(String reqUrl, HashMap<String, String> paramsMap, ReqCallBack<T> reqCallBack) {
        return requestAsyn(reqUrl, TYPE_POST_JSON, paramsMap, reqCallBack);
    }

    /**
     * 异步请求，无参数
     */
    public <T> Call requestAsyn(String reqUrl, int reqType, ReqCallBack<T> reqCallBack) {
        return requestAsyn(reqUrl, reqType, null, reqCallBack);
    }

    /**
     * 异步请求
     */
    public <T> Call requestAsyn(String reqUrl, int reqType, HashMap<String, String> paramsMap, ReqCallBack<T> reqCallBack) {
        // When offline, onReqFailed("网络未连接") and onNetError are both posted, and each is followed
        // by onAfter, so onAfter runs twice; the caller gets null.
        if (!isNetAvailable(App.getInstance(), reqCallBack)) {
            return null;
        }
        Call call = null;
        switch (reqType) {
            case TYPE_GET:
                call = requestGetByAsyn(reqUrl, paramsMap, reqCallBack);
                break;
            case TYPE_POST_JSON:
                call = requestPostByAsyn(reqUrl, paramsMap, reqCallBack);
                break;
            case TYPE_POST_FORM:
                call = requestPostByAsynWithForm(reqUrl, paramsMap, reqCallBack);
                break;
            default:
                break;
        }
        // Null for an unknown type, or when a builder caught an exception.
        return call;
    }

    /**
     * 异步get请求
     */
    private <T> Call requestGetByAsyn(String actionUrl, HashMap<String, String> paramsMap, ReqCallBack<T> reqCallBack) {
        StringBuilder tempParams = new StringBuilder();
        try {
            // A null map becomes empty, so the loop is skipped and the URL ends in "?".
            if (paramsMap == null) {
                paramsMap = new HashMap<>();
            }
            int pos = 0;
            if (!CollectionUtil.isEmpty(paramsMap)) {
                for (String key : paramsMap.keySet()) {
                    if (pos > 0) {
                        tempParams.append("&");
                    }
                    tempParams.append(String.format("%s=%s", key, URLEncoder.encode(paramsMap.get(key), "utf-8")));
                    pos++;
                }
            }
            String requestUrl = String.format("%s%s?%s", serverUrl() + "tb/", actionUrl, tempParams.toString());
            Request request = addHeaders().url(requestUrl).build();
            // Called synchronously before enqueue, so it runs on the caller's thread ahead of any
            // other hook.
            reqCallBack.onBefore(request);
            Call call = mOkHttpClient.newCall(request);
            // OkHttp calls ResultCallBack on its own thread; ResultCallBack posts the hooks back
            // through okHttpHandler.
            call.enqueue(new ResultCallBack(reqCallBack));
            return call;
        } catch (Exception e) {
            Dlog.E(TAG, e.toString());
        }
        // Reached only after an exception; no hook runs, so the caller must handle the null.
        return null;
    }

    /**
     * 异步post请求
     */
    private <T> Call requestPostByAsyn(String actionUrl, HashMap<String, String> paramsMap, ReqCallBack<T> reqCallBack) {
        try {
            if (paramsMap == null) {
                paramsMap = new HashMap<>();
            }
            StringBuilder tempParams = new StringBuilder();
            int pos = 0;
            if (!CollectionUtil.isEmpty(paramsMap)) {
                for (String key : paramsMap.keySet()) {
                    if (pos > 0) {
                        tempParams.append("&");
                    }
                    tempParams.append(String.format("%s=%s", key, URLEncoder.encode(paramsMap.get(key), "utf-8")));
                    pos++;
                }
            }
            String requestBody = tempParams.toString();
            RequestBody body = RequestBody.create(MEDIA_TYPE_FORM, requestBody);
            String requestUrl = String.format("%s%s", serverUrl() + "tb/", actionUrl);
            Request request = addHeaders().url(requestUrl).post(body).build();
            // As in the other builders, onBefore precedes enqueue, and the returned Call can be
            // cancelled by the caller.
            reqCallBack.onBefore(request);
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new ResultCallBack(reqCallBack));
            return call;
        } catch (Exception e) {
            Dlog.E(TAG, e.toString());
        }
        return null;
    }

    /**
     * 异步post json请求
     */
    public <T> Call requestPostJsonByAsyn(String actionUrl, HashMap<String, Object> paramsMap, ReqCallBack<T> reqCallBack) {
        try {
            // This public method does its own connectivity check because it does not go through
            // requestAsyn.
            if (!isNetAvailable(App.getInstance(), reqCallBack)) {
                return null;
            }
            if (paramsMap == null) {
                // A null map returns null without calling any hook.
                return null;
            }
            // The map is serialized as a JSON object, so values may be nested objects or lists,
            // unlike the String-only maps elsewhere.
            String requestBody = GsonUtil.obj2String(paramsMap);
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, requestBody);
            String requestUrl = String.format("%s%s", serverUrl() + "tb/", actionUrl);
            Request request = addHeaders().url(requestUrl).post(body).build();
            reqCallBack.onBefore(request);
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new ResultCallBack(reqCallBack));
            return call;
        } catch (Exception e) {
            Dlog.E(TAG, e.toString());
        }
        return null;
    }

    /**
     * 异步post表单请求
     */
    private <T> Call requestPostByAsynWithForm(String actionUrl, HashMap<String, String> paramsMap, ReqCallBack<T> reqCallBack) {
        try {
            if (paramsMap == null) {
                paramsMap = new HashMap<>();
            }
            FormBody.Builder builder = new FormBody.Builder();
            if (!CollectionUtil.isEmpty(paramsMap)) {
                for (String key : paramsMap.keySet()) {
                    builder.add(key, paramsMap.get(key));
                }
            }
            RequestBody formBody = builder.build();
            String requestUrl = String.format("%s%s", serverUrl() + "tb/", actionUrl);
            Request request = addHeaders().url(requestUrl).post(formBody).build();
            reqCallBack.onBefore(request);
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new ResultCallBack(reqCallBack));
            return call;
        } catch (Exception e) {
            Dlog.E(TAG, e.toString());
        }
        return null;
    }

    /**
     * Posts the failure and net-error hooks before returning false, so callers only need to
     * return.
     */
    private boolean isNetAvailable(Context context, ReqCallBack reqCallBack) {
        if (!NetUtil.isNetworkAvailable(context)) {
            failedCallBack("网络未连接", reqCallBack);
            netErrorCallBack(reqCallBack);
            return false;
        }
        return true;
    }

    /**
     * Variant without hooks, used by the update check, where being offline is silent.
     */
    private boolean isNetAvailable(Context context) {
        if (!NetUtil.isNetworkAvailable(context)) {
            return false;
        }
        return true;
    }

    /**
     * The result is logged on the calling thread before dispatch.
     */
    private <T> void successCallBack(final T result, final ReqCallBack<T> reqCallBack) {
        Dlog.E(TAG, "successCallBack：" + result);
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback is skipped; otherwise onReqSuccess always comes before onAfter.
                if (reqCallBack != null) {
                    reqCallBack.onReqSuccess(result);
                    reqCallBack.onAfter();
                }
            }
        });
    }

    /**
     * The base onReqFailed shows the message as a toast unless a subclass overrides it.
     */
    private <T> void failedCallBack(final String errorMsg, final ReqCallBack<T> reqCallBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reqCallBack != null) {
                    reqCallBack.onReqFailed(errorMsg);
                    reqCallBack.onAfter();
                    Dlog.E(TAG, "failedCallBack：" + errorMsg);
                }
            }
        });
    }

    private <T> void netErrorCallBack(final ReqCallBack<T> reqCallBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reqCallBack != null) {
                    reqCallBack.onNetError();
                    reqCallBack.onAfter();
                }
            }
        });
    }

    /**
     * 异步请求升级xml文件
     */
    public void requestUpdateInfoByAsyn(OnXmlUpgradeCallBackListener onXmlUpgradeCallBackListener) {
        try {
            // Offline or on an exception the listener is never called.
            if (!isNetAvailable(App.getInstance())) {
                return;
            }
            // version.xml sits at the server root, not under "tb/" like the other requests.
            String updateConfigUrl = serverUrl() + "version.xml";
            Request request = addHeaders().url(updateConfigUrl).build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new UpdateInfoCallBack(onXmlUpgradeCallBackListener));
        } catch (Exception e) {
            Dlog.E(TAG, e.toString());
        }
    }

    private class UpdateInfoCallBack implements Callback {
        private OnXmlUpgradeCallBackListener onXmlUpgradeCallBackListener;

        private UpdateInfoCallBack(OnXmlUpgradeCallBackListener onXmlUpgradeCallBackListener) {
            this.onXmlUpgradeCallBackListener = onXmlUpgradeCallBackListener;
        }

        /**
         * Network failures are dropped and the listener is not told.
         */
        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) {
            if (response.isSuccessful()) {
                // Parsing reads the body stream on OkHttp's thread; the listener is posted only
                // when parsing yields a non-null UpdateInfo.
                final UpdateInfo updateInfo = AppUpgradeUtil.getInstance().getUpdateInfo(response.body().byteStream());
                if (updateInfo != null) {
                    okHttpHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onXmlUpgradeCallBackListener != null) {
                                onXmlUpgradeCallBackListener.onSuccess(updateInfo);
                            }
                        }
                    });
                }
            }
            // Closed after the stream has been read, whether or not the response succeeded.
            response.close();
        }
    }

    private class ResultCallBack implements Callback {
        /**
         * Raw type, so mType is read from any callback and getData() is passed through unchecked.
         */
        private ReqCallBack reqCallBack;

        private ResultCallBack(ReqCallBack reqCallBack) {
            this.reqCallBack = reqCallBack;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Covers timeouts and connection errors; the IOException detail is only logged, and
            // the user-facing text is generic.
            failedCallBack("访问失败", reqCallBack);
            Dlog.E(TAG, e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                // string() reads the whole body and closes the response.
                String string = response.body().string();
                try {
                    // Gson builds BaseResult<T> from mType. An empty body parses to null, so the
                    // getStatus call throws and the catch reports "数据解析错误".
                    BaseResult resultData = mGson.fromJson(string, reqCallBack.mType);
                    // 状态 "0" 表示成功
                    if ("0".equals(resultData.getStatus())) {
                        // Only the exact string "0" counts as success; any other status, including
                        // null, goes to onReqFailed with the server's message.
                        successCallBack(resultData.getData(), reqCallBack);
                    } else {
                        failedCallBack(resultData.getMsg(), reqCallBack);
                    }
                } catch (Exception e) {
                    // Also catches a ClassCastException or a malformed JSON body; exceptions
                    // thrown inside the hooks are not caught here, because the hooks run later on
                    // the main thread.
                    failedCallBack("数据解析错误", reqCallBack);
                }

            } else {
                // Any non-2xx code is reported as "服务器错误" without reading the body.
                response.close();
                failedCallBack("服务器错误", reqCallBack);
            }
        }
    }
}
