/*
 * Gathers the program's fixed numbers and strings in one class of public static fields: layout
 * sizes, positions and font sizes, colour codes, integer codes for alerts, functions, kana and
 * sound types and player states, timing values, storage key strings and file names. There are no
 * methods and no instance state, so every value is read directly as kanaConstants.NAME. Most
 * fields are static final, and those with primitive or String constant initialisers are copied
 * into the calling classes when they compile, so changing one needs every caller recompiled to
 * take effect. The fields declared without final are shared mutable state: any code can reassign
 * them at run time, and later reads anywhere see the last value written.
 */
package com.selvilia.japanesekanalibrary;

public class kanaConstants
{
    /**
     * Sizes are split between double fields such as this one and int fields such as the next; an
     * int widens to double without a cast, while storing a double into an int needs an explicit
     * cast that drops the fraction.
     */
    public static final double kUITableRowHeight=50.0;
    public static final int KWordCellHeight=42;
    public static final double kNavigationBarHeight=50.0;
    /**
     * Colour values in this style are six hex digits with no leading '#', unlike the web-content
     * colours further down, so any code that expects a '#rrggbb' form must add the prefix first.
     */
    public static final String kNavigationBarTintColor="dbb78b";
    public static final String kNavigationBarButtonTintColor="e1c39f";
	public static final double kActionBarHeight=44.0;
    public static final int kTitleBarImageHeight=25;
    public static final double kToolbarHeight=40.0;
    public static final int kToolbariPadTextFontSize=20;
    public static final int kToolbarButtoniPadTextFontSize=17;
    public static final double kActivityWheelSize=60.0;
    public static final int kToolbarButtonSpacing=8;
    public static final int kToolbarImageButtonWidth=56;
    public static final int kToolbarImageButtonHeight=32;
    public static final int kSegmentControlHeight=30;
    public static final int kBarButtonFontSize=17;
    public static final String kToolbariPadTextColor="101010";
    public static final int kNavibarButtonWidth=48;
    public static final int kNavibarButtonHeight=30;
    public static final int kNavibarButtonFontSize=16;
    public static final int kBackButtonHeight=34;
    public static final int kBackButtonWidth=40;
    public static final int kCheckButtonHeight=40;
    public static final int kCheckButtonWidth=40;
    public static final int kGoButtonHeight=40;
    public static final int kGoButtonWidth=120;
    public static final int kTitleLabelFontSize=18;
    public static final int kTitleLabelLength=240;
    public static final String kTitleLabelTextColor="707d8c";
    public static final int kiPadTitleBarHeight=60;
    public static final int kTransLabelFontSize=14;
    /**
     * Each font-size family climbs from the base to Bigger to Biggest: translation 14, 16, 18;
     * word 20, 21, 22; Japanese word 18, 20, 22.
     */
    public static final int kTransLabelFontSizeBigger=16;
    public static final int kTransLabelFontSizeBiggest=18;
    public static final int kWordLabelFontSize=20;
    public static final int kWordLabelFontSizeBigger=21;
    public static final int kWordLabelFontSizeBiggest=22;
    public static final int kWordLabelFontSizeForJpn=18;
    public static final int kWordLabelFontSizeForJpnBigger=20;
    public static final int kWordLabelFontSizeForJpnBiggest=22;
    public static final int kWordLabelWidth=150;
    public static final int kWordLabelWidthforJpn=165;
    public static final int kWordInfoFontSize_Eng_iPad=17;
    public static final int kWordInfoFontSize_Eng=16;
    public static final int kWordInfoFontSize_iPad=18;
    public static final int kWordInfoFontSize=17;
    public static final int kPracticeButtonFontSize=15;
    public static final String kPracticeButtonTextColor="101010";
    public static final int kPracticeResetButtonWidth=95;
    public static final int kPracticeResetButtonHeight=38;
    public static final int kPracticeBottomButtonHeight=38;
    public static final int kPracticeBottomButtonWidth=75;
    public static final int kPracticeBottomButton_R_Margin=8;
    public static final int kPracticeBottomButtonFontSize=16;
    public static final String kPracticeBottomButtonTextColor="000000";
    public static final int kQuestionWordLabelHeight=40;
    public static final int kQuestionWordLabelWidth=200;
    public static final int kQuestionWordLabel_Y_Pos=45;
    public static final int kQuestionWordLabel_Y_Pos_iPad=65;
    public static final int kQuestionWordLabelFontSize=21;
    public static final int kCurQuestionCountLabel_X_Pos=56;
    public static final int kCurQuestionCountLabel_Y_Pos=3;
    public static final int kCurQuestionCountLabel_X_Pos_iPad=156;
    public static final int kCurQuestionCountLabel_Y_Pos_iPad=5;
    public static final int kOptionLabelHeight=42;
    public static final int kOptionLabelWidth=280;
    public static final int kOptionLabel_Start_Y_Pos=110;
    public static final int kOptionLabelTextLeftMargin=20;
    public static final double kOptionLabelTextLeftIdent=6.0;
    public static final int kOptionLabeliPadFontSize=19;
    public static final int kOptionImage_X_Pos=8;
    public static final int kOptionImageWidth=35;
    public static final int kOptionImageHeight=35;
    public static final String kButtonTextColor="4f391e";
    public static final int kOptionLabelSpacing=10;
    public static final int kOptionLabelSpacing_WideScreen=16;
    public static final int kOptionImage_X_Pos_iPad=88;
    public static final int kOptionImageWidth_iPad=40;
    public static final int kOptionImageHeight_iPad=40;
    public static final int kOptionLabelWidth_iPad=320;
    public static final int kOptionLabelHeight_iPad=60;
    public static final int kOptionLabelTextLeftMargin_iPad=24;
    public static final int kOptionLabel_Start_Y_Pos_iPad=130;
    public static final int kOptionLabelSpacing_iPad=22;
    /**
     * The two-line cell values come in three steps, and each row height is 7 more than its font
     * size: 19 to 26, 21 to 28, 23 to 30.
     */
    public static final int kTwoLineCellFontSize=19;
    public static final int kTwoLineCellRowHeight=26;
    public static final int kTwoLineCellFontSizeBigger=21;
    public static final int kTwoLineCellFontSizeBiggest=23;
    public static final int kTwoLineCellRowHeightBigger=28;
    public static final int kTwoLineCellRowHeightBiggest=30;
    public static final int kWordCellRightMargin=5;
    public static final int kWordCellLeftMargin=8;
    public static final int kCellHorizontalMargin=3;
    /**
     * The alert codes are plain ints, not an enum, and they repeat: restore, reset-memorized and
     * done-download all hold 2, and purchase and done-purchase both hold 1. A comparison on value
     * alone therefore treats those alerts as equal.
     */
    public static final int kRESTORE_FULLVERSION_ALERT=2;
    public static final int kPURCHASE_FULLVERSION_ALERT=1;
    public static final int kRESET_MEMORIZED_DATA_ALERT=2;
    public static final int kDONE_DOWNLOAD_ALERT=2;
    public static final int kDONE_PURCHASE_ALERT=1;
    public static final int kNORMAL_MESSAGE_ALERT=3;
    /**
     * Trial is 0 and normal is 1, so a field of this kind that was never set, an int default of 0,
     * compares equal to the trial value.
     */
    public static final int kNORMAL_COURSE_VERSION=1;
    public static final int kTRIAL_COURSE_VERSION=0;
    public static final int kDELETE_COURSE_ALERT=5;
    public static final int kDELETE_UNDOWNLOADED_COURSE_ALERT=6;
    public static final int kCalendarReminderCount=3;
    /**
     * For key strings such as this one, any lookup uses the string value, not the field name.
     * Renaming the field changes nothing stored, but editing the text changes the key that is
     * looked up.
     */
    public static final String kMainDatabaseVersionKey="MainDatabaseVersion";
    public static final String kIsFullVersionKey="IsFullVersion";
    public static final String kLastOpenCourseKey="LastOpenCourse";
    public static final String kLastLessonIndexKey="LastLessonIndex";
    public static final String kLastExerciseIndexKey="LastExerciseIndex";
    public static final String kLastSectionIndexKey="LastSectionIndex";
    public static final String kLastTabIndexKey="LastTabIndex";
    public static final String kLastWordLessonIndexKey="LastWordLessonIndex";
    public static final String kLastKanaIndexKanaKey="LastKanaIndexKana";
    public static final String kLastDakuonIndexKanaKey="LastDakuonIndexKana";
    public static final String kLastJuoYingKanaIndexKanaIDKey="LastJuoYingKanaIndexKanaID";
    public static final String kLastJuoYingKanaIndexPageIndexKey="LastJuoYingKanaIndexPageIndex";
    public static final String kLastChingYingKanaIndexKanaIDKey="LastChingYingKanaIndexKanaID";
    public static final String kLastChingYingKanaIndexPageIndexKey="LastChingYingKanaIndexPageIndex";
    public static final int kStartOfShadowingSentence=1;
    public static final String kDefaultRecordWordFileName="recorded_word_file.caf";
    public static final int kMinimumWordCountForTest=10;
    /**
     * Edit-word and lesson-content both hold 1, while the remaining function codes run 2 to 8, one
     * value each.
     */
    public static final int kEditWordFunction=1;
    public static final int kLessonContentFunction=1;
    public static final int kKanaWordFunction=2;
    public static final int kLessonTestFunction=3;
    public static final int kWordLessonFunction=4;
    public static final int kMyBookShelfFunction=5;
    public static final int kKanaPracticeFunction=6;
    public static final int kSettingFunction=7;
    public static final int kKanaSourceFunction=8;
    /**
     * The six sound types take the values 0 to 5, each once, but are declared out of numeric
     * order: Normal 0, Dakuon 1, Handakuon 2, Chouon 3, Sokuon 4, Youon 5.
     */
    public static final int kNormalSoundType=0;
    public static final int kChouonSoundType=3;
    public static final int kSokuonSoundType=4;
    public static final int kDakuonSoundType=1;
    public static final int kHandakuonSoundType=2;
    public static final int kYouonSoundType=5;
    /**
     * The kana types take 1 to 6, each once, with hiragana on the odd values and katakana on the
     * even ones in every pair.
     */
    public static final int kHiraganaType=1;
    public static final int kKatakanaType=2;
    public static final int kDakuonHiraganaType=3;
    public static final int kDakuonKatakanaType=4;
    public static final int kYouonHiraganaType=5;
    public static final int kYouonKatakanaType=6;
    /**
     * Audio-type codes (1 to 3) and status codes are separate groups that reuse numbers. For
     * example, kRecordingAudioType and kRecordStatus are both 3, so a value is only meaningful
     * next to the group it came from.
     */
    public static final int kReadCurSentenceAudioType=1;
    public static final int kReadAllSentenceAudioType=2;
    public static final int kRecordingAudioType=3;
    /**
     * Across the statuses in this block the values run from 2 to 7, each used once: demo-original
     * 2, record 3, auto-play recorded 4, auto-play original 5, play original 6, play recorded 7.
     */
    public static final int kRecordStatus=3;
    public static final int kPlayOriginalAudioType=1;
    public static final int kPlayRecordedAudioType=2;
    public static final int kPlayOriginalStatus=6;
    public static final int kPlayRecordedStatus=7;
    public static final int kPlayDemoOriginalStatus=2;
    public static final int kAutoPlayRecordedStatus=4;
    public static final int kAutoPlayOriginalStatus=5;
    /**
     * The long timing fields, this one and the delays at 206, 207 and 210, hold whole numbers in
     * the hundreds or thousands. The double timing fields hold small values such as 2.5 or 0.5, so
     * the two kinds are on different scales (2500 against 2.5 here) and cannot be swapped without
     * conversion.
     */
    public static final long kMinimumTimeToKeepAnswer=2500;
    public static final double kMinimumWaitTimeWhenChangingAudio=2.5;
    public static final int kMinimumResponseTime=4;
    public static final String kImageFileNameExtension="png";
    /**
     * Declared as int, so a distance computed as a float or double must be compared against it
     * with widening, not by casting the distance down.
     */
    public static final int kMinimumMovementDistanceForSwipeTap=70;
    public static final String kCourseName="CourseName";
    public static final String kCourseNo="CourseNo";
    public static final String kLastCheckNewCourseDateKey="LastCheckNewCourseDate";
    public static final String kUserDataDirectoryName="UserData";
    public static final String kLessonsDirectory="Caches/Lessons";
    public static final String kNotifyNewCourseKey="NotifyNewCourse";
    public static final String kDownloadAfterVerify="DownloadAfterVerify";
    public static final String kCoursesToBeDownloaded="CoursesToBeDownloaded";
    /**
     * Only 0 and 1 are defined for this setting, and 0 is also the int default for an unset value.
     */
    public static final int kNO_DOWNLOAD_AFTER_VERIFY=0;
    public static final int kASK_DOWNLOAD_AFTER_VERIFY=1;
    /**
     * 4 and 3 are also used by other alert codes above (kNORMAL_MESSAGE_ALERT is 3), so these
     * alert values overlap with that group too.
     */
    public static final int kASK_DOWNLOAD_NOW_ALERT=4;
    public static final int kASK_RATING_ALERT=3;
    /**
     * The five rating thresholds rise in equal steps of 30: 30, 60, 90, 120, 150.
     */
    public static final int k1stActiveCountToPromptAskRatingKey=30;
    public static final int k2ndActiveCountToPromptAskRatingKey=60;
    public static final int k3rdActiveCountToPromptAskRatingKey=90;
    public static final int k4thActiveCountToPromptAskRatingKey=120;
    public static final int k5thActiveCountToPromptAskRatingKey=150;
    public static final String kKanaPracticeKanaTypeKey="KanaPracticeKanaType";
    public static final String kKanaPracticeSoundTypeKey="KanaPracticeSoundType";
    public static final String kAutoPlayNextKey="AutoPlayNext";
    /**
     * Three distinct codes, 1 to 3. The data-type, voice-data and phonetic-type pairs that follow
     * each hold two distinct values.
     */
    public static final int kChingYingType=1;
    public static final int kJuoYingType=2;
    public static final int kAuYingType=3;
    public static final int kKana_DataType=1;
    public static final int kWord_DataType=2;
    public static final int kWordVoiceData=1;
    public static final int kExampleVoiceData=2;
    public static final int kKK_PhonetType=0;
    public static final int kDJ_PhonetType=1;
    /**
     * The int literal 40 is widened to 40.0 when stored in this double field.
     */
    public static final double kSearchBarHeight=40;
    public static final int kSearchBarFontSize=18;
    /**
     * These four delays are doubles between 0.5 and 2.0, on the same scale as the 2.5 wait above
     * rather than the long millisecond-sized values.
     */
    public static final double kTimeDelayToSetCurrentTimeAfterChangeAudio=2.0;
    public static final double kTimeDelayToSetCurrentTime=1.5;
    public static final double kTimeDelayToInitNewPlayer=0.5;
    public static final double kTimeDelayToPlayAfterSetCurrentTime=0.5;
    public static final String kUseDontKnowWordOnlyKey="UseDontKnowWordOnly";
    public static final String kBookmarkCreateTimeKey="BookmarkCreateTime";
    public static final String kBookmarkMemorizedStatusKey="BookmarkMemorizedStatus";
    /**
     * The question type uses 0 and 1, while the question statuses that follow run 1, 2, 3 in step
     * order.
     */
    public static final int kAnswerWordQuestionType=1;
    public static final int kAnswerTranslationQuestionType=0;
    public static final int kStartOfQuestionStatus=1;
    public static final int kChooseOptionStatus=2;
    public static final int kHintCorrectOptionStatus=3;
    public static final long kTimeDelayToHintOption=2000;
    public static final long kTimeIntervalToFlashCorrectAnswer=400;
    public static final int kCorrectOptionIconType=1;
    public static final int kHintOptionIconType=2;
    public static final long kDelayTimeToStartTest=1000;
    /**
     * Held in an int as a count of seconds, as the name states, unlike the long delays nearby.
     */
    public static final int kMaxTestWaitTimeInSecond=20;
    /**
     * All words is 1, know 2 and don't-know 3, so the three ranges are distinct and none uses 0.
     */
    public static final int kKnowWords=2;
    public static final int kDontKnowWords=3;
    public static final int kAllWords=1;
    public static final int kSettingPromptFontSize_Eng_iPad=17;
    /**
     * These web colours are in CSS form: a '#' followed by six hex digits, or, at 219, a CSS
     * colour name.
     */
    public static final String kWordWebContentTextColor_Normal="#3F311F";
    public static final String kWordWebContentTextColor_Focus="#0000FF";
    /**
     * Not final, so this colour and the selected colour below are shared across the program and
     * can be changed at run time. They are also not inlined into callers, so a change here is seen
     * on the next read.
     */
    public static String kWebContentTextColor_Normal="#101010";
    public static String kWebContentTextColor_Selected="blue";
    public static final int kWordInfoBkgroundImageHeight=85;
    public static final int kWordInfoBkgroundImageHeight_iPad=110;
    public static final int kWordInfoBkgroundImageWidth=300;
    public static final int kWordInfoBkgroundImage_X_Pos_iPad=18;
    public static final int kPracticeWordBackgroundImageHeight_iPad=110;
    public static final int kPracticeWordBackgroundImageHeight=90;
    public static final int kPracticeWordBackgroundImageWidth=280;
    public static final int kPracticeWordBackgroundImageWidth_iPad=320;
    public static final int kPracticeButtonBkgroundImageHeight=60;
    public static final int kPromptVerticalSpacing=13;
    public static final int kPromptVerticalSpacing_WideScreen=16;
    public static final int kPromptVerticalSpacing_iPad=28;
    /**
     * Neither margin has an initialiser, so both read as 0 until some code assigns them.
     */
    public static int kWebContentLeftMargin;
    public static int kWebContentTopMargin;
    /**
     * The panel height and play-button sizes are mutable ints. The control-button sizes after them
     * are final, so only the first group can be adjusted at run time.
     */
    public static int kAVControlPanelHeight=56;
    public static int kPlayButtonWidth=44;
    public static int kPlayButtonHeight=36;
    public static final int kControlButtonWidth=40;
    public static final int kControlButtonHeight=36;
    public static final int kSettingButton_R_Margin=12;
    public static final int kSettingControl_R_Margin_iPad=18;
    public static final int kPracticeResultDoneLabel_X_Pos_iPad=130;
    public static final int kPracticeResultDoneLabelWidth=120;
    public static final int kPracticeResultDoneLabelHeight=36;
    public static final int kPracticeResultDoneLabel_X_Pos=58;
    public static final int kPracticeResultDoneLabel_Y_Pos=8;
    public static final int kPracticeResultBackgroundImageWidth=280;
    public static final int kPracticeResultBackgroundImageHeight=240;
    public static final int kPracticeResultBackgroundImageWidth_iPad=320;
    public static final int kPracticeResultBackgroundImageHeight_iPad=280;
    public static final int kResultKnowCountPrompt_X_Pos_iPad=140;
    public static final int kResultKnowCount_X_Pos_iPad=335;
    public static final int kPercentageLabel_Width=160;
    public static final int kResultKnowCountPrompt_X_Pos=32;
    public static final int kResultKnowCountPrompt_Y_Pos=62;
    public static final int kResultKnowCountPrompt_Y_Pos_iPad=110;
    public static final int kResultKnowCount_X_Pos=220;
    public static final int kResultFinishButton_Y_Pos_iPad=390;
    public static final int kResultFinishButton_Y_Pos=265;
    public static final int kResultTryAgainButtonWidth=120;
    public static final int kResultTryAgainButtonHeight=40;
    public static final String kDefaultBookmarkNameLang="DefaultBookmarkNameLang";
    public static final String kFontSizeKey="FontSize";
    public static final String kTransLanguageKey="TransLanguage";
    public static final String kCurBookmarkNameKey="CurBookmarkName";
    public static final String kTestShowPinyinKey="TestShowPinyin";
    public static final String kTestAnswerTimeKey="TestAnswerTime";
    public static final String kTestUseDontKnowWordOnlyKey="TestUseDontKnowWordOnly";
    public static final String kMemorizeAnswerTimeKey="MemorizeAnswerTime";
    public static final String kMemorizeReadWordTimesKey="MemorizeReadWordTimes";
    /**
     * Stored as an int, so it can serve as the fallback when no memorize answer time has been
     * saved.
     */
    public static final int kDefaultAnswerTimeForMemorize=3;
    public static final String kTestRangeKey="TestRange";
    public static final String kWordTestTestRangeKey="WordTestTestRange";
    public static final String kWordTestQuestionCountKey="WordTestQuestionCount";
    public static final String kWordTestAnswerTimeKey="WordTestAnswerTime";
    public static final String kWordTestReadTimesKey="WordTestReadTimes";
    public static final String kWordTestKanaTypeKey="WordTestKanaType";
    public static final String kWordTestQuestionTypeKey="WordTestQuestionType";
    public static final String kQuestionCountTypeKey="QuestionCountType";
    public static final String kPushServiceDeviceTokenKey="PushServiceDeviceToken";
    /**
     * The word-count limits here and at 301 to 303 are plain int caps. A caller that compares with
     * greater-than and one that compares with greater-than-or-equal will stop at different counts.
     */
    public static final int kMaxWordCountForMemorizePractice=30;
    public static final int kTestiPadBackgroundViewWidth=540;
    public static final int kTestiPadBackgroundViewHeight=580;
    public static final int kTestiPadBackground_Y_Pos_Portrait=180;
    public static final int kTestiPadBackground_Y_Pos_Landscape=80;
    public static final int kSubGroupSource=1;
    public static final int kBookmarkSource=2;
    public static final int kUserDictSource=3;
    public static final int kMaxTotalPOS=3;
    /**
     * A relative path, so it is resolved against whatever base the loading code supplies.
     */
    public static final String sHtmlBackgroundImage = "images/lesson.png";
    public static final int kTestSegmentFontSize_iPad=16;
    public static final int kTestSettingStartPrompt_Y_Pos_iPad=30;
    public static final int kTestSegmentFontSize=15;
    public static final int kTestSettingStartPrompt_Y_Pos=10;
    public static final int kTestSettingStartPrompt_Y_Pos_WideScreen=18;
    public static final int kTestiPadCurWordCountLabelWidth=80;
    public static final int kTestiPadCurWordCountLabelHeight=40;
    public static final int kTestiPadCurWordCountLabelFontSize=17;
    public static final int kTestiPadResultPromptLabelWidth=160;
    public static final int kTestiPadResultPromptLabelFontSize=19;
    public static final int kTestiPadSegmentControlWidth=240;
    public static final int kMaxHistoryWordCount=30;
    public static final int kMaxBackWebCount=3;
    public static final int kMaxSimilarListCount=30;
    /**
     * An int boundary on kana IDs, compared by the calling code rather than enforced here.
     */
    public static final int kStartKanaIDForProVersion_iPad=36;
    public static final int kSettingPromptFontSize_iPad=19;
    public static final int kSettingPromptFontSize=17;
    public static final int kSettingPromptFontSize_Eng=15;
    public static final int kSettingPromptiPad_Height=24;
    public static final int kSettingPrompt_Width_iPad=160;
    public static final int kSettingPrompt_X_Pos_iPad=24;
    public static final int kSettingPrompt_Width=102;
    public static final int kSettingPrompt_X_Pos=11;
    public static final int kSettingControl_R_Margin=11;
    public static final int kKanaTypeSegmentWidth=193;
    public static final int kKanaTypeSegmentWidth_iPad=240;
    public static final int kSetWrongWordToUnMemorizedButtonWidth=240;
    public static final int kSetWrongWordToUnMemorizedButtonFontSize=19;
    /**
     * The default file names are bare names with extensions and no directories, so each caller
     * decides where they live.
     */
    public static final String kDefaultVideoFileName="word_vedio_file.mp4";
    public static final String kDefaultAudioFileName="audio_file.m4a";
    public static final String kDefaultImageFileName="WritingImages.png";
    public static final String kDefaultImageFileName2="WritingImages2.png";
    public static final String kDefaultVideoFileName2="word_vedio_file2.mp4";
    public static final String kDefaultWordImageFileName="wordimage.png";
    public static final String kDefaultWordAudioFile="word_audio_file.mp3";
    /**
     * The source and target database names differ in both base and extension, so any copy from one
     * to the other writes a file under the new name.
     */
    public static final String USERDB_NAME_SOURCE="userdata.sqlite.mp3";
    public static final String USERDB_NAME_TARGET="userdata.db";
    /**
     * Two distinct codes, 1 and 2, for telling the two audio kinds apart.
     */
    public static final int WORD_AUDIO_TYPE=1;
    public static final int KANA_AUDIO_TYPE=2;
    /**
     * Negative on purpose of value: adding -50 to a scroll position moves it 50 units back.
     */
    public static int kAdjustOffsetForScollToSent=-50;
    /**
     * The fields from here to the end are non-final, so these loop, read-all, scroll and selection
     * delays can be retuned at run time. The two long durations are both 1000L, and the int delays
     * range from 300 to 1300.
     */
    public static long kTimeDurationBetweenLoop=1000L;
    public static long kTimeDurationForReadAll=1000L;
    public static int kScrollToItemDelayTime=900;
    public static int kSelectItemDelayTimeAfterScrollToItem_Short=300;
    public static int kSelectItemDelayTime_Short=800;
    public static int kSelectLessonDelayTime=1300;
    public static int kSelectLessonDelayTimeAfterScrollToItem=400;
}
