package com.melnotec.viewholder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.MediaRepository;
import app.util.UiUtils;

/**
 * Base class for ViewHolders that provide common functionality.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected Context context;

    /**
     * The constructor is package-private, so only holders in this package can extend this class.
     */
    BaseViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    /**
     * Formats text with search query highlighting.
     *
     * @param prefix Search prefix to highlight
     * @param text Text to display
     * @return Formatted CharSequence with highlighting
     */
    protected CharSequence formatText(CharSequence prefix, String text) {
        // Highlight colors are read from themeManager on every call, so a change there shows on the
        // next bind.
        return UiUtils.highlightMatches(
            prefix,
            text,
            MediaRepository.getInstance().themeManager.highlightTextSpan,
            MediaRepository.getInstance().themeManager.highlightBackgroundSpan
        );
    }

    /**
     * Sets the progress shown by the item.
     *
     * @param progress Progress value
     */
    public abstract void setProgress(int progress);
}
