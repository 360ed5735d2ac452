// Stand-in for the okhttp-plus library's OkJsonParser: Gson, with T taken from the subclass.
package com.socks.okhttp.plus.parser;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;

public abstract class OkJsonParser<T> {

    public T parse(String body) {
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        return new Gson().fromJson(body, type.getActualTypeArguments()[0]);
    }
}
