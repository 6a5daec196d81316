package easing;

import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Quad;
import aurelienribon.tweenengine.equations.Sine;

/**
 * The easing equations the scenes' tweens use, in one place.
 */
public final class Easings {
    /** Power, angle and axis tweens of the cube and sphere scenes. */
    public static final TweenEquation MAIN = Quad.INOUT;
    /** The change of spin direction (+1 to -1 and back). */
    public static final TweenEquation SIGN_SWITCH = Sine.INOUT;
    /** Power and scale tweens of the particle and torus scenes. */
    public static final TweenEquation DEFAULT = Quad.OUT;

    private Easings() {
    }
}
