/*
 * Replaces the seek bar's value labels with formatted times. setTotalSoundLength splits the length
 * into 100 steps, and convertValueToMessage multiplies the step value back into milliseconds. For
 * example, a length of 200000 gives 2000 per step, so value 30 shows 60000 ms. Until a positive
 * length is set, every label reads "00:00".
 */
package com.melnotec.UI;

import android.content.Context;
import android.util.AttributeSet;

import app.util.MediaRepository;

public class TimeDiscreteSeekBar extends org.adw.library.widgets.discreteseekbar.DiscreteSeekBar {
	
	
	private float millisPerStep = 0;
	
	public TimeDiscreteSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	@Override
	public String convertValueToMessage(int value) {
		if (millisPerStep > 0)
			return MediaRepository.getInstance().dataCache.formatDuration((long) (value * millisPerStep));
		else
			return "00:00"; //can`t do much
	}
	
	public void setTotalSoundLength(long len) {
		millisPerStep = ((float) len / 100.0F);
	}
}
