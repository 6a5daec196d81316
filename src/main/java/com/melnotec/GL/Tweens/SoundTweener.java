/*
 * Mutable holder of a power and an angle value that SoundTweenerAccessor reads and writes.
 */
package com.melnotec.GL.Tweens;

public class SoundTweener {
	private float Power;
	private float Angle;

	public float getAngle() {
		return Angle;
	}

	public float getPower() {
		return Power;
	}

	public void setAngle(float angle) {
		this.Angle = angle;
	}

	public void setPower(float power) {
		this.Power = power;
	}
	
}
