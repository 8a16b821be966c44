// Stand-in for com.zhy.http.okhttp.callback.StringCallback of hongyangAndroid's okhttputils (not on
// Maven Central): receives the body of a response as text, or the error, on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
