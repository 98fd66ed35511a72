/*
 * Builds the dialog's whole layout in code: a white rounded vertical panel holding the title, the
 * message and a right-aligned row of two text buttons. The setters return the dialog so they can
 * be chained before show(Activity), and one shared click handler routes each button to the
 * listener. The buttons never dismiss the dialog and back presses or outside touches are ignored,
 * so closing it is left to the listener.
 */
package com.zaldavan.sdk.cservice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message, and a positive button, with a negative one unless it is a
 * single-button dialog; the buttons report to an OnClickBottomListener.
 */
public class CommonDialog extends Dialog {
    private final TextView title;
    private final TextView message;
    private final TextView positive;
    private final TextView negative;
    private OnClickBottomListener listener;

    public CommonDialog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Sixteen density-independent pixels in pixels, used for padding and, halved, for the
        // corner radius; at density 2 it is 32 px with a 16 px radius.
        int pad = (int) (16 * density);
        title = new TextView(context);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        message = new TextView(context);
        message.setTextColor(Color.DKGRAY);
        message.setPadding(0, pad, 0, pad);
        positive = new TextView(context);
        negative = new TextView(context);
        negative.setText(android.R.string.cancel);
        negative.setTextColor(Color.GRAY);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // Negative is added first so that, with the row aligned to the end, the positive button
        // sits rightmost.
        for (TextView button : new TextView[]{negative, positive}) {
            button.setPadding(pad, pad / 2, pad, pad / 2);
            buttons.addView(button);
        }
        View.OnClickListener buttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a click does nothing; any view other than positive counts as
                // the negative button.
                if (listener == null) {
                    return;
                }
                if (v == positive) {
                    listener.onPositiveClick();
                } else {
                    listener.onNegtiveClick();
                }
            }
        };
        positive.setOnClickListener(buttonClick);
        negative.setOnClickListener(buttonClick);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 2f);
        root.setBackground(bg);
        root.addView(title);
        root.addView(message);
        root.addView(buttons);
        setContentView(root);
        setCancelable(false);
    }

    public CommonDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public CommonDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    /** A single-button dialog has no negative button. */
    public CommonDialog setSingle(boolean single) {
        // GONE rather than INVISIBLE, so no blank gap is left beside the positive button.
        negative.setVisibility(single ? View.GONE : View.VISIBLE);
        return this;
    }

    public CommonDialog setPositive(String text) {
        positive.setText(text);
        return this;
    }

    public CommonDialog setPositiveColor(int color) {
        positive.setTextColor(color);
        return this;
    }

    public void setOnClickBottomListener(OnClickBottomListener listener) {
        this.listener = listener;
    }

    /** Shows the dialog while the activity is still open. */
    public void show(Activity activity) {
        // A finishing activity can no longer host the dialog's window, so the call is skipped then
        // and nothing is shown.
        if (!activity.isFinishing()) {
            show();
        }
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
