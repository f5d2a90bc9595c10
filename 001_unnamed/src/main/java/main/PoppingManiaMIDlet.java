/*
 * Reads the application descriptor properties on first start, stores the language, gallery,
 * leaderboard, upsell and logo settings in static fields, and then shows a GameScreen2; later
 * starts only resume that screen. Language setup has a fixed order: loadLanguages fills the list,
 * langCodesAlt is sized, and then buildLangCodes fills both code arrays. getLangId later maps a
 * language index through langCodes. The constructor publishes the instance that the static helpers
 * read properties through, so the MIDlet must be constructed before they are called.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ExtendedUi;
import unnamed.GameScreen2;

public class PoppingManiaMIDlet extends MIDlet {
	public static PoppingManiaMIDlet instance = null;

	private ExtendedUi gameView;

	public static Vector languages;
	public static int[] langCodesAlt;
	public static int[] langCodes;
	public static String defaultLang;
	public static int currentLang;
	public static String upsellUrl;
	public static String moreGamesName;

	public boolean upsellEnabled = false;
	public int wapType = 0;
	public static boolean upsellActive = false;

	public static String midletName;
	public static boolean galleryEnabled;
	public static String leaderboardEnable;
	public static String leaderboardUrl;
	public static String pogoLogo;

	public static boolean clientLogoEnabled;
	public PoppingManiaMIDlet() {
		instance = this;
	}

	public void startApp() {
		// A null view marks the first start, so the properties are read only once; on later starts
		// after pauseApp only showNotify runs.
		if (this.gameView == null) 
		{
			this.gameView = new GameScreen2(this);

			// logic for leader board
			leaderboardEnable = instance.getAppProperty("LEADER_BOARD_ENABLE");

			if(leaderboardEnable == null){
				leaderboardEnable="";
			}
			leaderboardUrl = instance.getAppProperty("LEADERBOARD_URL");

			String sGallery = instance.getAppProperty("Gallery");

			// When the Gallery property is absent, galleryEnabled keeps its previous value (false
			// by default); only the exact string "true" enables it.
			if(sGallery != null)
			{
				if(sGallery.equals("true") == true)
				{
					PoppingManiaMIDlet.galleryEnabled = true;
				}
				else
				{
					PoppingManiaMIDlet.galleryEnabled = false;
				}
			}



			//fetch a list of languages we support
			languages = loadLanguages();

			// This must be allocated before buildLangCodes runs, because that method writes into
			// langCodesAlt as a side effect.
			langCodesAlt = new int[languages.size ()]; 
			langCodes = buildLangCodes ();

			// A defaultLang that is already set is kept; otherwise a single listed language
			// becomes the default, so no LangList property gives "en-GB".
			if (languages.size () == 1 && defaultLang == null)
			{
				defaultLang = (String) languages.elementAt (0);					
			}

			String wapTypeName = instance.getAppProperty("Glu-Wap-Type");
			if (wapTypeName == null) {
				wapTypeName = instance.getAppProperty("Wap-Type");//fallback to the older property name
			}

			if(wapTypeName != null) {
				// A value that is not numeric makes parseInt throw NumberFormatException.
				wapType = Integer.parseInt(wapTypeName.trim());
			} else {
				wapType = 0;
			}

			String sUpsellEnabled = instance.getAppProperty("Glu-Upsell-Enabled");
			if (sUpsellEnabled == null) {
				sUpsellEnabled = instance.getAppProperty("Upsell-Enabled");//fallback to the older property name
			}
			if ((sUpsellEnabled != null) && (sUpsellEnabled.toLowerCase().equals("true"))) {
				upsellEnabled = true;
			}

			upsellUrl = instance.getAppProperty("Glu-Upsell-URL");
			if (upsellUrl == null) {
				upsellUrl = instance.getAppProperty("Upsell-URL");//fallback to the older property name
			}

			// Upsell is active only when the wap type is 2, upsell is enabled in any letter case,
			// and the URL is non-empty.
			if (wapType == 2) {
				if ((upsellEnabled == true) && (upsellUrl != null)) {
					if (!upsellUrl.equals("")){
						upsellActive = true;
					}
					else upsellActive = false;
				} else {
					upsellActive = false;
				}
			} else {
				upsellActive = false;
			}
			moreGamesName = instance.getAppProperty("More-Games-Name");
			midletName = instance.getAppProperty("MIDlet-Name");

			pogoLogo = getAppProperty("POGO_LOGO");	
			if(pogoLogo != null && !pogoLogo.equals("") &&  (pogoLogo.equals("true") || pogoLogo.equals("TRUE"))) {
				// the flag is read but nothing is done with it here
			}

			String clientLogoFlag = getAppProperty("ClientLogoEnable");

			// Only "true" or "TRUE" enable the client logo; other spellings such as "True" leave
			// it false.
			if(clientLogoFlag != null && ((clientLogoFlag.equals("true"))||(clientLogoFlag.equals("TRUE"))) ){
				clientLogoEnabled = true;

			} else { 	 
				clientLogoEnabled = false;
			}

			Display.getDisplay(this).setCurrent(gameView);
		} 
		else
		{
			this.gameView.showNotify ();
		}
	}

	public void destroyApp(boolean unconditional) {
		this.gameView.changeState (3);
	}

	public void pauseApp() {
		this.gameView.hideNotify ();
	}

	//singleton
	public static PoppingManiaMIDlet getInstance() {
		return instance;
	}



	/**
	 * Splits the language property on commas into trimmed locale strings, and "multi" expands to
	 * six built-in codes. For "en, fr" the first pass takes "en" and leaves " fr", which has no
	 * comma and is trimmed to "fr". A trailing comma, as in "en,", adds an empty entry.
	 */
	public static Vector loadLanguages () {
		Vector vlangs = new Vector ();
		String s = instance.getAppProperty ("LangList");
		if (s == null) {
			// older property name
			s = instance.getAppProperty ("Glu-Locale");
		}
		if (s == null) {
			//only one language - assume British English
			vlangs.addElement ("en-GB");
		} else {
			if (s.equals ("multi")) {
				//add all languages we support - add more when you add new language support
				vlangs.addElement ("en");
				vlangs.addElement ("fr");
				vlangs.addElement ("it");
				vlangs.addElement ("de");
				vlangs.addElement ("es");
				vlangs.addElement ("ptbr");
			} else {				
				boolean done=false;
				do {
					String tok="";
					int ix = s.indexOf (",");
					if (ix<0) {
						tok = s.substring (0); //maybe only one item, no commas
						done=true;
					} else {
						// With ",en" the empty token before the comma is still added before the
						// loop stops.
						done = (ix == 0); //a leading comma ends the list
						tok = s.substring (0, ix);
					}
					tok = tok.trim (); //remove white spaces like space/tab etc
					vlangs.addElement (tok);
					if (!done) {
						s = s.substring (ix+1);
					}
				} while (!done);							
			} 
		}
		return vlangs;
	}

	/**
	 * Stores the index in currentLang and maps its langCodes entry 100, 101, 102, 103, 104 or 105
	 * to 1026, 1027, 1029, 1028, 1031 or 1030. Unmatched codes, including 0, give 1026. The
	 * argument must be a valid index into languages.
	 */
	public static int getLangId (int local) {
		currentLang = local;
		System.out.println("currenlang"+currentLang);
		int langId = 1026;
		if (langCodes[local] == 100) {
			langId = 1026;
		} else if (langCodes[local] == 101) {
			langId = 1027;
		} else if (langCodes[local] == 104) {
			langId = 1031;
		} else if (langCodes[local] == 103) {
			langId = 1028;
		} else if (langCodes[local] == 102) {
			langId = 1029;
		} else if (langCodes[local] == 105) {
			langId = 1030;
		}

		return langId;
	}

	public static int[] buildLangCodes () {
		int[] langCodes = new int [languages.size ()];
		// A full locale and its short code map to the same pair, so "fr-FR" and "fr" both give 101
		// and 107; an unknown locale leaves both entries 0.
		for (int i=0; i<languages.size (); i++) {
			String locale = (String)languages.elementAt (i);
			if (locale.equals ("en-GB") || locale.equals ("en")) { //English
				langCodes [i] = 100;
				langCodesAlt[i] = 106;
			} else if (locale.equals ("fr-FR") || locale.equals ("fr")) { //French
				langCodes [i] = 101;
				langCodesAlt[i] = 107;
			} else if (locale.equals ("it-IT") || locale.equals ("it")) { //Italian
				langCodes [i] = 102;
				langCodesAlt[i] = 108;
			} else if (locale.equals ("de-DE") || locale.equals ("de")) { //German
				langCodes [i] = 103;
				langCodesAlt[i] = 109;
			} else if (locale.equals ("es-ES") || locale.equals ("es")) { //Spanish
				langCodes [i] = 104;
				langCodesAlt[i] = 110;
			} else if (locale.equals ("pt-PT") || locale.equals ("ptbr")) { //Portuguese
				langCodes [i] = 105;
				langCodesAlt[i] = 111;
			}
		}

		return langCodes;
	}
}
