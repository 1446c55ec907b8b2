/*
 * Collects shared constants with no methods: int codes for modes, statuses and types, string keys,
 * file and directory names, color strings, and layout and timing numbers. Every member is static,
 * so it is read through the class name. Most are static final with constant initializers, so Java
 * inlines them into the classes that use them, and changing one needs those classes recompiled.
 * The fields that are not final act as global state shared by every reader. Codes are distinct
 * only within their own group, because the same small integers repeat across groups.
 */
package com.selvilia.japanesekanalibrary.data;

public class kanaConstants {
	/**
	 * The three audio action codes are 1, 2 and 3, so they are distinct from one another.
	 */
	public static final int kPlayOriginalAudioType = 1;
	public static final int kPlayRecordedAudioType = 2;
	public static final int kRecordingAudioType = 3;
	
	/**
	 * The sound types run 0 to 5 without gaps, and an int field left at Java's default of 0 reads
	 * as kNormalSoundType.
	 */
	public static final int kNormalSoundType = 0;
	public static final int kDakuonSoundType = 1;
	public static final int kHandakuonSoundType = 2;
	public static final int kChouonSoundType = 3;
	public static final int kSokuonSoundType = 4;
	public static final int kYouonSoundType = 5;
	
	public static final int kStartKanaIDForProVersion_iPad = 36;
	/**
	 * These status codes are not all distinct. The value 2 appears twice, and so do 3 and 1. A
	 * single switch that lists two constants with the same value would not compile.
	 */
	public static final int kRecordStatus = 3;
	public static final int kPlayOriginalStatus = 6;
	public static final int kPlayRecordedStatus = 7;
	public static final int kPlayDemoOriginalStatus = 2;
	public static final int kAutoPlayRecordedStatus = 4;
	public static final int kAutoPlayOriginalStatus = 5;
	public static final int kChooseOptionStatus = 2;	
	public static final int kHintCorrectOptionStatus = 3;	
	public static final int kStartOfQuestionStatus = 1;	
	public static final int kStartOfShadowingSentence = 1;
	
	public static final int kMaxBackWebCount = 3;
	
	/**
	 * The six kana types run 1 to 6, so 0 matches none of them.
	 */
	public static final int kHiraganaType = 1;
	public static final int kKatakanaType = 2;
	public static final int kDakuonHiraganaType = 3;
	public static final int kDakuonKatakanaType = 4;
	public static final int kYouonHiraganaType = 5;
	public static final int kYouonKatakanaType = 6;
	
	/**
	 * A relative path with a forward-slash separator, not an absolute file path.
	 */
	public static final String sHtmlBackgroundImage = "images/lesson.png";
	public static final int kReadCurSentenceAudioType = 1;
	public static final int kReadAllSentenceAudioType = 2;
	
	public static final String kIsFullVersionKey = "IsFullVersion";
	/**
	 * Pairs with kTRIAL_COURSE_VERSION, which is declared further down with the value 0.
	 */
	public static final int kNORMAL_COURSE_VERSION = 1;		
	/**
	 * These alert codes take the values 1, 2, 3, 5 and 6, with no 4. The alert codes declared
	 * later reuse 1 through 4, so an alert code means something only together with its group.
	 */
	public static final int kDONE_PURCHASE_ALERT = 1;
	public static final int kDONE_DOWNLOAD_ALERT = 2;
	public static final int kNORMAL_MESSAGE_ALERT = 3;
	public static final int kDELETE_COURSE_ALERT = 5;
	public static final int kDELETE_UNDOWNLOADED_COURSE_ALERT = 6;

	/**
	 * A bare directory name with no separator.
	 */
	public static final String kUserDataDirectoryName = "UserData";
	/**
	 * The two user database names differ in their suffixes, .mp3 and .db.
	 */
	public static final String USERDB_NAME_SOURCE = "userdata.sqlite.mp3";
	public static final String USERDB_NAME_TARGET = "userdata.db";
	
	public static final String kCoursesToBeDownloaded = "CoursesToBeDownloaded";

	/**
	 * Each key's text is its constant name without the leading k. Renaming the constant changes
	 * nothing at runtime, but editing the text changes the key that every lookup through the
	 * constant uses.
	 */
	public static final String kMainDatabaseVersionKey = "MainDatabaseVersion";	
	public static final String kLastCheckNewCourseDateKey = "LastCheckNewCourseDate";	
	public static final String kNotifyNewCourseKey = "NotifyNewCourse";
	public static final String kPushServiceDeviceTokenKey = "PushServiceDeviceToken";

	/**
	 * These colors are six hex digits with no leading '#'. The web content colors below carry a
	 * '#' or are a color word, so a reader of these strings must handle both forms.
	 */
	public static final String kNavigationBarTintColor = "dbb78b";
	public static final String kNavigationBarButtonTintColor = "e1c39f";
	public static final String kTitleLabelTextColor = "707d8c";
	public static final String kPracticeButtonTextColor = "101010";
	public static final String kPracticeBottomButtonTextColor = "000000";	
	public static final String kToolbariPadTextColor = "101010";
	public static final String kButtonTextColor = "4f391e";	
	/**
	 * Not final, so any class can reassign it, and every later reader sees the new value.
	 */
	public static String kWebContentTextColor_Normal = "#101010";
	public static String kWebContentTextColor_Selected = "blue";	
	public static final String kWordWebContentTextColor_Normal = "#3F311F";
	public static final String kWordWebContentTextColor_Focus = "#0000FF";
	
	/**
	 * The three limits are plain counts: 30, 3 and 30.
	 */
	public static final int kMaxHistoryWordCount = 30;	
	public static final int kMaxTotalPOS = 3;
	public static  final int kMaxSimilarListCount = 30;
	/**
	 * These two timing values are long. The delays declared further down are double, and assigning
	 * a double to a long needs an explicit cast.
	 */
	public static final long kTimeIntervalToFlashCorrectAnswer = 400;
	public static final long kDelayTimeToStartTest = 1000;	
	public static final int kMaxWordCountForMemorizePractice = 30;
	/**
	 * Only the wait limit has its unit in its name. The others here are bare ints.
	 */
	public static final int kMaxTestWaitTimeInSecond = 20;
	public static final int kDefaultAnswerTimeForMemorize = 3;
	public static final String kMemorizeAnswerTimeKey = "MemorizeAnswerTime";
	public static final String kTestAnswerTimeKey = "TestAnswerTime";
	public static final String kWordTestAnswerTimeKey = "WordTestAnswerTime";
	public static final int kMinimumResponseTime = 4;	
	/**
	 * The default file names carry their formats as extensions: .mp3, .caf and .png.
	 */
	public static final String kDefaultWordAudioFile = "word_audio_file.mp3";
	public static final String kDefaultRecordWordFileName = "recorded_word_file.caf";
	public static final String kDefaultWordImageFileName = "wordimage.png";
	
	public static final String kCurBookmarkNameKey = "CurBookmarkName";
	public static final String kBookmarkMemorizedStatusKey = "BookmarkMemorizedStatus";
	public static final String kTransLanguageKey = "TransLanguage";
	public static final String kDefaultBookmarkNameLang = "DefaultBookmarkNameLang";
	public static final String kAutoPlayNextKey = "AutoPlayNext";
	public static final String kDownloadAfterVerify = "DownloadAfterVerify";
	public static final String kCourseNo = "CourseNo";
	public static final String kCourseName = "CourseName";	
	/**
	 * kNO_DOWNLOAD_AFTER_VERIFY starts this group at 0. kPURCHASE_FULLVERSION_ALERT and
	 * kRESTORE_FULLVERSION_ALERT reuse the values 1 and 2 from the two constants just before them.
	 */
	public static final int kNO_DOWNLOAD_AFTER_VERIFY = 0;
	public static final int kASK_DOWNLOAD_AFTER_VERIFY = 1;
	public static final int kRESET_MEMORIZED_DATA_ALERT = 2;
	public static final int kPURCHASE_FULLVERSION_ALERT = 1;
	public static final int kRESTORE_FULLVERSION_ALERT = 2;
	public static final int kASK_RATING_ALERT = 3;	
	public static final int kASK_DOWNLOAD_NOW_ALERT = 4;
	
	public static final String kQuestionCountTypeKey = "QuestionCountType"; 
	public static final String kUseDontKnowWordOnlyKey = "UseDontKnowWordOnly";	
	public static final String kTestRangeKey = "TestRange";
	public static final String kFontSizeKey = "FontSize";
	public static final String kMemorizeReadWordTimesKey = "MemorizeReadWordTimes";	
	
	/**
	 * The WordTest-prefixed keys mirror the general test keys above with their own names, so the
	 * two sets of settings are stored apart.
	 */
	public static final String kWordTestReadTimesKey = "WordTestReadTimes";
	public static final String kWordTestKanaTypeKey = "WordTestKanaType";
	public static final String kWordTestTestRangeKey = "WordTestTestRange";
	public static final String kWordTestQuestionCountKey = "WordTestQuestionCount";
	public static final String kWordTestQuestionTypeKey = "WordTestQuestionType";	
	public static final String kTestUseDontKnowWordOnlyKey = "TestUseDontKnowWordOnly";
	
	/**
	 * Each second file name differs from the first only by a trailing 2 before the extension.
	 */
	public static final String kDefaultAudioFileName = "audio_file.m4a";	
	public static final String kDefaultImageFileName = "WritingImages.png";
	public static final String kDefaultImageFileName2 = "WritingImages2.png";
	public static final String kDefaultVideoFileName = "word_vedio_file.mp4";
	public static final String kDefaultVideoFileName2 = "word_vedio_file2.mp4";
	
	/**
	 * More key strings whose text matches the constant name without the k.
	 */
	public static final String kBookmarkCreateTimeKey = "BookmarkCreateTime";
	public static final String kLastTabIndexKey = "LastTabIndex";
	public static final String kLastWordLessonIndexKey = "LastWordLessonIndex";
	public static final String kLastOpenCourseKey = "LastOpenCourse";
	public static final String kLastLessonIndexKey = "LastLessonIndex";
	public static final String kLastSectionIndexKey = "LastSectionIndex";	
	public static final String kLastExerciseIndexKey = "LastExerciseIndex";
	public static final String kLastKanaIndexKanaKey = "LastKanaIndexKana";	
	public static final String kLastDakuonIndexKanaKey = "LastDakuonIndexKana";	
	public static final String kLastJuoYingKanaIndexKanaIDKey = "LastJuoYingKanaIndexKanaID";
	public static final String kLastJuoYingKanaIndexPageIndexKey = "LastJuoYingKanaIndexPageIndex";
	public static final String kLastChingYingKanaIndexKanaIDKey = "LastChingYingKanaIndexKanaID";
	public static final String kLastChingYingKanaIndexPageIndexKey = "LastChingYingKanaIndexPageIndex";
	
	/**
	 * The function codes run 1 to 8 without gaps. kEditWordFunction is also 1, which is the same
	 * value as kLessonContentFunction.
	 */
	public static final int kLessonContentFunction = 1;
	public static final int kKanaWordFunction = 2;
	public static final int kLessonTestFunction = 3;
	public static final int kWordLessonFunction = 4;
	public static final int kMyBookShelfFunction = 5;
	public static final int kKanaPracticeFunction = 6;
	public static final int kSettingFunction = 7;
	public static final int kKanaSourceFunction = 8;
	public static final int kEditWordFunction = 1;
	
	/**
	 * The rating prompt thresholds step by 30: the nth one is n × 30, so the fifth is 150.
	 */
	public static final int k1stActiveCountToPromptAskRatingKey = 30;
	public static final int k2ndActiveCountToPromptAskRatingKey = 60;
	public static final int k3rdActiveCountToPromptAskRatingKey = 90;
	public static final int k4thActiveCountToPromptAskRatingKey = 120;
	public static final int k5thActiveCountToPromptAskRatingKey = 150;
	
	/**
	 * The three source codes run 1 to 3.
	 */
	public static final int kSubGroupSource = 1;
	public static final int kBookmarkSource = 2;
	public static final int kUserDictSource = 3;
	
	/**
	 * The minimum word count is 10. The three word filters below it count down from 3 to 1.
	 */
	public static final int kMinimumWordCountForTest = 10;
	public static final int kDontKnowWords = 3;
	public static final int kKnowWords = 2;
	public static final int kAllWords = 1;
	
	/**
	 * Like the background image path, this is relative and uses a forward slash.
	 */
	public static final String kLessonsDirectory = "Caches/Lessons";
	public static final int kMinimumMovementDistanceForSwipeTap = 70;	
	/**
	 * This is 0, one below kNORMAL_COURSE_VERSION at 1.
	 */
	public static final int kTRIAL_COURSE_VERSION = 0;
	
	/**
	 * A long, like the other millisecond-style delays declared as long above.
	 */
	public static final long kMinimumTimeToKeepAnswer = 2500;
	/**
	 * The voice data codes (1, 2), phonetic codes (0, 1) and data type codes (kKana_DataType 1,
	 * kWord_DataType 2) are three separate groups with overlapping values.
	 */
	public static final int kWordVoiceData = 1;
	public static final int kExampleVoiceData = 2;
	public static final int kWord_DataType = 2;
	public static final int kKK_PhonetType = 0;
	public static final int kDJ_PhonetType = 1;	
	public static final int kKana_DataType = 1;	
	/**
	 * The bar and row heights are double, while KWordCellHeight just below is an int.
	 */
	public static final double kToolbarHeight = 40;
	public static final double kActionBarHeight = 44;	
	public static final double kSearchBarHeight = 40;
	public static final double kNavigationBarHeight = 50;
	public static final double kUITableRowHeight = 50;
	public static final int KWordCellHeight = 42;	
	/**
	 * These margins are not final and have no initializer, so they hold 0 until some code assigns
	 * them.
	 */
	public static int kWebContentLeftMargin;
	public static int kWebContentTopMargin;
	public static final int kiPadTitleBarHeight = 60;	
	public static final int kTitleBarImageHeight = 25;
	public static final int kCalendarReminderCount = 3;	
	/**
	 * The portrait offset of 180 is 100 more than the landscape offset of 80.
	 */
	public static final int kTestiPadBackground_Y_Pos_Landscape = 80;
	public static final int kTestiPadBackground_Y_Pos_Portrait = 180;
	public static final int kTestiPadBackgroundViewWidth = 540;
	public static final int kTestiPadBackgroundViewHeight = 580;
	
	/**
	 * The word info background is 300 × 85, and the iPad height is 110.
	 */
	public static final int kWordInfoBkgroundImageWidth = 300;
	public static final int kWordInfoBkgroundImageHeight = 85;
	public static final int kWordInfoBkgroundImageHeight_iPad = 110;
	/**
	 * This delay is a long. The five that follow are double, and
	 * kTimeDelayToSetCurrentTimeAfterChangeAudio's literal 2 is stored as 2.0.
	 */
	public static final long kTimeDelayToHintOption = 2000;
	public static final double kTimeDelayToInitNewPlayer = 0.5;
	public static final double kTimeDelayToPlayAfterSetCurrentTime = 0.5;	
	public static final double kTimeDelayToSetCurrentTime = 1.5;
	public static final double kMinimumWaitTimeWhenChangingAudio = 2.5;
	public static final double kTimeDelayToSetCurrentTimeAfterChangeAudio = 2;
	/**
	 * Both durations are non-final longs, so they can be changed at runtime for every reader.
	 */
	public static long kTimeDurationForReadAll = 1000;
	public static long kTimeDurationBetweenLoop = 1000;
	/**
	 * The audio types run in reverse of their declared order: word is 1 and kana is 2.
	 */
	public static final int KANA_AUDIO_TYPE = 2;
	public static final int WORD_AUDIO_TYPE = 1;
	
	/**
	 * A double, like the bar heights above.
	 */
	public static final double kActivityWheelSize = 60;
	
	public static final int kCellHorizontalMargin = 3;	
	
	/**
	 * The two question types are 0 and 1.
	 */
	public static final int kAnswerTranslationQuestionType = 0;
	public static final int kAnswerWordQuestionType = 1;
	
	/**
	 * Three layout variants of one y position: 10 by default, 30 on iPad and 18 on wide screens.
	 */
	public static final int kTestSettingStartPrompt_Y_Pos = 10;
	public static final int kTestSettingStartPrompt_Y_Pos_iPad = 30;
	public static final int kTestSettingStartPrompt_Y_Pos_WideScreen = 18;
	public static final int kSettingPromptiPad_Height = 24;

	/**
	 * Vertical spacing uses the same three variants: 13, 28 and 16.
	 */
	public static final int kPromptVerticalSpacing = 13;
	public static final int kPromptVerticalSpacing_iPad = 28;
	public static final int kPromptVerticalSpacing_WideScreen = 16;
	
	/**
	 * Option labels are 280 × 42 with spacing 10 by default, and 320 × 60 with spacing 22 on iPad.
	 */
	public static final int kOptionLabelWidth = 280;
	public static final int kOptionLabelHeight = 42;
	public static final int kOptionLabelSpacing = 10;
	public static final int kOptionLabelWidth_iPad = 320;
	public static final int kOptionLabelHeight_iPad = 60;
	public static final int kOptionLabelSpacing_iPad = 22;
	public static final int kOptionImageWidth = 35;
	public static final int kOptionImageHeight = 35;
	public static final int kOptionImage_X_Pos = 8;
	public static final int kOptionLabelTextLeftMargin = 20;
	/**
	 * This value is a double, while the neighboring option measurements are ints.
	 */
	public static final double kOptionLabelTextLeftIdent = 6;
	public static final int kOptionImageWidth_iPad = 40;
	public static final int kOptionImageHeight_iPad = 40;
	public static final int kOptionImage_X_Pos_iPad = 88;
	public static final int kOptionLabelTextLeftMargin_iPad = 24;
	
	/**
	 * The phone-layout question counter sits at (56, 3). Its iPad counterpart is declared further
	 * down at (156, 5).
	 */
	public static final int kCurQuestionCountLabel_X_Pos = 56;
	public static final int kCurQuestionCountLabel_Y_Pos = 3;
	
	public static final int kQuestionWordLabel_Y_Pos = 45;
	public static final int kQuestionWordLabel_Y_Pos_iPad = 65;
	public static final int kQuestionWordLabelWidth = 200;
	public static final int kQuestionWordLabelHeight = 40;
	public static final int kQuestionWordLabelFontSize = 21;
	
	/**
	 * Right margins are 11 by default and 18 on iPad.
	 */
	public static final int kSettingControl_R_Margin = 11;
	public static final int kSettingControl_R_Margin_iPad = 18;
	public static final int kTestSegmentFontSize = 15;
	public static final int kTestSegmentFontSize_iPad = 16;	
	public static final int kTestiPadSegmentControlWidth = 240;
	public static final int kKanaTypeSegmentWidth = 193;
	public static final int kKanaTypeSegmentWidth_iPad = 240;
	public static final int kTestiPadCurWordCountLabelWidth = 80;
	public static final int kTestiPadCurWordCountLabelHeight = 40;
	public static final int kTestiPadCurWordCountLabelFontSize = 17;
	public static final int kPercentageLabel_Width = 160;
		
	/**
	 * The setting prompt sizes have default, iPad and _Eng variants. The _Eng font sizes are each
	 * 2 smaller than their counterparts.
	 */
	public static final int kSettingPrompt_X_Pos = 11;
	public static final int kSettingPrompt_Width = 102;
	public static final int kSettingPromptFontSize = 17;
	public static final int kSettingPromptFontSize_iPad = 19;
	public static final int kSettingPromptFontSize_Eng = 15;
	public static final int kSettingPromptFontSize_Eng_iPad = 17;
	public static final int kSettingPrompt_X_Pos_iPad = 24;
	public static final int kSettingPrompt_Width_iPad = 160;	
	
	/**
	 * The word info fonts are 17 and 18, and the _Eng variants are each 1 smaller.
	 */
	public static final int kWordInfoFontSize = 17;
	public static final int kWordInfoFontSize_iPad = 18;
	public static final int kWordInfoFontSize_Eng = 16;
	public static final int kWordInfoFontSize_Eng_iPad = 17;
	public static final int kWordInfoBkgroundImage_X_Pos_iPad = 18;
	public static final int kWordLabelWidthforJpn = 165;	
	
	public static final int kCurQuestionCountLabel_X_Pos_iPad = 156;
	public static final int kCurQuestionCountLabel_Y_Pos_iPad = 5;
	/**
	 * The result layout positions come in default and _iPad pairs, for example 220 and 335 for the
	 * know count x position.
	 */
	public static final int kResultKnowCount_X_Pos = 220;
	public static final int kResultKnowCount_X_Pos_iPad = 335;
	public static final int kResultKnowCountPrompt_X_Pos = 32;
	public static final int kResultKnowCountPrompt_X_Pos_iPad = 140;	
	public static final int kResultKnowCountPrompt_Y_Pos = 62;
	public static final int kResultKnowCountPrompt_Y_Pos_iPad = 110;	
	public static final int kResultFinishButton_Y_Pos = 265;;
	public static final int kResultFinishButton_Y_Pos_iPad = 390;
	
	public static final int kTestiPadResultPromptLabelWidth = 160;	
	public static final int kTestiPadResultPromptLabelFontSize = 19;	
	
	/**
	 * The practice result background is 280 × 240, and its iPad variant is 320 × 280.
	 */
	public static final int kPracticeResultBackgroundImageWidth = 280;
	public static final int kPracticeResultBackgroundImageHeight = 240;
	public static final int kPracticeWordBackgroundImageWidth = 280;
	public static final int kPracticeWordBackgroundImageHeight = 90;
	public static final int kPracticeButtonBkgroundImageHeight = 60;
	public static final int kPracticeResultBackgroundImageHeight_iPad = 280;
	public static final int kPracticeResultBackgroundImageWidth_iPad = 320;
	public static final int kPracticeWordBackgroundImageHeight_iPad = 110;
	public static final int kPracticeWordBackgroundImageWidth_iPad = 320;	
	/**
	 * Practice button fonts are 15 and 16, and the reset and bottom buttons share a height of 38.
	 */
	public static final int kPracticeButtonFontSize = 15;
	public static final int kPracticeBottomButtonFontSize = 16;	
	public static final int kPracticeResetButtonHeight = 38;
	public static final int kPracticeResetButtonWidth = 95;
	public static final int kPracticeBottomButtonHeight = 38;
	public static final int kPracticeBottomButtonWidth = 75;
	public static final int kPracticeBottomButton_R_Margin = 8;
	/**
	 * From here through kPlayButtonWidth the fields are not final, so any class can change these
	 * delays and sizes for all readers.
	 */
	public static int kSelectLessonDelayTime = 1300;
	public static int kSelectItemDelayTime_Short = 800;
	public static int kSelectItemDelayTimeAfterScrollToItem_Short = 300;
	public static int kScrollToItemDelayTime = 900;	
	public static int kSelectLessonDelayTimeAfterScrollToItem = 400;
	public static int kAVControlPanelHeight = 56;
	public static int kPlayButtonHeight = 36;
	public static int kPlayButtonWidth = 44;	
	/**
	 * Each size step adds 2: the labels go 14, 16, 18, the rows 26, 28, 30, and the cell fonts 19,
	 * 21, 23.
	 */
	public static final int kTransLabelFontSize = 14;
	public static final int kTransLabelFontSizeBigger = 16;
	public static final int kTransLabelFontSizeBiggest = 18;
	public static final int kTwoLineCellRowHeight = 26;	
	public static final int kTwoLineCellRowHeightBigger = 28;
	public static final int kTwoLineCellRowHeightBiggest = 30;
	public static final int kTwoLineCellFontSize = 19;
	public static final int kTwoLineCellFontSizeBigger = 21;
	public static final int kTwoLineCellFontSizeBiggest = 23;
	/**
	 * The back button is 40 × 34, and the check button is a 40 × 40 square.
	 */
	public static final int kBackButtonWidth = 40;
	public static final int kBackButtonHeight = 34;
	public static final int kCheckButtonWidth = 40;
	public static final int kCheckButtonHeight = 40;
	public static final int kWordCellLeftMargin = 8;
	public static final int kWordCellRightMargin = 5;
	public static final int kPracticeResultDoneLabelWidth = 120;
	public static final int kPracticeResultDoneLabelHeight = 36;
	public static final int kPracticeResultDoneLabel_X_Pos = 58;
	public static final int kPracticeResultDoneLabel_X_Pos_iPad = 130;
	public static final int kPracticeResultDoneLabel_Y_Pos = 8;
	public static final int kSearchBarFontSize = 18;
	
	/**
	 * The option label start y is 110, or 130 on iPad. The wide-screen option spacing is 16.
	 */
	public static final int kOptionLabeliPadFontSize = 19;	
	public static final int kTitleLabelLength = 240;	
	public static final int kTitleLabelFontSize = 18;	
	public static final int kOptionLabel_Start_Y_Pos = 110;
	public static final int kOptionLabel_Start_Y_Pos_iPad = 130;	
	public static final int kOptionLabelSpacing_WideScreen = 16;
	/**
	 * Not final and negative, so it works as an offset that other code can retune for every
	 * reader.
	 */
	public static int kAdjustOffsetForScollToSent = -50;	
	public static final int kToolbarButtonSpacing = 8;
	public static final int kBarButtonFontSize = 17;
	public static final int kNavibarButtonWidth = 48;
	public static final int kWordLabelWidth = 150;	
	public static final int kSegmentControlHeight = 30;
	
	/**
	 * The navigation bar buttons use font 16 and height 30. Their width of 48 is declared just
	 * above.
	 */
	public static final int kNavibarButtonFontSize = 16;
	public static final int kNavibarButtonHeight = 30;	
	
	public static final int kSettingButton_R_Margin = 12;
	public static final int kSetWrongWordToUnMemorizedButtonWidth = 240;
	public static final int kSetWrongWordToUnMemorizedButtonFontSize = 19;	
	/**
	 * The Japanese label fonts are smaller at the first two steps (18 vs 20, 20 vs 21) but match
	 * at the largest, 22.
	 */
	public static final int kWordLabelFontSize = 20;
	public static final int kWordLabelFontSizeForJpn = 18;
	public static final int kWordLabelFontSizeBigger = 21;
	public static final int kWordLabelFontSizeForJpnBigger = 20;
	public static final int kWordLabelFontSizeBiggest = 22;
	public static final int kWordLabelFontSizeForJpnBiggest = 22;	
	/**
	 * Toolbar image buttons are 56 × 32, and control buttons are 40 × 36.
	 */
	public static final int kToolbarImageButtonWidth = 56;
	public static final int kToolbarImageButtonHeight = 32;
	public static final int kToolbarButtoniPadTextFontSize = 17;
	public static final int kToolbariPadTextFontSize = 20;
	public static final int kControlButtonWidth = 40;
	public static final int kControlButtonHeight = 36;
	public static final int kGoButtonWidth = 120;
	public static final int kGoButtonHeight = 40;
	/**
	 * The two icon types are 1 and 2.
	 */
	public static final int kCorrectOptionIconType = 1;
	public static final int kHintOptionIconType = 2;
	/**
	 * The try-again button matches the go button's size: 120 wide and 40 high.
	 */
	public static final int kResultTryAgainButtonHeight = 40;
	public static final int kResultTryAgainButtonWidth = 120;	
	
}
