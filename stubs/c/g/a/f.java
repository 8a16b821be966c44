// Stand-in for c.g.a.f, the obfuscated ParticleSystem of the Leonids particle library (plattysoft),
// which is not served here. It keeps its settings, and b(...) shows the particle image once at the
// emitting point for the emitting time plus the particles' time to live instead of a burst.
package c.g.a;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class f {

    public final Activity activity;
    public final int maxParticles;
    public final int drawableRes;
    public final long timeToLive;
    public float speedMin, speedMax;
    public int minAngle, maxAngle;
    /** The particle initializers (c.g.a.g.c_2, c.g.a.g.a_2). */
    public final List<Object> m = new ArrayList<>();

    public f(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
    }

    /** Speed range (pixels per ms) and angle range (degrees) of the particles. */
    public void e(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }

    /** Emits at the screen point (x, y) for emittingTime ms; particlesPerSecond is not used here. */
    public void b(int x, int y, int particlesPerSecond, int emittingTime) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView particle = new ImageView(activity);
        particle.setImageResource(drawableRes);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        decor.addView(particle, params);
        particle.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(particle);
            }
        }, emittingTime + timeToLive);
    }
}
