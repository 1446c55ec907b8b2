package com.selvilia.japanesekanalibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The host's part under Robolectric, which plays no media and starts no service by itself: every
 * source plays for a second, and the service that the start asks for is created.
 */
public final class Host {
    public static MainActivity start() {
        return start(-1);
    }

    /** Starts the main activity on the given tab (-1: the saved one). */
    public static MainActivity start(int tab) {
        Application app = RuntimeEnvironment.getApplication();
        if (tab >= 0)
            app.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit().putInt("LastFuncIndex", tab).commit();
        KanaUtilities.playMusicService = null; // statics outlive a test under Robolectric
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null)
            Robolectric.buildService(PlayMusicService.class, service).create();
        idle(500);
        return activity;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The screen shown in the tab content. */
    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }
}
