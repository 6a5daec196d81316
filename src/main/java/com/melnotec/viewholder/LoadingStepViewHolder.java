/*
 * Shows a three-step progress indicator labelled Buffering, Sending and Waiting, using the
 * StepView library. The constructor styles the steps not yet reached with a half-transparent color
 * chosen by theme. updateState then moves to a step and controls the step view's countdown.
 */
package com.melnotec.viewholder;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;
import com.shuhart.stepview.StepView;

import java.util.ArrayList;

import app.util.MediaRepository;

public class LoadingStepViewHolder extends RecyclerView.ViewHolder {
    private final StepView stepView;

    public LoadingStepViewHolder(View itemView) {
        super(itemView);
        stepView = itemView.findViewById(R.id.step_view);

        int col;
        // Theme index 0 gets half-transparent black (alpha 125 of 255) for steps not yet reached;
        // any other theme index gets half-transparent white.
        if (MediaRepository.getInstance().themeManager.themeIndex == 0) {
            col = Color.argb(125,0,0,0);
        }else{
            col = Color.argb(125,255,255,255);
        }
        stepView.getState()
                .nextTextColor(col)
                .nextStepCircleColor(col)
                .nextStepLineColor(col)
                .animationDuration(500)
                .typeface(MediaRepository.getInstance().getCondensedTypeface())
                .steps(new ArrayList<String>() {{
                    add("Buffering");
                    add("Sending");
                    add("Waiting");
                }})
                .commit();
    }

    /**
     * state is passed as the step position. Only state 2 ends with startCountDown(); every other state
     * ends with stopCountDown().
     */
    public void updateState(int state, int countDown){
        // The countdown value is set before moving, so it is already in place if startCountDown
        // runs. done(false) clears any finished state before the animated go to the new step.
        stepView.setCountDown(countDown);
        stepView.done(false);
        stepView.go(state,true);
        if (state==2)
        stepView.startCountDown();
        else stepView.stopCountDown();
    }
}
