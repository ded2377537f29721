/*
 * Defines a flat set of int message codes, each built as a small offset added to one shared base
 * value, plus nested interfaces that group further codes by feature. Every nested group takes its
 * own block of offsets (100s, 200s, 300s, 400s, 500s, 600s, 1000s, 1300s, 1400s, 9900s), and none
 * of these blocks overlaps the top-level range, which stops at offset 110. As declared, no two int
 * codes share a value, so a receiver can switch on the raw int without knowing which group it came
 * from.
 */
package com.cydalia.util;

/**
 * Interface fields are implicitly public static final, so any class can read these codes, or
 * implement the interface to use them without qualification.
 */
public interface MessageConstant {

	/**
	 * Every code below equals this base plus an offset, for example CityChanged = 0xff0000 + 1 =
	 * 16711681; changing the base shifts every code at once and keeps them all distinct.
	 */
	public static final int BASE_MSG = 0xff0000;
	public static final int CityChanged = BASE_MSG + 1;
	public static final int SensorChanged = BASE_MSG + 2;
	public static final int SearchFinished = BASE_MSG + 3;
	public static final int SendReport = BASE_MSG + 4;
	public static final int TabChanged = BASE_MSG + 5;
	public static final int SHOW_DIALOG = BASE_MSG + 6;
	public static final int CLOSE_DIALOG = BASE_MSG + 7;
	public static final int NO_NETWORK = BASE_MSG + 8;
	public static final int ImageChanged = BASE_MSG + 9;
	/**
	 * Offset 10 is skipped here, and offsets 17, 18, 27 and 29 are also unused in the top-level
	 * list.
	 */
	public static final int UserPhotoChanged = BASE_MSG + 11;
	public static final int BugFix = BASE_MSG + 12;
	public static final int VersionUpdate_Manual = BASE_MSG + 13;
	public static final int VersionUpdate_Force = BASE_MSG + 14;
	public static final int TIMER_INFO = BASE_MSG + 15;
	public static final int ClearCacheSuccess = BASE_MSG + 20;
	public static final int GetInfoFail = BASE_MSG + 22;
	/**
	 * Declaration order does not follow value order (19 comes after 20 and 22), so a new code must
	 * be checked against every offset in use, not just against the last line.
	 */
	public static final int GotExtFunc = BASE_MSG + 19;
	public static final int InvokeIntent = BASE_MSG + 21;
	public static final int NotifyDataSetChanged = BASE_MSG + 23;
	public static final int SupplyDown = BASE_MSG + 24;
	public static final int SupplyUp = BASE_MSG + 25;
	public static final int PosterCollectCancel = BASE_MSG + 26;
	public static final int BrandFollowNew = BASE_MSG + 28;
	public static final int GotHoroscope = BASE_MSG + 30;
	public static final int ShowLuckyPrice = BASE_MSG + 31;
	public static final int Horoscope_Main_TO_Detail = BASE_MSG + 32;
	public static final int Horoscope_Detail_TO_Main = BASE_MSG + 33;
	public static final int AudioLoadFinished = BASE_MSG + 34;
	public static final int AudioPlayKeeper = BASE_MSG + 35;
	public static final int AudioStop = BASE_MSG + 36;
	public static final int AudioPlayCompleted =  BASE_MSG + 37;
	public static final int AudioLoadFailure = BASE_MSG + 38;
	public static final int AudioLoading = BASE_MSG + 39;
	public static final int AudioPlaying = BASE_MSG + 40;
	public static final int EnteringNest = BASE_MSG + 41;
	/**
	 * The jump from 41 to 67/68 leaves offsets 42 to 66 free at top level.
	 */
	public static final int DeleteTmpFiles = BASE_MSG + 68;
	public static final int UpdateInfo = BASE_MSG + 69;
	public static final int DeleteTmpAudios = BASE_MSG + 70;
	public static final int DeleteOldFiles = BASE_MSG + 71;
	public static final int StopDataService = BASE_MSG + 72;
	public static final int RequireData = BASE_MSG + 73;
	public static final int RequireCancel = BASE_MSG + 74;		
	public static final int DataServiceInitData = BASE_MSG + 75;
	public static final int NetReady = BASE_MSG + 76;
	public static final int ThreadDone = BASE_MSG + 77;
	public static final int DataServiceCreated = BASE_MSG + 78;	
	public static final int RequireBrandData = BASE_MSG + 79;
	public static final int RequirePayChargeData = BASE_MSG + 80;
	/**
	 * ACTIVITY_CLOSE (16) and CheckNetwork (67) sit out of numeric order; each fills a gap left in
	 * the lists above.
	 */
	public static final int ACTIVITY_CLOSE = BASE_MSG + 16;
	public static final int CheckNetwork = BASE_MSG + 67;
	public static final int TouchMove = BASE_MSG + 92;
	public static final int ReloadUserAwardRecord = BASE_MSG + 91;
	public static final int IntentData = BASE_MSG + 90;
	public static final int CloseActivitySpecial = BASE_MSG + 93;
	/**
	 * 110 is the highest top-level offset, just below the 200 block used by BarcodeDecodeMsg, so
	 * room is limited if the top-level codes grow past it.
	 */
	public static final int RefreshAccountData = BASE_MSG + 110;
	
	
	/**
	 * Holds the single code in the 500 block.
	 */
	public interface DateMsg{
		public static final int CHOOSE_DATE = BASE_MSG + 501;
	}
	
	/**
	 * Holds codes in the 300 block.
	 */
	public interface CategoryMsg{
		public static final int GotGoodsData = BASE_MSG + 300;
		public static final int GotDrugData = BASE_MSG + 301;
		public static final int GotAntifakeData = BASE_MSG + 302;
	}
	
	/**
	 * Occupies offsets 200 to 216; 201 to 209 are unused.
	 */
	public interface BarcodeDecodeMsg{
		public static final int AUTOFOCUS = BASE_MSG + 200;
		public static final int DECODE = BASE_MSG + 210;
		public static final int DecodeFail = BASE_MSG + 212;
		/**
		 * DecodeSuccess (211) is declared after DecodeFail (212), so the values do not follow line
		 * order.
		 */
		public static final int DecodeSuccess = BASE_MSG + 211;
		public static final int INRANGE = BASE_MSG + 213;
		public static final int OUTRANGE = BASE_MSG + 214;
		public static final int StartPreview = BASE_MSG + 215;
		public static final int QUIT_DECODE = BASE_MSG + 216;
	}
	
	/**
	 * Uses offsets 100 to 105, sitting between the top-level maximum of 110 and... no; these run
	 * below 110, yet none of them equals a top-level offset because the top level jumps from 93 to
	 * 110.
	 */
	public interface FirstMsg{
		public static final int GotLookData = BASE_MSG + 100;
		public static final int GotRankData = BASE_MSG + 101;
		public static final int GotCurveData = BASE_MSG + 102;
		/**
		 * Offset 103 is skipped within this group.
		 */
		public static final int GotDataFail = BASE_MSG + 104;
		public static final int GotStoreDetailData = BASE_MSG + 105;
	}
		
	/**
	 * Occupies offsets 1401 to 1416 without gaps, although several values are declared out of
	 * numeric order.
	 */
	public interface AuthenticationMsg{
		public static final int OpenGetCodeProgressDialog = BASE_MSG + 1401;
		public static final int NullPhoneNumber = BASE_MSG + 1403;
		public static final int CloseGetCodeProgressDialog = BASE_MSG + 1402;
		public static final int GetCodeSuccess = BASE_MSG + 1404;
		public static final int OpenCheckCodeProgressDialog = BASE_MSG + 1405;
		public static final int CloseCheckCodeProgressDialog = BASE_MSG + 1406;
		public static final int NullCheckCode = BASE_MSG + 1407;
		public static final int CheckCodeSuccess = BASE_MSG + 1408;
		/**
		 * CheckCodeFail (1410) and GetCodeFail (1409) appear in reverse numeric order.
		 */
		public static final int CheckCodeFail = BASE_MSG + 1410;
		public static final int GetCodeFail = BASE_MSG + 1409;
		public static final int WeiboError = BASE_MSG + 1411;
		public static final int PhoneError = BASE_MSG + 1412;
		public static final int TooFrequency = BASE_MSG + 1413;
		public static final int NotNetwork = BASE_MSG + 1414;
		public static final int CheckCodeError = BASE_MSG + 1415;
		public static final int PhoneIsBinded = BASE_MSG + 1416;
	}
	
	/**
	 * Occupies offsets 1301 to 1305.
	 */
	public interface SinaWeiboSynMsg{
		public static final int OpenSinaSynProgressDialog = BASE_MSG + 1301;
		public static final int CloseSinaSynProgressDialog = BASE_MSG + 1302;
		public static final int NullPwd = BASE_MSG + 1303;
		public static final int NotFoundNetwork = BASE_MSG + 1305;
		/**
		 * SinaWeiboSynResult (1304) is declared after NotFoundNetwork (1305).
		 */
		public static final int SinaWeiboSynResult = BASE_MSG + 1304;
	}
	
	/**
	 * The only group that mixes an int code with a String constant.
	 */
	public interface LoginMsg{
		public static final int LoginSuccess = BASE_MSG + 1003;	
		/**
		 * Unlike every other member, this is a String rather than an int code, so it plays no part
		 * in the distinct-value numbering.
		 */
		public static final String Key_result = "LoginMsg_result";
	}
	
	/**
	 * Occupies offsets 601 to 611 with no gaps; Cancel (603) is declared after Failure (604).
	 */
	public interface DownloadMsg{
		public static final int Finished = BASE_MSG + 601;
		public static final int Progressing = BASE_MSG + 602;
		public static final int Failure = BASE_MSG + 604;
		public static final int Cancel = BASE_MSG + 603;
		public static final int getSizeSuccessed = BASE_MSG + 605;
		public static final int HasNewVersion = BASE_MSG + 606;
		public static final int CheckVersionSuccessed = BASE_MSG + 607;
		public static final int CheckVersionFailure = BASE_MSG + 608;
		public static final int CheckVersion = BASE_MSG + 609;
		public static final int CreateFileFail = BASE_MSG + 610;
		public static final int NoSpaceLeft = BASE_MSG + 611;
	}
	
	/**
	 * Takes the 9900 block, far above every other group.
	 */
	public interface MainMessage{
		public static final int  FinishActivity = BASE_MSG + 9901;
		public static final int DismissWccAlertDialog = BASE_MSG + 9902;
		
	}
	
	/**
	 * Offsets 402 and 406 are unused within this 400 block.
	 */
	public interface LocationMsg{
		public static final int TimeOut = BASE_MSG + 401;
		/**
		 * Written without a space before the offset, but it is still base plus 403.
		 */
		public static final int GoogleLocationSuccessed = BASE_MSG +403;
		public static final int LocationPeriodOnTime = BASE_MSG + 404;
		public static final int AddrParseSuccessed = BASE_MSG + 405;
		public static final int AddrParseFailure = BASE_MSG +407;
		public static final int PAUSE = BASE_MSG + 408;
		public static final int RESUME = BASE_MSG + 409;
		public static final int STOP = BASE_MSG + 410;
	}
	
	
}
