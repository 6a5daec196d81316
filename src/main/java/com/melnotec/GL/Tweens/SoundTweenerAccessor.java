/*
 * Exposes SoundTweener to the tween engine as float slots: type 1 is power, type 2 is angle and
 * type 3 is both. getValues and setValues use the same slot order, so values read for a type can
 * be written back unchanged.
 */
package com.melnotec.GL.Tweens;

import aurelienribon.tweenengine.TweenAccessor;

public class SoundTweenerAccessor implements TweenAccessor<SoundTweener> {

	@Override
	public int getValues(SoundTweener target, int tweenType, float[] returnValues) {
		switch (tweenType) {
		case 1: returnValues[0] = target.getPower();
		return 1;
		case 2: 
			returnValues[0] = target.getAngle();
			return 1;
		case 3:
			// Slot 0 is power and slot 1 is angle, matching case 3 in setValues.
			returnValues[0] = target.getPower();
			returnValues[1] = target.getAngle();
			return 2;
		// Unknown types report -1 values, and setValues leaves the target untouched for them.
		default: return -1;
		}
	}

	@Override
	public void setValues(SoundTweener target, int tweenType, float[] newValues) {
		
		switch (tweenType) {
		case 1: target.setPower(newValues[0]);
			break;
		case 2: target.setAngle(newValues[0]);
			break;
		case 3:
			target.setPower(newValues[0]);
			target.setAngle(newValues[1]);
			break;
			
		default:
			break;
		}
	}

}
