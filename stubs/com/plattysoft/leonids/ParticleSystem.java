// Stand-in for com.plattysoft.leonids.ParticleSystem, the particle system of the Leonids library
// (plattysoft), which is not served here. It keeps its settings, and emit(...) shows the particle
// image once at the emitting point for the emitting time plus the particles' time to live instead
// of a burst.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ParticleSystem {

    public final Activity activity;
    public final int maxParticles;
    public final int drawableRes;
    public final long timeToLive;
    public float speedMin, speedMax;
    public int minAngle, maxAngle;
    /** Rotation speed of the particles, in degrees per second. */
    public float rotationSpeed;
    /** Acceleration of the particles and its angle in degrees. */
    public float acceleration;
    public int accelerationAngle;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
    }

    /** Speed range (pixels per ms) and angle range (degrees) of the particles. */
    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    /** Emits at the screen point (x, y) for emittingTime ms; particlesPerSecond is not used here. */
    public void emit(int x, int y, int particlesPerSecond, int emittingTime) {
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
