/*
 * Verifies and installs the game's data files before launch. checkAndLaunch shows a splash layout
 * and starts CheckTask. The task's background work walks the Res tables entry by entry. For each
 * entry it accepts the file when its size and stored hash match; otherwise it rebuilds the file
 * from asset pieces and writes a new hash file. Progress appears as a percentage on the splash,
 * errors are shown through the main-thread handler, and success posts MainApp.launchGame.
 */
package com.evvofen.wtconflicts;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.evvofen.wrappers.SystemProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MainData {
    public static final String TAG = "wtc.data";

    private MainApp m_app;
    private TextView m_textLabel, m_textVal;
    /**
     * Bound to the looper of the thread that builds MainData (MainApp.onCreate, the main thread),
     * so background code can post dialogs and the launch through it.
     */
    private Handler  m_handler = new Handler();

    interface CheckUpdater {
        public void updateProgress();
    };

    public class CheckTask extends AsyncTask<Void, Integer, Boolean> implements CheckUpdater {
        /**
         * m_progress counts entries visited, m_progressVal is the last percentage published and
         * m_progressMax is the entry total.
         */
        private int m_progress, m_progressVal, m_progressMax;

        public void runCheckTask() {
            m_textLabel.setText(R.string.res_check);
            m_textVal.setText("");

            m_progress = 0;
            m_progressVal = 0;
            // Must equal the loop bound in installGameFiles so the last entry yields exactly 100%.
            m_progressMax = 1062;

            // execute is posted to the UI thread, where AsyncTask requires it to be called.
            m_app.runOnUiThread(new Runnable(){
                public void run() {
                    Log.i(TAG, "CheckTask execute()");
                    execute();
                }});
        }

        @Override
        protected Boolean doInBackground(Void... nothing) {
            Log.i(TAG, "AsyncTask doInBackground");
            if (!installGameFiles(this))
                return false;
            return true;
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "AsyncTask onPreExecute");
        }

        @Override
        public void onPostExecute(Boolean result) {
            // On failure the splash stays up; the error dialog was already queued by
            // extractBundleFile.
            if (!result) {
                Log.i(TAG, "Some errors duiring res checking... game is not launched!");
                return;
            }
            m_handler.post(new Runnable()
                {
                    public void run() { m_app.launchGame(); }
                });
        }

        @Override
        protected void onProgressUpdate(Integer... value) {
            m_textVal.setText(value[0]+"%");
        }

        /**
         * Publishes only when the integer percentage rises, at most 100 updates: with 1062
         * entries, entry 10 gives 1000/1062 = 0, entry 11 gives 1100/1062 = 1 and is published,
         * and entry 1062 gives 100.
         */
        public void updateProgress() {
            m_progress++;
            int val = m_progress * 100 / m_progressMax;
            if (val > m_progressVal) {
                m_progressVal = val;
                publishProgress(val);
            }
        }
    };

    public MainData(MainApp app)
    {
        m_app = app;
    }

    public void checkAndLaunch()
    {
        Log.i(TAG, "checkAndLaunch");
        // Without permission nothing is shown or started here; the permission callback calls this
        // method again.
        if (m_app.checkPermissionExternalStorage()) {
            m_app.setContentView(R.layout.splash);
            m_textLabel = (TextView)m_app.findViewById(R.id.progress_text);
            m_textVal = (TextView)m_app.findViewById(R.id.progress_val);
            // Runs on every launch before the check; deleting a file that is absent does nothing.
            deleteOldTilesBlk();
            Log.i(TAG, "runCheckTask");
            new CheckTask().runCheckTask();
        }
    }

    public void deleteOldTilesBlk() {
        // delete old blk's
        new File(m_app.getRootPath()+"/tiles/tiles_retina.blk").delete();
        new File(m_app.getRootPath()+"/tiles/tiles_ipad.blk").delete();
        new File(m_app.getRootPath()+"/tiles/tiles_ipadhd.blk").delete();
        new File(m_app.getRootPath()+"/tiles/tiles_iphone5.blk").delete();
        new File(m_app.getRootPath()+"/tiles/tiles_iphone5hd.blk").delete();
    }

    private void showError(final String msg) {
        m_handler.post(new Runnable() {
            public void run() { SystemProxy.showError(msg); }
        });
    }

    private void closeInputStream(InputStream fin) {
        // Close errors are ignored, including a null stream when opening failed, because the
        // resulting exception is caught here.
        try { fin.close(); } catch (Exception e) { }
    }
    private void closeOutputStream(OutputStream fout) {
        try { fout.flush(); fout.close(); } catch (Exception e) { }
    }

    /**
     * Returns true only when the file exists, the expected size is nonzero and matches, and the
     * first 32 bytes of the hash file equal the expected string. Otherwise it makes sure the
     * parent directory exists and returns false so the caller re-extracts. An entry with size 0
     * therefore never passes.
     */
    private boolean checkFile(File file, File file_md5, int f_size, String f_md5) {
        if (file.exists() && f_size != 0 && file.length() == f_size && file_md5.exists()) {
            // size ok, check md5
            byte[] buffer = new byte[32];
            FileInputStream fin = null;
            try {
                try {
                    fin = new FileInputStream(file_md5);
                    fin.read(buffer, 0, 32);
                } catch (Exception e) {
                    Log.e(TAG, "Exception in reading hash: "+e.toString());
                    return false;
                }
            } finally {
                closeInputStream(fin);
            }
            // Bytes not filled by the read stay zero, so a short hash file cannot equal the
            // expected string.
            String hash = new String(buffer);
            if (hash.equals(f_md5))
                return true;  // check ok
        }

        // create directory (if not exists)
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            Log.i(TAG, "create dir: "+dir.getAbsolutePath());
            if (dir.mkdirs()) {
                // A .nomedia file keeps the Android media scanner from indexing the game's audio
                // folders.
                if (dir.getName().equals("music") || dir.getName().equals("sounds")) {
                    try {
                        new File(dir, ".nomedia").createNewFile();
                    } catch (Exception e) { Log.e(TAG, "'.nomedia' not created!"); }
                }
            } else
                Log.e(TAG, "not created!");
        }

        return false;  // check failed, need update file
    }

    /**
     * Overwrites the file with the listed asset pieces concatenated in order, then writes the hash
     * file. Each failure queues an error dialog and returns false.
     */
    private boolean extractBundleFile(File file, File file_md5, String[] f_pieces, int f_size, String f_md5) {
        AssetManager assetManager = m_app.getAssets();

        OutputStream fout = null;
        try {
            try {
                fout = new FileOutputStream(file);
                Log.i(TAG, "[bundle] Copy file: " + file.getPath());
                for (int i = 0; i < f_pieces.length; i++) {
                    InputStream fin = null;
                    try {
                        int len;
                        try {
                            fin = assetManager.open(f_pieces[i]);
                            byte[] buffer = new byte[1024];
                            while ((len = fin.read(buffer)) != -1) {
                                fout.write(buffer, 0, len);
                            }
                        } catch (Exception e) {
                            // Once the piece is open, a failure is the write's: the outer catch reports it.
                            if (fin != null)
                                throw e;
                            showError("Unable to open game data! Reinstall the game and try again.");
                            Log.e(TAG, "[bundle] Exception in opening file: " + e.toString());
                            return false;
                        }
                    } finally {
                        closeInputStream(fin);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "[bundle] Exception in writing file: " + e.toString());
                showError("Unable to write game data! Check data storage and try again.");

                return false;
            }
        } finally {
            closeOutputStream(fout);
        }

        // make hash file
        if (f_size != 0) {
            // The hash file is skipped for size 0, matching checkFile, which never accepts such
            // entries.
            fout = null;
            try {
                try {
                    fout = new FileOutputStream(file_md5);
                    fout.write(f_md5.getBytes(), 0, f_md5.length());
                } catch (Exception e) {
                    Log.e(TAG, "[bundle] Exception in making hash file: " + e.toString());
                    showError("Unable to write game data! Check data storage and try again.");
                    return false;
                }
            } finally {
                closeOutputStream(fout);
            }
        }

        // final
        return true;
    }

    private boolean installGameFiles(CheckUpdater u)
    {
        String rootPath = m_app.getRootPath();
        // Progress is counted before the check, so entries that pass still advance the bar.
        for (int i = 0; i < 1062; ++i) {
            u.updateProgress();
            final String destPath = rootPath + Res.files[i];
            final File file = new File(destPath);
            final File file_md5 = new File(destPath+".hash");

            // Extraction runs only when the check fails, and installation stops at the first entry
            // that cannot be extracted.
            if (!checkFile(file, file_md5, Res.sizes[i], Res.md5[i]) &&
                !extractBundleFile(file, file_md5, Res.pieces[i], Res.sizes[i], Res.md5[i]))
            {
                return false;
            }
        }

        return true;
    }

}
