package com.selvilia.japanesekanalibrary;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list aloud in the background with its own player, the way the screens' read-all does:
 * kana entries "audio^^kanaID^^" (sound type 2, table Audios2) or lesson words
 * "voice^^wordID^^tableN" (sound type 1, table Audios). The listener hears
 * "HighlighAndScrollToTable" as each entry starts and "OnCompletionListener" when the list ends.
 */
public class PlayMusicService extends Service {

    private static final String kFileName = "background_audio_file.m4a";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private List<String> m_arrayItems = new ArrayList<>();
    private int m_iReadIndex = -1;
    private int m_iSoundType = 1;
    private boolean m_bPlayLoop = false;
    private boolean m_bPlaying = false;
    private DataPassListener mListener;

    @Override
    public void onCreate() {
        super.onCreate();
        KanaUtilities.playMusicService = this;
    }

    @Override
    public void onDestroy() {
        stopAllAudioActions();
        if (KanaUtilities.playMusicService == this)
            KanaUtilities.playMusicService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void setArrayList(List<String> items, int lessonLevelIndex, int startIndex, boolean playLoop,
                             int soundType, DataPassListener listener) {
        stopAllAudioActions();
        m_arrayItems = new ArrayList<>(items);
        m_bPlayLoop = playLoop;
        m_iSoundType = soundType;
        mListener = listener;
        m_bPlaying = true;
        // Words wait before the first one, as the lesson screens' own read-all does.
        playItemAfter(startIndex, soundType == 1 ? 700 : 0);
    }

    public boolean isPlaying() {
        return m_bPlaying;
    }

    public void setPlayLoop(boolean playLoop) {
        m_bPlayLoop = playLoop;
    }

    /** Stops without telling the listener, so a screen may call it from its own stop. */
    public void stopAllAudioActions() {
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        m_bPlaying = false;
        m_iReadIndex = -1;
    }

    private void playItemAfter(final int index, long delay) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                playItem(index);
            }
        }, delay);
    }

    private void playItem(int index) {
        if (index >= m_arrayItems.size()) {
            if (m_bPlayLoop) {
                playItemAfter(0, kanaConstants.kTimeDurationBetweenLoop);
            } else {
                stopAllAudioActions();
                mListener.passData("PlayMusicService", "", "OnCompletionListener", "", new Bundle());
            }
            return;
        }
        m_iReadIndex = index;
        String[] parts = OtekLib.OtekStringSplit(m_arrayItems.get(index), "^^");
        Bundle extras = new Bundle();
        extras.putString("WordID", parts.length > 1 ? parts[1] : "");
        extras.putString("TableID", parts.length > 2 ? parts[2] : "");
        extras.putInt("ReadIndex", index);
        mListener.passData("PlayMusicService", "", "HighlighAndScrollToTable", parts[0], extras);

        if (mPlayer != null)
            mPlayer.release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                int next = m_iReadIndex + 1;
                // Kana wait 100 ms before an even entry and 50 ms before an odd one; words wait a
                // second.
                playItemAfter(next, m_iSoundType == 2 ? (next % 2 == 0 ? 100 : 50) : kanaConstants.kTimeDurationForReadAll);
            }
        });
        try {
            new kanaDataAccess(this).getVoiceData(parts[0], m_iSoundType, kFileName);
            mPlayer.setDataSource(KanaUtilities.FILE_PATH + kFileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            playItemAfter(index + 1, 0);
        }
    }
}
