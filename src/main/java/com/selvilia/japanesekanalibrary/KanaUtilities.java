/*
 * Holds static state and helpers shared across the app: current group, lesson and display
 * settings, one shared MediaPlayer and one MediaRecorder, HTML template filling from assets, and
 * settings kept in the private "AppPrefsFile" preferences. To play audio, first call setVoiceFile
 * or setAssetVoiceFile, which release any earlier player and prepare a new one. Then call
 * playAudio, pauseAudio, stopAudio and the other player methods, each of which checks for a null
 * player first. Recording goes through RecordMyVoice and StopRecord and writes under FILE_PATH.
 * The instance methods read settings, bookmarks and kana tables through SharedPreferences,
 * UserDataAccess and kanaDataAccess.
 */
package com.selvilia.japanesekanalibrary;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.widget.TabHost;
import android.widget.Toast;

import com.selvilia.japanesekanalibrary.data.KanaData;
import com.selvilia.japanesekanalibrary.data.MainGroupData;
import com.selvilia.japanesekanalibrary.data.ParameterSettingData;
import com.selvilia.oteklibrary2.FileLib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KanaUtilities {

    /**
     * Prefix joined directly to every voice and recording file name. Because it is concatenated
     * with no separator added, it must end with one.
     */
    public static String FILE_PATH = "";

    final public static int kMaxLessonIndexBackgroundViewWidth = 410;
    public static int kMaxLessonIndexBackgroundViewHeight = 610;

    public static List<MainGroupData> m_arrayMainGroup = new ArrayList<>();

    public static int m_currGroupIndex = 0;
    public static int m_currSubGroupIndex = 0;
    public static int m_iCurSectionIndex = 0;
    public static int m_iDispLanguage = 0;
    public static int m_iCurLessonIndex = 0;
    public static int m_iFontSize = 0;
    public static int m_iReadSpeed = 1;
    public static boolean isPad = false;
    public static boolean IsLANDSCAPE;
    public static boolean m_bIsFullVersion = true;
    public static boolean m_bSupportInAppPurchase = false;
    static MediaRecorder recorder;
    /**
     * One player for the whole app. Loading a new file releases the previous player, so these
     * methods play only one sound at a time.
     */
    static MediaPlayer player;
    public static boolean bReadyToRead = false;
    static boolean m_bSupportSetAudioRate = false;
    public static boolean isRecording = false;
    public static boolean m_bBackgroundPlay = false;
    public static boolean m_bAutoPlayNext = true;
    public static String sInterstitial_ad_unit_id = "";
    public static int m_iTabHeightInDp = 0;
    public static int m_iStatusBarInDp = 25;

    public static boolean m_bAdViewAppear = false;
    public static int m_iAdViewHeight = 0;
    public static TabHost mTabHost;
    public static int m_iTransLanguage = 0;

    public static PlayMusicService playMusicService = null;

    public static void purchaseFullVersion(Context context) {
        // Opens the store listing through ACTION_VIEW. If no activity can handle market: URIs, a
        // toast is shown instead of letting the exception escape.
        Uri uri = Uri.parse("market://details?id=APP_PACKAGE_ID");

        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    public static String CreateHtmlHead(Context context, int iWidth , int iHeight, int iFontSize,
                                        int iLeftMargin, int iTopMargin, String strBackground,
                                        String cssName, String htmlFileName) {
        String cssStyle;

        // Picks a CSS variant by font size. With cssName "lesson", iFontSize 2 gives "lesson2",
        // and any value other than 1 or 2 gives "lesson0".
        if (iFontSize == 1)
            cssStyle = cssName + "1";
        else if (iFontSize == 2)
            cssStyle = cssName + "2";
        else
            cssStyle = cssName + "0";

        // Each replace swaps every occurrence of its placeholder in the template. Placeholders
        // that are not in the template are simply skipped.
        String strReading = KanaUtilities.getTextFromFileInResource(htmlFileName, context);
        strReading = strReading.replace("%leftmargin", String.format("%d", iLeftMargin));
        strReading = strReading.replace("%topmargin", String.format("%d", iTopMargin));
        strReading = strReading.replace("%width", String.format("%d", iWidth));
        strReading = strReading.replace("%height", String.format("%d", iHeight));
        strReading = strReading.replace("%background", strBackground);
        strReading = strReading.replace("%css", cssStyle);

        return strReading;
    }

    public static String getTextFromFileInResource(String assFileName, Context context) {
        String returnString = "";
        AssetManager assetManager = context.getAssets();
        InputStream is = null;

        try {
            is = assetManager.open(assFileName);
            // Reads the whole asset in a single read sized by available(), then decodes it with
            // the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            returnString = new String(buffer);

        } catch (IOException e) {
            // On an IOException the empty string is returned, so callers still run their
            // replacements without an exception.
            e.printStackTrace();
        }
        return returnString;
    }

    public static void StopRecord()
    {
        // With no recorder, this only clears isRecording.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }

        isRecording = false;
    }

    public static void RecordMyVoice(Context context, String fileName) {

        // Stops and releases a recording that is still running before starting a new one, so there
        // is at most one recorder.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            isRecording = false;
        }

        // isRecording is set before prepare and cleared again in the catch block if starting
        // fails.
        isRecording = true;
        recorder = new MediaRecorder();

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder needs the source, then the output format, then the encoder and output
        // file, all before prepare.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        String fullFileName = KanaUtilities.FILE_PATH + fileName;
        recorder.setOutputFile(fullFileName);

        try {
            recorder.prepare();
            recorder.start();
        } catch (RuntimeException | IOException e) {
            // start() reports a busy microphone as a RuntimeException. Nothing records then.
            e.printStackTrace();
            recorder.release();
            recorder = null;
            isRecording = false;
        }
    }

    public static int getVoiceDuration() {
        if (player != null) {
            // The duration is in milliseconds.
            int length = player.getDuration();
            return length;
        }

        return 0;
    }

    public static boolean setVoiceFile(Context context, String fileName) {

        String fullFileName = KanaUtilities.FILE_PATH + fileName;

        // Stops and releases the previous player, so player is null after this block.
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }

        // If the file is missing, no player is created and the method returns false, so later play
        // calls do nothing.
        boolean isFileExsist = FileLib.isFileExsist(fullFileName);

        if(isFileExsist) {

            if (player != null) {
                player.stop();
                player.release();
            }
            bReadyToRead = false;

            player = new MediaPlayer();

            try {
                // Set the data source to the output file
                player.setDataSource(fullFileName);

                // Prepare the MediaPlayer
                player.prepare();

                // prepare() is synchronous, so on true the player can be started at once. Any of
                // the caught exceptions falls through to false.
                return true;

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean setAssetVoiceFile(Context context, String fileName) {

        // Uses the same release-then-create steps as setVoiceFile but with no existence check. A
        // missing asset ends in the IOException branch and returns false.
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }

        String fullFileName = KanaUtilities.FILE_PATH + fileName;

        if (player != null) {
            player.stop();
            player.release();
        }
        bReadyToRead = false;

        player = new MediaPlayer();

        try {
            // Reads from the package's assets, not FILE_PATH. The offset and length pick out the
            // asset inside the package, and the descriptor may be closed once setDataSource
            // returns.
            AssetFileDescriptor afd = context.getAssets().openFd(fileName);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            // Prepare the MediaPlayer
            player.prepare();

            return true;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static int getCurrentPosition() {
        if (player != null) {
            // The position is in milliseconds.
            return player.getCurrentPosition();
        }

        return 0;
    }

    public static void setAudioPosition(int iAtSecond) {
        // Takes whole seconds: 3 seeks to 3000 ms.
        if (player != null)
            player.seekTo(iAtSecond * 1000);
    }

    public static void playAudio() {
        if (player != null)
            player.start();
    }

    public static void stopAudio() {
        // After stop() the player must be prepared again before it can restart. setVoiceFile or
        // setAssetVoiceFile does this by building a new player.
        if (player != null)
            player.stop();
    }

    public static void pauseAudio() {
        // pause keeps the position, so playAudio resumes from there.
        if (player != null)
            player.pause();
    }

    public static void setAudioCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        // Applies only to the current player. A player built later by setVoiceFile does not
        // inherit it, so set the listener after loading.
        if (player != null)
            player.setOnCompletionListener(listener);
    }

    public static void setAudioVolume(int iVolume)
    {
        // Applies the same value to the left and right channels.
        if (player != null)
            player.setVolume(iVolume, iVolume);
    }


    public static Boolean checkFileExist(Context context, String audioFlag) {

        File file = new File("");
        if(file.exists()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Shifts each character of audio_id by a fixed pattern chosen by iVoiceCoder. Coder -1, or an
     * ID shorter than two characters, is returned unchanged. Coder 0 adds 1 and 0 to the first two
     * characters, then repeats +1, 0, -1, +1 over the rest. Coder 1 adds 2 and -1, then repeats 0,
     * +1, +1, -1. For example, coder 0 turns "ABCD" into "BBDD".
     */
    public static String decodeVoiceID(String audio_id, int iVoiceCoder) {


        if (iVoiceCoder == -1)
            return audio_id;

        if (audio_id.length() < 2)
            return audio_id;

        char[] wordArray = audio_id.toCharArray();

        int ch0 = (int) wordArray[0];
        int ch1 = (int) wordArray[1];

        int strLen = audio_id.length();
        // The one extra slot stays '\0' and trim() removes it. trim() also strips any leading or
        // trailing characters at or below a space that the shift produced. With any coder other
        // than -1, 0 or 1 nothing is written, and the result is empty.
        char[] newWordArray = new char[strLen + 1];

        int fd = 2;
        int fc = 2;
        int fb = 1;
        int fa = -1;
        int fcount = 0;

        if (iVoiceCoder == 0) {
            fd = 1;
            fc = 0;
            fb = 1;
            fa = -1;
            newWordArray[0] = (char) (ch0 + fd);
            newWordArray[1] = (char) (ch1 + fc);

            for (int i = 2; i < strLen; i++) {
                int newCh = (int) wordArray[i];

                // (i - 2) % 4 starts the four-step pattern at the third character: i=2 uses case
                // 0, i=5 uses case 3, and i=6 is back to case 0.
                fcount = (i - 2) % 4;
                switch (fcount) {
                    case 0:
                        newCh = newCh + fb;
                        newWordArray[i] = (char) newCh;
                        break;
                    case 1:
                        newCh = newCh + fc;
                        newWordArray[i] = (char) newCh;
                        break;
                    case 2:
                        newCh = newCh + fa;
                        newWordArray[i] = (char) newCh;
                        break;
                    case 3:
                        newCh = newCh + fb;
                        newWordArray[i] = (char) newCh;
                        break;
                }
            }
        } else if (iVoiceCoder == 1) {
            fd = 2;
            fc = -1;
            fb = 0;
            fa = 1;
            newWordArray[0] = (char) (ch0 + fd);
            newWordArray[1] = (char) (ch1 + fc);

            for (int i = 2; i < strLen; i++) {
                int newCh = (int) wordArray[i];

                fcount = (i - 2) % 4;
                switch (fcount) {
                    case 0:
                        newCh = newCh + fb;
                        newWordArray[i] = (char) newCh;
                        break;
                    case 1:
                        newCh = newCh + fa;
                        newWordArray[i] = (char) newCh;
                        break;
                    case 2:
                        newCh = newCh + fa;
                        newWordArray[i] = (char) newCh;
                        break;
                    case 3:
                        newCh = newCh + fc;
                        newWordArray[i] = (char) newCh;
                        break;
                }
            }
        }

        String strNewString = new String(newWordArray);

        return strNewString.trim();

    }

    /**
     * Returns the value stored under "TransLanguage", or -1 if none is saved. readSetting uses 2
     * as its default for the same key.
     */
    public static int getTransLanguage(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);

        int defaultValue = -1;
        int iTransLanguage = sharedPref.getInt("TransLanguage", defaultValue);

        return iTransLanguage;
    }

    public static void setTransLanguage(Context context, int iTransLanguage) {
        SharedPreferences sharedPref = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("TransLanguage", iTransLanguage);
        // commit() writes to storage synchronously on the calling thread.
        editor.commit();

    }

    /**
     * Auto-play of the next item defaults to on when nothing is stored.
     */
    public static Boolean getAutoPlayNext(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);

        Boolean defaultValue = true;
        Boolean bAutoPlayNext = sharedPref.getBoolean("AutoPlayNext", defaultValue);

        return bAutoPlayNext;
    }

    public static void setAutoPlayNext(Context context, Boolean bAutoPlayNext) {
        SharedPreferences sharedPref = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("AutoPlayNext", bAutoPlayNext);
        editor.commit();
    }

    public static void setBackgroundPlay(Context context, Boolean bBackgroundPlay) {
        SharedPreferences sharedPref = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("BackgroundPlay", bBackgroundPlay);
        editor.commit();
    }

    /**
     * Toggles a bookmark. A positive iIsBookMarked removes the entry for sAudioId. Otherwise an
     * entry named "content;;id" (for example "a;;7") is added with the given time.
     */
    public  void setBookmark(Context context, String sAudioId, String subItemContent, String subItemId, int iBookMarkTime, int iIsBookMarked) {

        UserDataAccess userdata = new UserDataAccess(context);
        if (iIsBookMarked > 0)
            userdata.removeItemFromBookmark(sAudioId);
        else {
            String tempName = String.format("%s;;%s", subItemContent, subItemId);
            userdata.addItemToBookmark(tempName, sAudioId, iBookMarkTime);
        }
    }


    public  void readSetting(Context context,ParameterSettingData setting)
    {
        // Missing keys fall back to these defaults: auto-play on, background play off, font size
        // 0, translation language 2 and speed 1.
        SharedPreferences sharedPref = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);

        Boolean defaultAutoPlayNextValue = true;
        Boolean bAutoPlayNext = sharedPref.getBoolean("AutoPlayNext", defaultAutoPlayNextValue);

        Boolean defaultBackgroundPlayValue = false;
        Boolean bBackgroundPlay = sharedPref.getBoolean("BackgroundPlay", defaultBackgroundPlayValue);

        int defaultFontSizeValue = 0;
        int iFontSize = sharedPref.getInt("FontSize", defaultFontSizeValue);

        int defaultTransLanguageValue = 2;
        int iTransLanguage= sharedPref.getInt("TransLanguage", defaultTransLanguageValue);

        int iPlaySoundSpeed = 1;
        // The stored speed is read only when m_bSupportSetAudioRate is true; otherwise the speed
        // stays 1.
        if (m_bSupportSetAudioRate)
        {
            int defaultPlaySoundSpeed = 1;
            iPlaySoundSpeed= sharedPref.getInt("PlaySoundSpeed", defaultPlaySoundSpeed);
        }

        setting.set_iTransLanguage(iTransLanguage);
        setting.set_bAutoPlayNext(bAutoPlayNext);
        setting.set_bBackgroundPlay(bBackgroundPlay);
        setting.set_iFontSize(iFontSize);
        setting.set_iPlaySpeed(iPlaySoundSpeed);

    }

    public static boolean IsPlayingAudio()
    {
        if (player != null)
            return player.isPlaying();
        else
            return false;
    }

    public static int getTabIndex()
    {
        // Relies on mTabHost having been assigned before this is called.
        return KanaUtilities.mTabHost.getCurrentTab();
    }

    public void saveCurrentTabIndex(Context context)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            int currTabIndex = KanaUtilities.getTabIndex();
            SharedPreferences.Editor editor = sharedPref.edit();
            // Saves the current tab under "LastFuncIndex".
            editor.putInt("LastFuncIndex", currTabIndex);
            editor.commit();
        }
    }

    /**
     * Fills kanas with the table for the selected group. It then gives memorized status 1 to each
     * kana whose ID is in the user's memorize list for that table. The match is a nested scan that
     * stops at the first equal ID, so its cost grows with the product of the two list sizes. Kanas
     * not in that list keep the status getKanas gave them.
     */
    public void loadKanaTable(Context context,int mainIndex,int subIndex, List<KanaData> kanas)
    {
        int iType = this.getReadKanaType(mainIndex, subIndex);

        kanaDataAccess kanaAcc = new kanaDataAccess(context);
        UserDataAccess userAcc = new UserDataAccess(context);
        kanaAcc.getKanas(kanas, iType);


        List<String> memorizekanaIDs = new ArrayList<>();
        userAcc.readKanasFromMemorizeTable(iType, 1, memorizekanaIDs);

        KanaData to = new KanaData();
        for (int i = 0; i < memorizekanaIDs.size(); i++)
        {
            String temp = memorizekanaIDs.get(i);
            for (int j = 0; j < kanas.size(); j++)
            {
                KanaData from = kanas.get(j);
                if (temp.equals(from.get_sID()))
                {
                    KanaData item = kanas.get(j);
                    item.set_iMemorizedStatus(1);
                    break;
                }
            }
        }

    }

    /**
     * Maps the two indices to a table number. For mainIndex 1, subIndex 2 gives 3, subIndex 3
     * gives 5, and any other gives 1. For any other mainIndex the results are 4, 6 and 2. For
     * example, (0, 3) gives 6.
     */
    public int getReadKanaType(int mainIndex,int subIndex)
    {
        int iTable = 1;

        if (mainIndex == 1) {
            if (subIndex == 2)
                iTable = 3;
            else if (subIndex == 3)
                iTable = 5;
        } else {
            if (subIndex == 2)
                iTable = 4;
            else if (subIndex == 3)
                iTable = 6;
            else
                iTable = 2;
        }

        return iTable;
    }

    /**
     * Speed type 0 gives 1.2, 2 gives 0.85, 3 gives 0.7 and 4 gives 0.5. Type 1 or any other value
     * gives 1.
     */
    public float getReadSpeedFactor(int iSpeedType) {
        float factor = 1;
        switch (iSpeedType)
        {
            case 4:
                factor = 0.5f;
                break;
            case 3:
                factor = 0.7f;
                break;
            case 2:
                factor = 0.85f;
                break;
            case 0:
                factor = 1.2f;
                break;
            default:
                factor = 1f;
        }

        return factor;
    }

    public void onPrepared(MediaPlayer mp) {
    }
}
