package com.luck.picture.lib.listener;

import android.view.View;

/**
 * Stand-in for PictureSelector's item click listener (the library is not served).
 */
public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
