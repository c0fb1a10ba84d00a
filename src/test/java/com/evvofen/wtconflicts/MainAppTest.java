/*
 * Checks the launch end to end. MainApp hands the engine its paths and locale, the splash reaches
 * 100% while the bundled data is copied, and each copied file matches its size and stored hash
 * from Res. A relaunch recopies changed files and deletes stray ones, and it fails with an error
 * dialog when a file cannot be rebuilt. Refusing storage permission stops the launch.
 */
package com.evvofen.wtconflicts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evvofen.Started;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import device.Launcher;

public class MainAppTest extends Started {
  @Test
  public void startInstallsTheGameDataAndLaunchesTheGame() throws Exception {
    start(true);
    assertEquals("Engine.settings(" + MainApp.getRootPath() + ", " + app.getFilesDir() + ", en, )", engine().get(0));
    // The launcher logs each splash value, and one ending in 100% shows the install ran to
    // completion.
    assertTrue(ShadowLog.getLogsForTag(Launcher.TAG).stream().anyMatch(l -> l.msg.endsWith(" 100%")));
    for (int i = 0; i < Res.files.length; i++) {
      File file = new File(MainApp.getRootPath() + Res.files[i]);
      assertEquals(Res.sizes[i], file.length());
      // Each file has a .hash file beside it whose text must equal its Res.md5 entry.
      assertEquals(Res.md5[i], new String(Files.readAllBytes(new File(file.getPath() + ".hash").toPath())));
    }
    assertEquals(1062, Res.files.length);
    assertTrue(new File(MainApp.getRootPath() + "music/.nomedia").exists());
    assertTrue(new File(MainApp.getRootPath() + "sounds/.nomedia").exists());
    // .nomedia is written only in some folders: music and sounds here, but not tiles.
    assertFalse(new File(MainApp.getRootPath() + "tiles/.nomedia").exists());

    Launcher.renderer(Launcher.gameView(app)).onSurfaceChanged(null, 800, 480);
    assertEquals("Engine.init(800, 480)", engine().get(engine().size() - 1));
  }

  @Test
  public void installChecksEachFileAndStopsAtAMissingPiece() throws Exception {
    start(true);
    String root = MainApp.getRootPath();
    // Two files are spoiled, one by content and one by its hash, and a stray file is placed in
    // tiles; the relaunch must copy exactly those two again and delete the stray one.
    new File(root + "tiles/tiles_ipad.blk").createNewFile();
    Files.write(new File(root + Res.files[0]).toPath(), "changed".getBytes());
    Files.write(new File(root + Res.files[1] + ".hash").toPath(), "0".getBytes());
    ShadowLog.clear();
    assertNotNull(Launcher.gameView(Launcher.launch(true).get()));
    assertEquals(2, ShadowLog.getLogsForTag("wtc.data").stream().filter(l -> l.msg.startsWith("[bundle] Copy file")).count());
    assertEquals(Res.sizes[0], new File(root + Res.files[0]).length());
    assertFalse(new File(root + "tiles/tiles_ipad.blk").exists());

    String[] pieces = Res.pieces[2];
    // Swapping the third file's pieces for one absent asset makes rebuilding it impossible; the
    // list is restored in finally because Res is static and shared with later tests.
    Res.pieces[2] = new String[] { "missing.ogg" };
    try {
      new File(root + Res.files[2]).delete();
      newProcess();
      assertNull(Launcher.gameView(Launcher.launch(true).get()));
      assertEquals("Unable to open game data! Reinstall the game and try again.",
          shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    } finally {
      Res.pieces[2] = pieces;
    }
  }

  @Test
  public void refusedStoragePermissionShowsTheErrorAndLaunchesNoGame() throws Exception {
    // start(false) refuses the storage request, so no game view is created.
    start(false);
    assertNull(Launcher.gameView(app));
    assertEquals("Unable to write game data! You must grand permission to access storage.",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
  }
}
