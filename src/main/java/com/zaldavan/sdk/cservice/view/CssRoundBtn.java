/*
 * Builds a horizontal, centred, clickable row of icon, label and small red dot, reading the icon,
 * the label and its colour straight from the android: attributes of the layout. The icon is hidden
 * when no src is given, and the dot starts hidden until setAlertIconVisible shows it. A background
 * set in the layout is kept; otherwise a rounded shape is made, which changeBgColor later fills
 * and outlines.
 */
package com.zaldavan.sdk.cservice.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A rounded button of the customer service screens: an optional icon, a text and an alert dot
 * (android:src, android:text and android:textColor in the layout), on a rounded background whose
 * fill and border colours can be changed.
 */
public class CssRoundBtn extends LinearLayout {
    /**
     * Namespace the android: attributes live in, needed to read them through AttributeSet.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final ImageView img;
    private final TextView text;
    private final ImageView alertIcon;

    public CssRoundBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        img = new ImageView(context);
        int src = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID, "src", 0);
        if (src != 0) {
            img.setImageResource(src);
        } else {
            img.setVisibility(GONE);
        }
        addView(img, new LayoutParams(dp(20), dp(20)));
        text = new TextView(context);
        int textRes = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID, "text", 0);
        // A text resource id wins over a literal string; when neither is present the label is left
        // empty.
        text.setText(textRes != 0 ? context.getString(textRes) : attrs == null ? null : attrs.getAttributeValue(ANDROID, "text"));
        // Falls back to white when the attribute is absent or no attributes were given.
        text.setTextColor(attrs == null ? Color.WHITE : attrs.getAttributeIntValue(ANDROID, "textColor", Color.WHITE));
        text.setPadding(dp(6), 0, dp(6), 0);
        addView(text);
        alertIcon = new ImageView(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFE53935);
        alertIcon.setImageDrawable(dot);
        alertIcon.setVisibility(GONE);
        addView(alertIcon, new LayoutParams(dp(8), dp(8)));
        if (getBackground() == null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(20));
            setBackground(bg);
        }
    }

    /**
     * Converts dp to pixels and truncates; at density 3, dp(20) gives 60 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Fills the rounded background with bgColor and draws its border in strokeColor. */
    public void changeBgColor(int bgColor, int strokeColor) {
        Drawable background = getBackground();
        // mutate() keeps the colour change from reaching other views sharing the same drawable
        // state; a background of another kind is replaced by a new shape.
        GradientDrawable shape = background instanceof GradientDrawable ? (GradientDrawable) background.mutate() : new GradientDrawable();
        shape.setCornerRadius(dp(20));
        shape.setColor(bgColor);
        shape.setStroke(dp(1), strokeColor);
        setBackground(shape);
    }

    public void changeTextColor(int color) {
        text.setTextColor(color);
    }

    public void setText(String value) {
        text.setText(value);
    }

    public void setImgVisible(int visibility) {
        img.setVisibility(visibility);
    }

    public void changeImg(Drawable drawable) {
        img.setImageDrawable(drawable);
    }

    public void setAlertIconVisible(int visibility) {
        alertIcon.setVisibility(visibility);
    }
}
