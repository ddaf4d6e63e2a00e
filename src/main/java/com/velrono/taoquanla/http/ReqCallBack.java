/*
 * Base class for request callbacks: a subclass fixes T, the constructor records BaseResult<T> as
 * the type RequestManager parses responses into, and the overridable hooks run around each
 * request.
 */
package com.velrono.taoquanla.http;

import android.text.TextUtils;

import com.velrono.taoquanla.App;
import com.velrono.taoquanla.entity.response.BaseResult;
import com.velrono.taoquanla.util.ParameterizedTypeImpl;
import com.velrono.taoquanla.util.ToastUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

public abstract class ReqCallBack<T> {
    /**
     * Read by RequestManager's ResultCallBack as the Gson target; for a subclass of
     * ReqCallBack<UpdateInfo> it holds BaseResult<UpdateInfo>.
     */
    Type mType;

    public ReqCallBack() {
        mType = getSuperclassTypeParameter(getClass());
    }

    /**
     * 解析子类的泛型参数，并包装为 BaseResult<T> 类型
     */
    private Type getSuperclassTypeParameter(Class<?> subclass) {
        // getClass() gives the runtime class, so only its direct superclass is inspected: a raw
        // subclass, or one two levels down such as B extends A extends ReqCallBack<X>, reaches the
        // exception below.
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return new ParameterizedTypeImpl(BaseResult.class, new Type[]{parameterized.getActualTypeArguments()[0]});
    }

    /**
     * 请求成功回调
     */
    public abstract void onReqSuccess(T result);

    /**
     * 请求失败回调
     */
    public void onReqFailed(String errorMsg) {
        // Null or empty messages show no toast.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showShort(App.getInstance(), errorMsg);
        }
    }

    /**
     * 网络未连接回调
     */
    public void onNetError() {

    }

    /**
     * 请求之前回调
     */
    public void onBefore(Request request) {

    }

    /**
     * 请求之后回调
     */
    public void onAfter() {

    }

    /**
     * 请求异常回调
     */
    public void onError(Request request, Exception e) {

    }

    /**
     * 请求结果回调
     */
    public void onResponse(T result) {

    }
}
