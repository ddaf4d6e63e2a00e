/*
 * Empty Serializable base type with an explicit no-argument constructor for subclasses.
 */
package com.velrono.taoquanla.base;

import java.io.Serializable;

/**
 * 描述：网络交互Bean基类
 */

public class BaseBean implements Serializable{
    public BaseBean() {

    }

}
