package com.melnotec.GL.utils;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.melnotec.GL.Tweens.SoundTweener;
import com.melnotec.GL.Tweens.SoundTweenerAccessor;

/**
 * Smooths one beat value: each new value starts a power tween of the tweener toward it.
 */
public class TweenModelClass {
    static {
        Tween.registerAccessor(SoundTweener.class, new SoundTweenerAccessor());
    }

    public final SoundTweener tweener = new SoundTweener();
    private int target = 0;

    /**
     * Starts a tween (type 1, power) to value over reactionTimeInMilliseconds when the value
     * differs from the last target; the running one is replaced.
     */
    public void updateTween(TweenManager manager, int reactionTimeInMilliseconds, int value) {
        if (value == target) return;
        target = value;
        manager.killTarget(tweener, 1);
        Tween.to(tweener, 1, reactionTimeInMilliseconds).target(value).start(manager);
    }
}
