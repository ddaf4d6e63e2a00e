/*
 * Generic wrapper that Gson fills from each reply; T is supplied at parse time, for example
 * through ParameterizedTypeImpl.
 */
package com.velrono.taoquanla.entity.response;

/**
 * 服务器返回的外层结构：status 为 "0" 表示成功，data 是本次请求的数据
 */
public class BaseResult<T> {

    private String status;
    private String msg;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
