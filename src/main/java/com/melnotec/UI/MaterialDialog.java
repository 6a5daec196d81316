/*
 * Builds and shows a modal dialog with an optional title and icon, a body of either tappable text
 * rows or a caller-supplied view, and up to two buttons. Builder writes every setting into one
 * DialogParams object, and create() hands that same object to a new dialog without copying it. On
 * first show, onCreate inflates the layout and sizes the window from the screen width. initViews
 * then styles the title and buttons, and buildContent fills the body. Buttons and rows all send
 * clicks to onClick, which tells them apart by integer view tags.
 */
package com.melnotec.UI;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotec.R;
import app.util.LiquidApplication;

public class MaterialDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Shared with the Builder that created the dialog, so builder changes made after create() but
     * before the first show still reach onCreate.
     */
    private DialogParams params;
    /**
     * Body container; buildContent fills it, and onClick and the content listeners read its first
     * child as the custom content.
     */
    private LinearLayout contentLayout;

    @SuppressLint("RtlHardcoded")
    private void buildContent() {
        // Items take precedence: when the array is non-empty, any custom view or layout resource
        // is ignored and the content-ready listener is not called.
        if (this.params.items != null && this.params.items.length != 0) {
            int paddingPixels = this.dpToPx(this.params.itemPaddingDp);
            int heightPixels = this.dpToPx(this.params.itemMinHeightDp);

            for(int i = 0; i < this.params.items.length; ++i) {
                TextView itemTv = new TextView(this.getContext());
                itemTv.setText(this.params.items[i]);
                itemTv.setTextSize(this.params.itemTextSize);
                itemTv.setGravity(Gravity.LEFT|Gravity.CENTER);
                itemTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                itemTv.setOnClickListener(this);
                // The listener is set first because setting it makes the view clickable; this call
                // afterwards lets itemsClickable=false switch that back off.
                itemTv.setClickable(this.params.itemsClickable);
                itemTv.setTextColor(this.params.itemTextColor);
                // Tags 0 and 1 belong to the positive and negative buttons, so row i is tagged i +
                // 2 and onClick subtracts 2 again.
                itemTv.setTag(i + 2);
                itemTv.setMinHeight(heightPixels);
                // A row gets rounded corners only where it meets the dialog's outer edge; next to
                // a visible title or button bar it stays square. Example: three items with the
                // title shown and buttons hidden give square rows 0 and 1 and a bottom-rounded row
                // 2.
                if (this.params.items.length == 1) {
                    if (this.params.titleVisible && this.params.buttonsVisible) {
                        itemTv.setBackground(this.roundedStateDrawable(0, -572662307, 0));
                    } else if (this.params.titleVisible) {
                        itemTv.setBackground(this.bottomRoundedStateDrawable(this.params.cornerRadius, -572662307, 0));
                    } else if (this.params.buttonsVisible) {
                        itemTv.setBackground(this.topRoundedStateDrawable(this.params.cornerRadius, -572662307, 0));
                    } else {
                        itemTv.setBackground(this.roundedStateDrawable(this.params.cornerRadius, -572662307, 0));
                    }
                } else if (i == 0) {
                    if (this.params.titleVisible) {
                        itemTv.setBackground(this.roundedStateDrawable(0, -572662307, 0));
                    } else {
                        itemTv.setBackground(this.topRoundedStateDrawable(this.params.cornerRadius, -572662307, 0));
                    }
                } else if (i == this.params.items.length - 1) {
                    if (this.params.buttonsVisible) {
                        itemTv.setBackground(this.roundedStateDrawable(0, -572662307, 0));
                    } else {
                        itemTv.setBackground(this.bottomRoundedStateDrawable(this.params.cornerRadius, -572662307, 0));
                    }
                } else {
                    itemTv.setBackground(this.roundedStateDrawable(0, -572662307, 0));
                }



                // Vertical padding is zero; the row height comes from the minimum height set
                // above.
                itemTv.setPadding(paddingPixels, 0, paddingPixels, 0);
                this.contentLayout.addView(itemTv);
                // A one-pixel divider goes between rows, never after the last one.
                if (i != this.params.items.length - 1) {
                    View divider = new View(this.getContext());
                    divider.setBackgroundColor(this.params.dividerColor);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    lp.setMargins(this.dpToPx(this.params.dividerMarginDp), 0, this.dpToPx(this.params.dividerMarginDp), 0);
                    divider.setLayoutParams(lp);
                    this.contentLayout.addView(divider);
                }
            }
        } else {
            if (this.params.contentView != null) {
                this.contentLayout.addView(this.params.contentView);
            } else if (this.params.contentViewRes != 0) {
                // Inflating with the container as root attaches the inflated views to it, so the
                // child-count check below sees them.
                LayoutInflater.from(this.getContext()).inflate(this.params.contentViewRes, this.contentLayout);
            }

            // The listener gets the first child, which is the supplied view or the first inflated
            // view, and is skipped when nothing was added.
            if (this.params.contentReadyListener != null && this.contentLayout.getChildCount() != 0) {
                this.params.contentReadyListener.onContentReady(this.contentLayout.getChildAt(0));
            }
        }

    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel for non-negative values; for
     * example 3 dp at density 2.625 is 7.875, plus 0.5 gives 8.375, so 8 px.
     */
    private int dpToPx(float dipValue) {
        return (int)(dipValue * LiquidApplication.density + 0.5F);
    }

    private Drawable roundedDrawable(int radiusDp, int color) {
        int pixelRad = this.dpToPx(radiusDp);
        // RoundRectShape takes an x and a y radius for each corner, starting at top left and going
        // clockwise, so eight equal values round all four corners.
        float[] outerRadii = new float[]{pixelRad, pixelRad, pixelRad, pixelRad, pixelRad, pixelRad, pixelRad, pixelRad};
        return this.createShapeDrawable(outerRadii, color);
    }

    private Drawable createShapeDrawable(float[] outerRadii, int color) {
        // Null inset and inner radii give a solid shape with no hole cut out.
        RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    private Drawable bottomRoundedDrawable(int radiusDp, int color) {
        int pixelRad = this.dpToPx(radiusDp);
        // The first four values, covering the two top corners, are zero, so only the bottom
        // corners are rounded.
        float[] outerRadii = new float[]{0.0F, 0.0F, 0.0F, 0.0F, pixelRad, pixelRad, pixelRad, pixelRad};
        return this.createShapeDrawable(outerRadii, color);
    }

    private Drawable topRoundedDrawable(int radiusDp, int color) {
        int pixelRad = this.dpToPx(radiusDp);
        // Only the first four values, the two top corners, are non-zero, so the bottom corners
        // stay square.
        float[] outerRadii = new float[]{pixelRad, pixelRad, pixelRad, pixelRad, 0.0F, 0.0F, 0.0F, 0.0F};
        return this.createShapeDrawable(outerRadii, color);
    }

    private int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private StateListDrawable roundedStateDrawable(int cornerRadiusDp, int pressedColor, int normalColor) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match, and the empty state set
        // matches everything, so the pressed entry must be added before it. The second argument
        // colours the pressed state and the third the normal state.
        drawable.addState(new int[]{16842919}, this.roundedDrawable(cornerRadiusDp, pressedColor));
        drawable.addState(new int[0], this.roundedDrawable(cornerRadiusDp, normalColor));
        return drawable;
    }

    private StateListDrawable bottomRoundedStateDrawable(int cornerRadiusDp, int pressedColor, int normalColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{16842919}, this.bottomRoundedDrawable(cornerRadiusDp, pressedColor));
        drawable.addState(new int[0], this.bottomRoundedDrawable(cornerRadiusDp, normalColor));
        return drawable;
    }

    private StateListDrawable topRoundedStateDrawable(int cornerRadiusDp, int pressedColor, int normalColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{16842919}, this.topRoundedDrawable(cornerRadiusDp, pressedColor));
        drawable.addState(new int[0], this.topRoundedDrawable(cornerRadiusDp, normalColor));
        return drawable;
    }

    private void initViews() {
        LinearLayout containerLayout = (LinearLayout)this.findViewById(R.id.ll_container);
        RelativeLayout titleLayout = (RelativeLayout)this.findViewById(R.id.rl_title);
        ImageView titleIcon = (ImageView)this.findViewById(R.id.iv_title);
        TextView titleTextView = (TextView)this.findViewById(R.id.tv_title);
        this.contentLayout = (LinearLayout)this.findViewById(R.id.ll_content);
        RelativeLayout buttonsLayout = (RelativeLayout)this.findViewById(R.id.rl_buttons);
        Button yesButton = (Button)this.findViewById(R.id.btn_yes);
        Button noButton = (Button)this.findViewById(R.id.btn_no);
        // With no transformation method, the button shows its text exactly as set, without any
        // case change the theme would apply.
        noButton.setTransformationMethod(null);
        yesButton.setTransformationMethod(null);
        if (this.params == null) {
            this.params = new DialogParams();
        }

        if (!this.params.titleVisible) {
            titleLayout.setVisibility(View.GONE);
        }

        if (!this.params.buttonsVisible) {
            buttonsLayout.setVisibility(View.GONE);
        }

        if (!this.params.negativeVisible) {
            noButton.setVisibility(View.GONE);
        }

        if (!this.params.positiveVisible) {
            yesButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)noButton.getLayoutParams();
            params.addRule(11);
        }

        // An icon makes the image view visible and removes the title text's padding; without one,
        // the layout's own visibility and padding stay in place.
        if (this.params.icon != null) {
            titleIcon.setImageDrawable(this.params.icon);
            titleIcon.setVisibility(View.VISIBLE);
            titleTextView.setPadding(0, 0, 0, 0);
        }

        titleTextView.setBackgroundColor(this.params.titleBackgroundColor);
        titleTextView.setText(this.params.title);
        titleTextView.setTextColor(this.params.titleTextColor);
        titleTextView.setTypeface(this.params.typeface);
        yesButton.setTag(0);
        yesButton.setOnClickListener(this);
        yesButton.setTypeface(this.params.typeface);
        // Null or empty text keeps whatever label the layout already gives the button.
        if(!TextUtils.isEmpty(this.params.positiveText))
            yesButton.setText(this.params.positiveText);
        noButton.setTag(1);
        noButton.setOnClickListener(this);
        noButton.setTypeface(this.params.typeface);

        if(!TextUtils.isEmpty(this.params.negativeText))
            noButton.setText(this.params.negativeText);

        // Only the outer container gets the full rounded background; rows and buttons draw over it
        // with square or edge-matched corners.
        containerLayout.setBackground(this.roundedDrawable(this.params.cornerRadius, this.params.contentBackgroundColor));
        // In this argument order the button background colour shows while pressed and the ripple
        // colour otherwise; with the default ripple colour 0 the unpressed button is transparent.
        yesButton.setBackground(this.roundedStateDrawable(0, this.params.buttonBackgroundColor, this.params.buttonRippleColor));
        noButton.setBackground(this.roundedStateDrawable(0, this.params.buttonBackgroundColor, this.params.buttonRippleColor));

        noButton.setTextColor(this.params.buttonTextColor);
        yesButton.setTextColor(this.params.buttonTextColor);

        // The body is built last, once contentLayout has been found.
        this.buildContent();
    }

    private void setupWindow() {
        Window window = this.getWindow();
        // With the decor padding set to zero, the width computed below is the dialog's own width,
        // not including that padding.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width depends on params, so params must already hold the settings from create() at
        // this point. Example: a 1080 px screen with ratio 0.9 gives 972 px; a maxWidth of 320 dp
        // at density 2.625 caps it at 840 px, and a maxWidth of 0 means no cap.
        int calcWidth = (int)((float)this.getScreenWidth(this.getContext()) * this.params.widthRatio);
        params.width = calcWidth;
        if (this.params.maxWidth != 0 && calcWidth > this.dpToPx(this.params.maxWidth)) {
            params.width = this.dpToPx(this.params.maxWidth);
        }

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        this.setCanceledOnTouchOutside(this.params.canceledOnTouchOutside);
    }

    private void setParams(DialogParams params) {
        this.params = params;
    }

    @Override
    public void onClick(View view) {
        // Buttons carry tags 0 (positive) and 1 (negative), and item rows carry their index plus 2.
        Object tag = view.getTag();
        // Buttons and rows both carry Integer tags, so every click from them takes this branch.
        boolean clickedItem = tag instanceof Integer;
        if (clickedItem) {
            if ((Integer)tag == 0) {
                if (this.params.positiveListener != null) {
                    this.params.positiveListener.onClick(view);
                }

                // This listener fires only when a custom view or layout was configured and
                // something was actually added to the body; it receives that first child.
                if (this.params.positiveClickListener != null && (this.params.contentView != null || this.params.contentViewRes != 0) && this.contentLayout.getChildCount() > 0) {
                    this.params.positiveClickListener.onButtonClick(view, this.contentLayout.getChildAt(0));
                }
            } else if ((Integer)tag == 1) {
                if (this.params.negativeListener != null) {
                    this.params.negativeListener.onClick(view);
                }

                if (this.params.negativeClickListener != null && (this.params.contentView != null || this.params.contentViewRes != 0) && this.contentLayout.getChildCount() > 0) {
                    this.params.negativeClickListener.onButtonClick(view, this.contentLayout.getChildAt(0));
                }
            } else if ((Integer)tag >= 0 && this.params.itemSelectedListener != null) {
                this.params.itemSelectedListener.onItemSelected((Integer)tag - 2);
            }
        }

        // With dismissOnItemClick true, which is the default, every click closes the dialog. When
        // it is false, the negative button and the rows still close it, but the positive button
        // leaves it open.
        if (this.params.dismissOnItemClick || clickedItem && (Integer)tag != 0) {
            this.dismiss();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews can look up its views.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_mddialog);
        this.setupWindow();
        this.initViews();
    }

    /**
     * Private, so dialogs are made only through Builder.create, which always supplies params.
     */
    private MaterialDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * Settings collected by Builder and read when the dialog is created and first shown. Fields
     * ending in Dp, plus cornerRadius and maxWidth, are in dp and are converted with dpToPx.
     */
    private static class DialogParams {
        public Context context;
        boolean cancelable = true;
        boolean titleVisible = true;
        boolean buttonsVisible = true;
        boolean negativeVisible = true;
        boolean positiveVisible = true;
        boolean itemsClickable = true;
        /**
         * Fraction of the screen width the dialog window takes.
         */
        float widthRatio = 0.9F;
        /**
         * Maximum width in dp; 0 leaves the width set by widthRatio alone.
         */
        int maxWidth = 0;
        int cornerRadius = 3;
        int dividerMarginDp = 12;
        int buttonTextColor = -13850209;
        int itemTextColor = -1441722095;
        int dividerColor = 1150917017;
        int itemPaddingDp = 16;
        int itemMinHeightDp = 56;
        int itemTextSize = 18;
        int titleBackgroundColor = -1;
        int titleTextColor = -1;
        int contentBackgroundColor = -1;
        int buttonBackgroundColor = -572662307;
        int buttonRippleColor = 0;
        /**
         * Controls whether a positive-button click also dismisses the dialog; see onClick.
         */
        boolean dismissOnItemClick = true;
        boolean canceledOnTouchOutside = true;
        public Drawable icon;
        public CharSequence title;
        CharSequence positiveText;
        CharSequence negativeText;
        View.OnClickListener positiveListener;
        View.OnClickListener negativeListener;
        /**
         * Row labels; when non-empty, they replace any custom content.
         */
        public CharSequence[] items;
        OnButtonClickListener positiveClickListener;
        OnButtonClickListener negativeClickListener;
        OnItemSelectedListener itemSelectedListener;
        DialogInterface.OnCancelListener cancelListener;
        DialogInterface.OnDismissListener dismissListener;
        /**
         * A view and a layout resource are mutually exclusive; each builder setter clears the
         * other one, and 0 means no resource.
         */
        View contentView;
        int contentViewRes;
        OnContentReadyListener contentReadyListener;
        Typeface typeface;
        boolean hasButtonColor;

        /**
         * Bold sans-serif is used for the title and buttons until setTypeface replaces it.
         */
        private DialogParams() {
            this.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        }
    }

    /**
     * Each setter writes straight into one DialogParams object and returns the builder for
     * chaining, except setOnDismissListener.
     */
    public static class Builder {
        private final DialogParams params = new DialogParams();

        public Builder(Context context) {
            this.params.context = context;
        }

        /**
         * Cancelable and the cancel and dismiss listeners are copied onto the dialog here, so
         * later builder changes to them are not seen. The other settings are read later, in
         * onCreate.
         */
        public MaterialDialog create() {
            MaterialDialog dialog = new MaterialDialog(this.params.context);
            dialog.setCancelable(this.params.cancelable);
            dialog.setOnCancelListener(this.params.cancelListener);
            dialog.setOnDismissListener(this.params.dismissListener);
            dialog.setParams(this.params);
            return dialog;
        }

        public MaterialDialog.Builder setContentBackgroundColor(int contentBackgroundColor) {
            this.params.contentBackgroundColor = contentBackgroundColor;
            return this;
        }

        public MaterialDialog.Builder setButtonColor(int buttonBackgroundColor, int buttonRippleColor) {
            this.params.hasButtonColor = true;
            // The background colour is stored after masking and combining with fixed constants,
            // not as passed; the ripple colour is stored unchanged.
            this.params.buttonBackgroundColor = buttonBackgroundColor & 16777215 | 1996488704;
            this.params.buttonRippleColor = buttonRippleColor;
            return this;
        }

        public MaterialDialog.Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.params.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public MaterialDialog.Builder setCancelable(boolean cancelable) {
            this.params.cancelable = cancelable;
            return this;
        }

        /**
         * Selects a layout resource for the body and clears any view set earlier.
         */
        public MaterialDialog.Builder setContentView3(int contentViewRes) {
            this.params.contentView = null;
            this.params.contentViewRes = contentViewRes;
            return this;
        }

        /**
         * Selects a ready-made view for the body and clears any layout resource set earlier.
         */
        public MaterialDialog.Builder setContentView2(View contentView) {
            this.params.contentView = contentView;
            this.params.contentViewRes = 0;
            return this;
        }

        public MaterialDialog.Builder setContentReadyListener(OnContentReadyListener listener) {
            this.params.contentReadyListener = listener;
            return this;
        }

        public MaterialDialog.Builder setNegativeButton(int resId, View.OnClickListener listener) {
            // The text is resolved at once through the builder's context, so resId must be a valid
            // string resource.
            this.params.negativeText = this.params.context.getText(resId);
            this.params.negativeListener = listener;
            return this;
        }

        /**
         * Returns nothing, so it ends a chain; it must be called before create, which copies the
         * listener onto the dialog.
         */
        public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.params.dismissListener = dismissListener;
        }

        public MaterialDialog.Builder setPositiveButton(int resId, View.OnClickListener listener) {
            this.params.positiveText = this.params.context.getText(resId);
            this.params.positiveListener = listener;
            return this;
        }

        public MaterialDialog.Builder setButtonTextColor(int buttonTextColor) {
            this.params.buttonTextColor = buttonTextColor;
            return this;
        }

        public MaterialDialog.Builder setButtonsVisible(boolean buttonsVisible) {
            this.params.buttonsVisible = buttonsVisible;
            return this;
        }

        public MaterialDialog.Builder setPositiveVisible(boolean positiveVisible) {
            this.params.positiveVisible = positiveVisible;
            return this;
        }

        public MaterialDialog.Builder setTitle(int resId) {
            this.params.title = this.params.context.getText(resId);
            return this;
        }

        public MaterialDialog.Builder setTitleBackgroundColor(int titleBackgroundColor) {
            this.params.titleBackgroundColor = titleBackgroundColor;
            return this;
        }

        public MaterialDialog.Builder setTitleColor(int titleTextColor) {
            this.params.titleTextColor = titleTextColor;
            return this;
        }

        public MaterialDialog.Builder setTypeface(Typeface typeface) {
            this.params.typeface = typeface;
            return this;
        }

        /**
         * Value in dp; 0 turns the cap off.
         */
        public MaterialDialog.Builder setMaxWidth(int maxWidth) {
            this.params.maxWidth = maxWidth;
            return this;
        }

        public MaterialDialog.Builder setWidthRatio(float widthRatio) {
            this.params.widthRatio = widthRatio;
            return this;
        }

        /**
         * Showing runs onCreate, which builds the window and views from the params as they stand
         * at this moment.
         */
        public MaterialDialog show() {
            MaterialDialog dialog = this.create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * content is the first child of the body container, which is the custom view or the first
     * inflated view.
     */
    public interface OnButtonClickListener {
        void onButtonClick(View button, View content);
    }

    /**
     * position is the zero-based index into the items array.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Called from buildContent during onCreate with the first child of the body, so views inside
     * it can be looked up and filled.
     */
    public interface OnContentReadyListener {
        void onContentReady(View content);
    }
}
