/*
 * Checks that AudioProxy plays sounds through a SoundPool and music through one MediaPlayer per
 * id, reaching into its statics to inspect the pool and the players.
 */
package com.evvofen.wrappers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.evvofen.Started;
import com.evvofen.wtconflicts.MainApp;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

public class AudioProxyTest extends Started {
  @Test
  public void soundsAndMusicPlay() throws Exception {
    start(true);
    String sound = MainApp.getRootPath() + "sounds/fire_plane.ogg", music = MainApp.getRootPath() + "music/track_01.ogg";
    int id = AudioProxy.loadSound(sound);
    AudioProxy.play(id, 2, 0.5f);
    ShadowSoundPool pool = shadowOf((SoundPool) getStaticField(AudioProxy.class, "m_soundPool"));
    // Playback's fields are sound id, left and right volume, priority, loop and rate. So play's
    // second argument becomes loop 2, and its volume is applied to both sides.
    assertEquals(new ShadowSoundPool.Playback(id, 0.5f, 0.5f, 1, 2, 1), pool.getPathPlaybacks(sound).get(0));
    AudioProxy.pause(id);
    AudioProxy.resume(id);
    AudioProxy.stop(id);
    AudioProxy.unloadSound(id);

    // Registering a 9000 ms duration lets the shadow player load this path; the unregistered path
    // fails.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(9000, 0));
    assertEquals(1, AudioProxy.loadMusic(music));
    assertEquals(0, AudioProxy.loadMusic(music + "x"));
    // A failed load returns 0, yet the next successful load gets id 3.
    assertEquals(3, AudioProxy.loadMusic(music));
    AudioProxy.playMusic(3, 1, 0.3f);
    AudioProxy.playMusic(3, 0, 0.9f);
    MediaPlayer mp = ((Map<Integer, MediaPlayer>) getStaticField(AudioProxy.class, "m_musicPlayers")).get(3);
    assertEquals(0.3f, shadowOf(mp).getLeftVolume(), 0);
    // The second playMusic call leaves the volume at 0.3 and looping still on.
    assertTrue(mp.isLooping());
    assertEquals(1, AudioProxy.isMusicActive(3));
    AudioProxy.pauseMusic(3);
    assertEquals(0, AudioProxy.isMusicActive(3));
    AudioProxy.resumeMusic(3);
    assertEquals(1, AudioProxy.isMusicActive(3));
    AudioProxy.unloadMusic(3);
    // Unloading releases the player.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    assertEquals(0, AudioProxy.isMusicActive(3));
  }
}
