package com.selvilia.japanesekanalibrary.data;

public class GlobalConstants {
	/**
	 * Values are not declared in numeric order: normal is 1, phonetic 2 and address 3.
	 */
	public static final int PHONETIC_TRANS_MODE = 2;
	public static final int NORMAL_TRANS_MODE = 1;
	public static final int ADDRESS_TRANS_MODE = 3;
	
	/**
	 * String constants in this class are key names, so changing a value changes the key, not just
	 * a label.
	 */
	public static final String KLastNewMessagePostDateKey = "LastNewMessagePostDate";

	/////////////////////////////////////////////////////English to Japanese////////////////////////////////////
	public static final int ENGLISH_TO_JAPANESE_TRANS = 12; // English To Japanese translation
	
	/////////////////////////////////////////////////////Japanese lookup dict/////////////////////////////////////
	public static final int JAPANESE_TO_ENGLISH_TRANS = 11; // Japanese To English search
	/**
	 * Direction codes 1 to 12 are spread across the groups below, and each value is used once. A
	 * new direction needs an unused number.
	 */
	public static final int JAPANESE_TO_S_CHINESE_TRANS = 6; // Japanese To Simplifed Chinese search
	public static final int JAPANESE_TO_T_CHINESE_TRANS = 5; // Japanese To Traditional Chinese search

	/////////////////////////////////////////////////////Simplified Chinese lookup dict/////////////////////////////////////
	public static final int S_CHINESE_TO_JAPANESE_TRANS = 8; // Simplified Chinese To Japanese translation
	public static final int S_CHINESE_TO_T_CHINESE_TRANS = 10; // Simplified Chinese to Traditional Chinese conversion
	public static final int S_CHINESE_TO_ENGLISH_TRANS = 4; // Simplified Chinese to English search

	/////////////////////////////////////////////////////English lookup dict/////////////////////////////////////
	public static final int ENGLISH_TO_T_CHINESE_TRANS = 1; // English To Traditional Chinese search
	public static final int ENGLISH_TO_S_CHINESE_TRANS = 2; // English To Simplified Chinese search
	
	/////////////////////////////////////////////////////Traditional Chinese lookup dict/////////////////////////////////////
	public static final int T_CHINESE_TO_S_CHINESE_TRANS = 9; // Traditional Chinese To Simplified Chinese conversion
	public static final int T_CHINESE_TO_JAPANESE_TRANS = 7; // Traditional Chinese to Japanese translation
	public static final int T_CHINESE_TO_ENGLISH_TRANS = 3; // Traditional Chinese to English search
	
	
	//search string pattern
	public static final int ENGLISH_LANGUAGE = 1;
	/**
	 * Language codes reuse the numbers of the direction codes above. For example, 1 is both
	 * English and English to Traditional Chinese, so the two sets must not be mixed.
	 */
	public static final int T_CHINESE_LANGUAGE = 2;
	public static final int S_CHINESE_LANGUAGE = 3;
	public static final int JAPANESE_LANGUAGE = 4;
	public static final int KOREAN_LANGUAGE = 5;
	/**
	 * 999 lies well outside the 1 to 5 range of the language codes above.
	 */
	public static final int CHINESE_PINYIN = 999;
	

	/**
	 * Professional is 2 and basic is 1, the reverse of declaration order.
	 */
	public static final int PROF_DICT_TYPE = 2;
	public static final int BASIC_DICT_TYPE = 1;
	
	public static final String kGetAppInfoWebServiceURL = "http://www.vendor.example/AppInfoWebService/AppInfoService.asmx";
	public static final String kVerifyWebServiceURL = "http://www.vendor.example/iOSInAppPurchaseService/Service.asmx";
	
	public static final int SUCCEED = 0;
	/**
	 * Success is 0, so a zero result means success here, not failure.
	 */
	public static final int CM_FAIL = 128;
	
	//iOS Client position constants
	public static final int kiPhoneDevice	=	1;
	public static final int kiPadDevice		=	2;
	
	//iPhone size defines
	public static final int kiPhoneSizeViewHeight = 480;
	/**
	 * Sizes mix int and double types. Sums that include a bar height are therefore double.
	 */
	public static final int kMasterViewHeight = 748;
	public static final int kMasterViewWidth = 320;
	public static final double kNavigationBarHeight = 44;
	public static final double kStatusBarHeight = 20;
	public static final double kTabBarHeight = 49;
	
	public static final double kTabBarHeight_iPad = 56;
	
	
	//table views
    public static final double kCellLeftOffset = 8.0;
    public static final double kCellTopOffset = 12.0;
	public static final int kTableCellLabelFont = 16;
	public static final double kPageControlWidth = 160.0;
	
	//Lookup (uilookup View)
	public static final double kMaxAdjustableDuractionFactorForDiracPlayer = 1.6;
	public static final	double kDefaultTTSPlaySpeed = 0.1;
	public static final String kLastTabIndexKey = "LastTabIndex";
	public static final String kCachesDirectoryName = "Caches";
	public static final String kUserDataDirectoryName = "UserData";
	public static final double kMinimumAdjustablePitch = 0.75;
	//last helper ID
	public static final String kLastHelpPageIndex = "LastHelpPageIndex";
	public static final String kLastHelpPageOffset = "LastHelpPageOffset";
	public static final String kLastiPadHelpPageOffset = "LastiPadHelpPageOffset";
	
	//In app purchase constants
	public static final int kOTEK_SERVER_TYPE=1;				//服务器类型:OTEK
	public static final int kAPPLE_SERVER_TYPE=2;			//服务器类型:APPLE
	public static final String kProductID = "ProductID";			//用于从内购记录中保存产品类型
	public static final String kTransactionID = "TransactionID";	//同上描述,交易记录ID
	public static final String kTransactionDate = "TransactionDate";//同上描述,交易发送的日期
	public static final String kReceiptKey = "Receipt";
	public static final String kReceiptsToVerify = "ReceiptsToVerify";
	public static final String kOriginalDispLang = "OriginalDispLang";
	public static final int kFullVersionByInAppPurchase = 1;//内购成功,是正式版
	public static final int kFullVersionByNewApp = 2;		//测试版用转的新app,是正式版
	
	//check new version, launch app counter, check our app
	public static final String kLastCheckNewMessageKey = "LastCheckNewMessage";
	public static final String kLastCheckOurAppDateKey = "LastCheckOurAppDate";
	public static final String kNotFirstEnterKey = "NotFirstEnter";
	public static final String kAppActiveCountKey = "AppActiveCount";
	public static final String kAlreadyGiveRatingKey = "AlreadyGiveRating";
	//language pro dict
	public static final String kTransProDictKey = "TransLang%dDictIndex1";
	public static final String kLastLookupProDictKey = "LookupLang%dLastDictIndex";
	public static final String kDesignatedLookupProDictKey = "LookupLang%dDesignatedDictIndex";
	
	//App skin Setting
	public static final String kAppSkinSuffixKey = "AppSkinSuffix";
	
	//应用于用户编辑词语本
	public static final int kNormalBookmarkType = 1;
	/**
	 * Bookmark types start at 1, so zero is not a valid type.
	 */
	public static final int kIdiomBookmarkType = 2;
	
	//MyWord ViewController Orderby sorting
	public static final int kOrderBySavingTime = 1;
	public static final int kOrderByWord = 2;
	//Direction of getting next word
	public static final int kPreviousWordDirection = 1;
	public static final int kNextWordDirection = 2;
	//Direction of getting next dictionary
	public static final int kSameDictDirection = 1;
	public static final int kReverseDictDirection = 2;
	

	//MyDict filter type
	public static final int kAllWords = 1;
	/**
	 * Filter codes run from 1 to 3, and 1 means all words rather than a separate status.
	 */
	public static final int kKnowWords = 2;
	public static final int kDontKnowWords = 3;
	
	
	//iPhone幻灯：
	public static final int k35InchScreen = 1;
	public static final int k40InchScreen = 2;
	
}
