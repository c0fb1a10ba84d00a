/*
 * Static audio layer with two separate id spaces. Short sounds go through one SoundPool, whose ids
 * come from the pool, while music tracks are MediaPlayer instances kept in a map under ids counted
 * up from 1. init must run first because it creates the pool, the map and the audio manager, and
 * it points the activity's volume keys at the music stream. Music calls look up the player by id
 * and, for an unknown id, only log an error.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class AudioProxy
{
    public static final String TAG = "dagor.audio";
    private static AudioManager m_audioManager;

    private static SoundPool m_soundPool = null;
    /**
     * Next music id to hand out; init sets it to 1, which leaves 0 free to mean a failed load.
     */
    private static int m_nextMusicId = 0;
    private static HashMap<Integer, MediaPlayer> m_musicPlayers = null;


    static public void init(Activity app, int max_streams)
    {
        Log.v(TAG, "*** AudioProxy init ***");
        app.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // max_streams caps how many sounds the pool can play at once; the last argument is the
        // sample-rate converter quality.
        m_soundPool = new SoundPool(max_streams, AudioManager.STREAM_MUSIC, 0);
        m_audioManager = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
        m_musicPlayers = new HashMap<Integer, MediaPlayer>();
        m_nextMusicId = 1;
    }

    //  Sound =====================================================================================
    public static int loadSound(String path)
    {
        Log.v(TAG, "load sound: " + path);
        // Loads with priority 1; the returned sound id is what play and unloadSound take.
        return m_soundPool.load(path, 1);
    }

    public static void unloadSound(int id)
    {
        Log.v(TAG, "unload sound: " + id);
        m_soundPool.unload(id);
    }

    /**
     * Returns a stream id for setVolume, pause, resume and stop. The same volume goes to both
     * channels, and loop is passed as SoundPool's loop count.
     */
    public static int play(int id, int loop, float volume)
    {
        // playback rate is always 1.0
        return m_soundPool.play(id, volume, volume, 1, loop, 1.0f);
    }

    public static void setVolume(int stream_id, float volume)
    {
        m_soundPool.setVolume(stream_id, volume, volume);
    }

    public static void pause(int stream_id)
    {
        m_soundPool.pause(stream_id);
    }

    public static void resume(int stream_id)
    {
        m_soundPool.resume(stream_id);
    }

    public static void stop(int stream_id)
    {
        m_soundPool.stop(stream_id);
    }

    //  Music =====================================================================================
    public static int loadMusic(String path)
    {
        Log.v(TAG, "load music: " + path);
        // On failure the id stays 0 and the unprepared player is released, not stored.
        int id = 0;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            id = m_nextMusicId;
            m_musicPlayers.put(id, mp);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage(), e);
            mp.release();
        }
        // The counter advances even when a load fails, so ids are never reused; for example, after
        // init a failed first load returns 0 and the next successful load gets 2.
        ++m_nextMusicId;
        return id;
    }

    private static MediaPlayer getMusic(int id)
    {
        MediaPlayer mp = m_musicPlayers.get(id);
        if (mp == null) Log.e(TAG, "music id not found!");
        return mp;
    }

    public static void unloadMusic(int id)
    {
        Log.v(TAG, "unload music: " + id);
        MediaPlayer mp = getMusic(id);
        if (mp != null) {
            // A playing track is stopped before it is released, and then the map entry is removed
            // so later lookups of this id log not found.
            if (mp.isPlaying()) mp.stop();
            mp.release();
            m_musicPlayers.remove(id);
        }
    }

    public static void playMusic(int id, int loop, float volume)
    {
        MediaPlayer mp = getMusic(id);
        // A track that is already playing is left alone, so this call does not change its volume
        // or looping.
        if (mp != null && !mp.isPlaying()) {
            try {
                mp.setVolume(volume, volume);
                mp.setLooping(loop != 0);
                mp.start();
            } catch(Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public static void setMusicVolume(int id, float volume)
    {
        MediaPlayer mp = getMusic(id);
        if (mp != null) mp.setVolume(volume, volume);
    }

    public static int isMusicActive(int id)
    {
        MediaPlayer mp = getMusic(id);
        return (mp != null && mp.isPlaying()) ? 1 : 0;
    }

    public static void pauseMusic(int id)
    {
        MediaPlayer mp = getMusic(id);
        if (mp != null && mp.isPlaying()) mp.pause();
    }

    public static void resumeMusic(int id)
    {
        MediaPlayer mp = getMusic(id);
        // Unlike pauseMusic, there is no isPlaying check before start.
        if (mp != null) mp.start();
    }
}
