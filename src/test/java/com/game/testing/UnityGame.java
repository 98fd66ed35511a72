package com.game.testing;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * A game's activity as Unity makes it: it holds the UnityPlayer that the bridges find by
 * reflection and answer through.
 */
public class UnityGame extends Activity {
    public UnityPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new UnityPlayer(this);
    }
}
