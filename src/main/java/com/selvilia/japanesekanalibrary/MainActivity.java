/*
 * Starts the app. onCreate first runs setUp, which copies the word database out of the assets if
 * it is not already in place, prepares the user database and fills KanaUtilities' static paths and
 * flags. It then builds the tab host, whose set of screens depends on the isPad flag that setUp
 * has just written. Screens talk back through passData by action name. A lesson opened from the
 * words list is tracked in m_wordsFragment until Back or a tab change puts the list back.
 */
package com.selvilia.japanesekanalibrary;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.google.android.vending.expansion.downloader.Helpers;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The start: sets up the files and settings the screens read, then shows one tab per screen and
 * answers what the screens pass up.
 */
public class MainActivity extends AppCompatActivity implements DataPassListener {

    private FragmentTabHost mTabHost;
    // The words tab's list while a lesson replaces it in realtabcontent; Back puts it back.
    private Fragment m_wordsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state means no fragments from an earlier instance are
        // restored, so the tab host builds its screens afresh on every create.
        super.onCreate(null);
        // setUp must run before the tabs are built: it sets KanaUtilities.isPad, which is read
        // below to pick phone or tablet screens, and the file paths those screens use. A failed
        // copy or database step ends the start with a RuntimeException.
        try {
            setUp();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        setContentView(R.layout.activity_main);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Published statically so that screens and tests can switch tabs without holding a
        // reference to this activity.
        KanaUtilities.mTabHost = mTabHost;
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Tablets get six tabs and phones seven, the seventh being Settings.
        boolean pad = KanaUtilities.isPad;
        addTab("Kana", pad ? kanaTabletFragment.class : kanaIndexFragment.class);
        addTab("Dakuon", pad ? dakuonTabletFragment.class : dakuonIndexFragment.class);
        addTab("Words", pad ? wordsTabletFragment.class : wordsFragment.class);
        addTab("Songs", songsFragment.class);
        addTab("Kana Test", kanaTestFragment.class);
        addTab("Word Test", wordTestFragment.class);
        if (!pad)
            addTab("Settings", settingFragment.class);
        mTabHost.setOnTabChangedListener(new android.widget.TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                // The lesson is not one of the tab host's fragments, so it is taken down here.
                if (m_wordsFragment != null)
                    closeLesson();
            }
        });
        // Opens the tab saved under LastFuncIndex, or the Kana tab (index 0) when none is saved.
        mTabHost.setCurrentTab(getLastFuncIndex());
    }

    /**
     * The label serves as both the tab's tag and its indicator text, and the tab host creates the
     * screen class itself with no arguments.
     */
    private void addTab(String label, Class<?> screen) {
        mTabHost.addTab(mTabHost.newTabSpec(label).setIndicator(label), screen, null);
    }

    private int getLastFuncIndex() {
        return getSharedPreferences("AppPrefsFile", MODE_PRIVATE).getInt("LastFuncIndex", 0);
    }

    private void setUp() throws IOException {
        // The trailing slash lets callers append a bare file name, as PlayMusicService does with
        // its own file name.
        KanaUtilities.FILE_PATH = getFilesDir().getAbsolutePath() + "/";
        new File(FileLib.getExternalDataFileDir(this) + "/images/").mkdirs();

        MyEngine.m_sWordDBPath = Constants.WORDDB_NAME;
        File wordDB = new File(Helpers.getSaveFilePath(this), Constants.WORDDB_NAME);
        // The copy happens only when the file is missing, so a database already in place is kept
        // across starts.
        if (!wordDB.exists()) {
            // No expansion-file download exists here: the shipped database is copied into place.
            InputStream in = getAssets().open(Constants.WORDDB_NAME);
            OutputStream out = new FileOutputStream(wordDB);
            // Copies in 64 KiB chunks until read reports the end of the stream (-1).
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            out.close();
            in.close();
        }
        // Assigned before the user database is created and upgraded on the next lines.
        MyEngine.m_sUserDBPath = "userdata.db";
        new UserDataDatabase(this).createDataBase();
        UserDataAccess userData = new UserDataAccess(this);
        userData.upgradeBookmarkTableFormat();
        userData.upgradeDontKnowKanaTableContent();

        Configuration config = getResources().getConfiguration();
        // A smallest width of 600 dp or more counts as a tablet: a phone 360 dp wide gives false
        // and a tablet 800 dp wide gives true. This value is fixed for the start, because rotation
        // changes only IsLANDSCAPE.
        KanaUtilities.isPad = config.smallestScreenWidthDp >= 600;
        KanaUtilities.IsLANDSCAPE = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        int language = new OtekLib(this).getDisplayLanguage();
        // Only 2 and 3 are kept. Any other value the library reports, such as 0 or 4, becomes 1.
        KanaUtilities.m_iDispLanguage = language == 2 || language == 3 ? language : 1;
        KanaUtilities.m_iTransLanguage = KanaUtilities.getTransLanguage(this);
        KanaUtilities.m_bAutoPlayNext = KanaUtilities.getAutoPlayNext(this);
        // Read from the same preferences file as LastFuncIndex, and false when it was never saved.
        KanaUtilities.m_bBackgroundPlay = getSharedPreferences("AppPrefsFile", MODE_PRIVATE).getBoolean("BackgroundPlay", false);
        // No store can report a purchase here: this is the free version.
        KanaUtilities.m_bIsFullVersion = false;
        KanaUtilities.m_bSupportInAppPurchase = false;
        // The service sets KanaUtilities.playMusicService when it is created.
        startService(new Intent(this, PlayMusicService.class));
    }

    /**
     * Dispatches on the action name alone: sender and receiver are not consulted, and an unknown
     * action does nothing. action must be non-null, and for DONE_SETTING so must data.
     */
    @Override
    public void passData(String sender, String receiver, String action, String data, Bundle extras) {
        if (action.equals("SHOW_BUY_PRO_VERSION_MESSAGE")) {
            new AlertDialog.Builder(this).setMessage("This is available in the full version.")
                    .setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            KanaUtilities.purchaseFullVersion(MainActivity.this);
                        }
                    })
                    .setNegativeButton("Cancel", null).show();
        } else if (action.equals("BUY_PRO_VERSION")) {
            KanaUtilities.purchaseFullVersion(this);
        } else if (action.equals("DONE_SETTING")) {
            // Leaving settings returns to the saved tab. Only when data is "1" are the translation
            // language and the background-play state applied: with background play on, the service
            // is started, and otherwise any playback it holds is stopped.
            mTabHost.setCurrentTab(getLastFuncIndex());
            if (data.equals("1")) {
                KanaUtilities.m_iTransLanguage = KanaUtilities.getTransLanguage(this);
                if (KanaUtilities.m_bBackgroundPlay)
                    startService(new Intent(this, PlayMusicService.class));
                else if (KanaUtilities.playMusicService != null)
                    KanaUtilities.playMusicService.stopAllAudioActions();
            }
        } else if (action.equals("ADD_SUBCOURSE_TO_BACK_STACK")) {
            // Records the words list now in realtabcontent before the lesson replaces it, so that
            // closeLesson can re-add it. A non-null value is what makes Back and tab changes close
            // the lesson.
            m_wordsFragment = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        }
        // SHOW_INTERSTITIAL_AD: ads are not part of this build, so nothing is shown.
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open lesson, and only when none is open does it leave as usual.
        if (m_wordsFragment != null)
            closeLesson();
        else
            super.onBackPressed();
    }

    /** Puts the words list back in place of the lesson that wordsFragment opened. */
    private void closeLesson() {
        // Removes every LessonContentFragment the manager holds, not only the one shown, then
        // re-adds the saved list under the tag "Words" in a single commit.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment f : getSupportFragmentManager().getFragments())
            if (f instanceof LessonContentFragment)
                ft.remove(f);
        ft.add(R.id.realtabcontent, m_wordsFragment, "Words").commit();
        // Cleared so that the next Back falls through to the default behaviour and a later tab
        // change does not call closeLesson again.
        m_wordsFragment = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Kept current on rotation, unlike isPad.
        KanaUtilities.IsLANDSCAPE = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The tablet's words screen shows its lesson list beside the lesson in landscape only.
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        // Any other screen that is shown is left as it is.
        if (screen instanceof wordsTabletFragment)
            ((wordsTabletFragment) screen).resetLessonList();
    }
}
