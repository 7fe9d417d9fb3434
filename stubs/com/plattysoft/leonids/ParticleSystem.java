/*
 * Each particle is a child view with its own animator rather than being drawn on one shared
 * surface, and the parent must be set before emitting.
 */
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

/**
 * Stand-in for the Leonids particle library: each particle is an ImageView of the drawable, added
 * to the parent and moved by a ValueAnimator. Speeds are in dp/ms, acceleration in dp/ms², rotation
 * speeds in degrees/s, angles in degrees (0 = right, 90 = down).
 */
public class ParticleSystem {

    private final Random random = new Random();
    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private float minScale = 1, maxScale = 1;
    private float minSpeed, maxSpeed;
    private float acceleration;
    private int accelerationAngle;
    private float minRotationSpeed, maxRotationSpeed;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();
    private ViewGroup parent;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
    }

    public void setScaleRange(float min, float max) {
        minScale = min;
        maxScale = max;
    }

    public void setSpeedRange(float min, float max) {
        minSpeed = min;
        maxSpeed = max;
    }

    public void setAcceleration(float value, int angle) {
        acceleration = value;
        accelerationAngle = angle;
    }

    public void setRotationSpeedRange(float min, float max) {
        minRotationSpeed = min;
        maxRotationSpeed = max;
    }

    public void setFadeOut(long millis, Interpolator interpolator) {
        fadeOutMillis = millis;
        fadeOutInterpolator = interpolator;
    }

    /**
     * Without this call, oneShot fails on a null parent, unlike Leonids, which falls back to the
     * activity's content view.
     */
    public void setParentViewGroup(ViewGroup viewGroup) {
        parent = viewGroup;
    }

    /** Emits min(numParticles, maxParticles) particles at once from the emitter's centre. */
    public void oneShot(View emitter, int numParticles) {
        int[] p = new int[2];
        int[] e = new int[2];
        parent.getLocationInWindow(p);
        emitter.getLocationInWindow(e);
        final float cx = e[0] - p[0] + emitter.getWidth() / 2f;
        final float cy = e[1] - p[1] + emitter.getHeight() / 2f;
        float density = activity.getResources().getDisplayMetrics().density;
        double accAngle = Math.toRadians(accelerationAngle);
        final float ax = (float) (acceleration * density * Math.cos(accAngle));
        final float ay = (float) (acceleration * density * Math.sin(accAngle));
        for (int n = 0; n < Math.min(numParticles, maxParticles); n++) {
            final ImageView view = new ImageView(activity);
            view.setImageResource(drawableRes);
            final float halfW = view.getDrawable().getIntrinsicWidth() / 2f;
            final float halfH = view.getDrawable().getIntrinsicHeight() / 2f;
            float scale = inRange(minScale, maxScale);
            view.setScaleX(scale);
            view.setScaleY(scale);
            double angle = random.nextDouble() * 2 * Math.PI;
            float speed = inRange(minSpeed, maxSpeed) * density;
            final float vx = (float) (speed * Math.cos(angle));
            final float vy = (float) (speed * Math.sin(angle));
            final float rotation = random.nextFloat() * 360;
            final float rotationSpeed = inRange(minRotationSpeed, maxRotationSpeed) / 1000f;
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ValueAnimator animator = ValueAnimator.ofFloat(0, timeToLive);
            animator.setDuration(timeToLive);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                float t = (Float) a.getAnimatedValue();
                view.setX(cx + vx * t + ax * t * t / 2 - halfW);
                view.setY(cy + vy * t + ay * t * t / 2 - halfH);
                view.setRotation(rotation + rotationSpeed * t);
                float fade = fadeOutMillis == 0 ? 0 : (t - (timeToLive - fadeOutMillis)) / fadeOutMillis;
                view.setAlpha(1 - fadeOutInterpolator.getInterpolation(Math.max(0, Math.min(1, fade))));
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    parent.removeView(view);
                }
            });
            animator.start();
        }
    }

    private float inRange(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
