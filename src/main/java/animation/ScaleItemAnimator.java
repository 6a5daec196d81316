package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.RefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose added rows grow from nothing while rising from a given height below their
 * place, overshooting with the scale factor as tension. Removals, moves and changes are the default
 * ones. The refresh listener is told each time a batch of animations has ended.
 */
public class ScaleItemAnimator extends DefaultItemAnimator {
    private final int height;
    private float scaleFactor = 1.0F;
    private RefreshListener refreshListener;
    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningAdds = new ArrayList<>();
    private final RecyclerView.ItemAnimator.ItemAnimatorFinishedListener finishedListener = () -> {
        if (refreshListener != null)
            refreshListener.onRefresh();
    };

    /**
     * @param height the distance in pixels an added row rises from
     */
    public ScaleItemAnimator(int height) {
        this.height = height;
    }

    /** Duration of the add animation in ms. */
    public void setDuration(long duration) {
        setAddDuration(duration);
    }

    /** Tension of the overshoot at the end of the add animation; 0 gives none. */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /** Runs the animations queued since the last layout. */
    public void start() {
        runPendingAnimations();
    }

    /** Jumps every queued and running animation to its end. */
    public void stop() {
        endAnimations();
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        View view = holder.itemView;
        view.setTranslationY(height);
        view.setScaleX(0);
        view.setScaleY(0);
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        List<RecyclerView.ViewHolder> adds = new ArrayList<>(pendingAdds);
        pendingAdds.clear();
        for (RecyclerView.ViewHolder holder : adds)
            animateAddImpl(holder);
        isRunning(finishedListener);
    }

    private void animateAddImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        runningAdds.add(holder);
        animation.translationY(0).scaleX(1).scaleY(1)
                .setDuration(getAddDuration())
                .setInterpolator(new OvershootInterpolator(scaleFactor))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        resetView(view);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animation.setListener(null);
                        dispatchAddFinished(holder);
                        runningAdds.remove(holder);
                        if (!isRunning())
                            dispatchAnimationsFinished();
                    }
                }).start();
    }

    private static void resetView(View view) {
        view.setTranslationY(0);
        view.setScaleX(1);
        view.setScaleY(1);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        holder.itemView.animate().cancel();
        if (pendingAdds.remove(holder)) {
            resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        boolean hadAdds = !pendingAdds.isEmpty() || !runningAdds.isEmpty();
        for (int i = pendingAdds.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = pendingAdds.remove(i);
            resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningAdds))
            holder.itemView.animate().cancel();
        super.endAnimations();
        if (hadAdds && !isRunning())
            dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return super.isRunning() || !pendingAdds.isEmpty() || !runningAdds.isEmpty();
    }
}
