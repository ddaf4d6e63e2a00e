/*
 * Describes a generic type at runtime, such as BaseResult of a response class, so Gson can read
 * nested generics that erasure would otherwise lose.
 */
package com.velrono.taoquanla.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型类型，例如 BaseResult&lt;T&gt;，供 Gson 解析
 */
public class ParameterizedTypeImpl implements ParameterizedType {

    private final Class<?> raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class<?> raw, Type[] args) {
        this.raw = raw;
        // A null argument array becomes an empty one, and the getter returns a copy, so callers
        // cannot change the stored arguments.
        this.args = args != null ? args : new Type[0];
    }

    @Override
    public Type[] getActualTypeArguments() {
        return args.clone();
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
