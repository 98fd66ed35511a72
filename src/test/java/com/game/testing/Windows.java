/*
 * Finds the ListView in the most recently added window, so tests can reach popup lists. It takes
 * the last view that WindowManagerGlobal holds and searches that view's tree depth first.
 */
package com.game.testing;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import java.util.List;

/**
 * Finds what the newest window (a popup) shows.
 */
public final class Windows {
    private Windows() {
    }

    /** The list in the newest window. */
    public static ListView newestList() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last window view is the newest one. The window list must not be empty.
        return listIn(windows.get(windows.size() - 1));
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // A view that is not a ViewGroup skips the loop. The first ListView in child order wins,
        // and null means the subtree has none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
