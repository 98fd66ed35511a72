package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Stand-in for QMUI 1.x's list popup (no served QMUI has it): hands on to QMUI 2's
 * QMUIPopups.listPopup, whose animation and direction numbers are those of 1.x.
 */
public class QMUIListPopup {
    private final Context context;
    private final BaseAdapter adapter;
    private QMUIPopup popup;
    private int animStyle = QMUIPopup.ANIM_AUTO;
    private int direction;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        this.context = context;
        this.direction = direction;
        this.adapter = adapter;
    }

    public void create(int width, int maxHeight, AdapterView.OnItemClickListener listener) {
        popup = QMUIPopups.listPopup(context, width, maxHeight, adapter, listener);
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void setPreferredDirection(int direction) {
        this.direction = direction;
    }

    public void show(View anchor) {
        popup.animStyle(animStyle).preferredDirection(direction).show(anchor);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
