/*
 * Hands the binder of a bound service to whoever waits on binderQueue, which holds at most one
 * binder.
 */
package app.ads.tracking;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class BinderConnection implements ServiceConnection {
    public boolean connected = false;
    public final LinkedBlockingQueue<IBinder> binderQueue;

    public BinderConnection(EmptyHolder holder) {
        binderQueue = new LinkedBlockingQueue<>(1);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // put blocks while a binder is still queued, and an interrupt drops this binder
            // silently.
            binderQueue.put(service);
        } catch (InterruptedException localInterruptedException) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName paramComponentName) {
    }
}
