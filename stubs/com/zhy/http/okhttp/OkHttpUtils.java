// Stand-in for com.zhy.http.okhttp.OkHttpUtils of hongyangAndroid's okhttputils (not on Maven
// Central): OkHttpUtils.post().params(map).url(url).build().execute(callback) sends the params as a
// form post through okhttp3, asynchronously, and gives the callback the answer or the error on the
// main thread. A response code outside 2xx is an error, as in okhttputils.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** Collects the form fields and the address of a post. */
    public static class PostFormBuilder {

        private Map<String, String> params;
        private String url;

        public PostFormBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            FormBody.Builder form = new FormBody.Builder();
            // A missing params map throws a NullPointerException here, since nothing checks it;
            // okhttputils instead skips form fields that were never set.
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            return new RequestCall(new Request.Builder().url(url).post(form.build()).build());
        }
    }

    /** A built request, sent by execute. */
    public static class RequestCall {

        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final StringCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The id given to the callback is always 0 in this stub, since its
                            // builder has no id(...) setter, while okhttputils passes the id set
                            // on the builder.
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    Exception error = null;
                    String body = null;
                    try {
                        if (response.isSuccessful()) {
                            body = response.body().string();
                        } else {
                            error = new IOException("request failed, response code: " + response.code());
                        }
                    } catch (IOException e) {
                        error = e;
                    } finally {
                        response.close();
                    }
                    final Exception failure = error;
                    final String answer = body;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (failure != null) {
                                callback.onError(call, failure, 0);
                            } else {
                                callback.onResponse(answer, 0);
                            }
                        }
                    });
                }
            });
        }
    }
}
