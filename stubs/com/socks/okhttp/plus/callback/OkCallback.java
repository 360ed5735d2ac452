// Stand-in for the okhttp-plus library's OkCallback: parses the answer and reports on the main thread.
package com.socks.okhttp.plus.callback;

import android.os.Handler;
import android.os.Looper;

import com.socks.okhttp.plus.parser.OkJsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class OkCallback<T> implements Callback {

    private final OkJsonParser<T> mParser;

    public OkCallback(OkJsonParser<T> parser) {
        mParser = parser;
    }

    public abstract void onSuccess(int code, T response);

    public abstract void onFailure(Throwable e);

    @Override
    public void onFailure(Call call, IOException e) {
        post(() -> onFailure(e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (Response r = response) {
            T result = r.isSuccessful() ? mParser.parse(r.body().string()) : null;
            if (result == null) {
                throw new IOException("HTTP " + r.code() + ", no answer");
            }
            post(() -> onSuccess(r.code(), result));
        } catch (Exception e) {
            post(() -> onFailure(e));
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
