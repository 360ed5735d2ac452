// Stand-in for the okhttp-plus library's OkHttpProxy (served by no registry here), built on OkHttp.
package com.socks.okhttp.plus;

import com.socks.okhttp.plus.callback.OkCallback;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpProxy {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Request.Builder request = new Request.Builder();
    private final FormBody.Builder form = new FormBody.Builder();

    public static OkHttpProxy post() {
        return new OkHttpProxy();
    }

    public OkHttpProxy url(String url) {
        request.url(url);
        return this;
    }

    public OkHttpProxy tag(Object tag) {
        request.tag(tag);
        return this;
    }

    public OkHttpProxy addParams(String key, String value) {
        form.add(key, value);
        return this;
    }

    public void enqueue(OkCallback<?> callback) {
        CLIENT.newCall(request.post(form.build()).build()).enqueue(callback);
    }
}
