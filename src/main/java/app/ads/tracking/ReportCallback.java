/*
 * Receives the result of an ad report post. Both handlers are empty, so responses and errors are
 * dropped, and only the tracker reference is kept.
 */
package app.ads.tracking;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ReportCallback extends StringCallback {

    public final AdEventTracker tracker;

    public ReportCallback(AdEventTracker adEventTracker) {
        super();
        this.tracker = adEventTracker;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
    }
    
    @Override
    public void onResponse(String response, int id) {
    }
    
}
