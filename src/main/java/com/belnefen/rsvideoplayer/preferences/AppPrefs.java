/*
 * Keeps the user's player settings, sort and region choices, and the login codes and keys in the
 * app's default SharedPreferences. Each value has a static getter and setter tied to one fixed
 * key, and the getter's default applies only until a setter has stored something. Every method
 * reaches storage through getPrefs, which keeps the first instance it obtains in a static field.
 * Setters write synchronously with commit. The region getters take their default from the static
 * country code in MainBaseActivity, so that field must be set before they are first read.
 */
package com.belnefen.rsvideoplayer.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belnefen.rsvideoplayer.MainBaseActivity;

/**
 * Shared Preferences Class
 * This allows storing preferences selected by the user
 * it's also used to store app keys and authentication codes
 */
@SuppressWarnings("deprecation")
public class AppPrefs {
	/**
	 * Cached preferences instance, null until the first getPrefs call. Because the field is public
	 * and static, code that reads it directly before any getter or setter has run sees null.
	 */
	public static SharedPreferences prefs = null;
	
	// activity instance created when the class is loaded
	static MainBaseActivity mainActivity = new MainBaseActivity();
	
	//get preferences
	public static SharedPreferences getPrefs(Context context) {
		// The context is used only on the first call. Later calls return the cached instance
		// whatever context they pass, which works because the default preferences file is shared
		// by the whole application.
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return prefs;
	}
	
	//set search sort
	public static void setYoutubeSearchSort(Context context, int sort) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("youtube_search_sort", sort);
		// commit writes to disk on the calling thread before returning. Its boolean result is
		// ignored here and in every setter below, so a failed write goes unreported. A following
		// getter still sees the new value.
		editor.commit();
	}
	
	//get search sort
	public static int getYoutubeSearchSort(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		// 2 is used only until a sort has been stored.
		return mPrefs.getInt("youtube_search_sort", 2);
	}
	
	//set video region
	public static void setYoutubeRegion(Context context, int region) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("youtube_region", region);
		editor.commit();
	}
	
	//get video region
	public static int getYoutubeRegion(Context context) {
		// The fallback index is the same one the "US" branch assigns, so a country code missing
		// from the chain below gets the same default as the US.
		int yc = 85;	// default US
		SharedPreferences mPrefs = getPrefs(context);

		// MainBaseActivity.country must be non-null here because equals is called on it. The match
		// is case sensitive, so "fr" skips every branch and keeps 85, while "FR" sets 20. Each
		// listed code maps to its own index from 0 to 88, in the order the branches appear.
		if (MainBaseActivity.country.equals("DZ")) {
			yc = 0;
		} else if (MainBaseActivity.country.equals("AR")) {
			yc = 1;
		} else if (MainBaseActivity.country.equals("AU")) {
			yc = 2;
		} else if (MainBaseActivity.country.equals("AT")) {
			yc = 3;
		} else if (MainBaseActivity.country.equals("AZ")) {
			yc = 4;
		} else if (MainBaseActivity.country.equals("BH")) {
			yc = 5;
		} else if (MainBaseActivity.country.equals("BY")) {
			yc = 6;
		} else if (MainBaseActivity.country.equals("BE")) {
			yc = 7;
		} else if (MainBaseActivity.country.equals("BA")) {
			yc = 8;
		} else if (MainBaseActivity.country.equals("BR")) {
			yc = 9;
		} else if (MainBaseActivity.country.equals("BG")) {
			yc = 10;
		} else if (MainBaseActivity.country.equals("CA")) {
			yc = 11;
		} else if (MainBaseActivity.country.equals("CL")) {
			yc = 12;
		} else if (MainBaseActivity.country.equals("CO")) {
			yc = 13;
		} else if (MainBaseActivity.country.equals("HR")) {
			yc = 14;
		} else if (MainBaseActivity.country.equals("CZ")) {
			yc = 15;
		} else if (MainBaseActivity.country.equals("DK")) {
			yc = 16;
		} else if (MainBaseActivity.country.equals("EG")) {
			yc = 17;
		} else if (MainBaseActivity.country.equals("EE")) {
			yc = 18;
		} else if (MainBaseActivity.country.equals("FI")) {
			yc = 19;
		} else if (MainBaseActivity.country.equals("FR")) {
			yc = 20;
		} else if (MainBaseActivity.country.equals("GE")) {
			yc = 21;
		} else if (MainBaseActivity.country.equals("DE")) {
			yc = 22;
		} else if (MainBaseActivity.country.equals("GH")) {
			yc = 23;
		} else if (MainBaseActivity.country.equals("GR")) {
			yc = 24;
		} else if (MainBaseActivity.country.equals("HK")) {
			yc = 25;
		} else if (MainBaseActivity.country.equals("HU")) {
			yc = 26;
		} else if (MainBaseActivity.country.equals("IS")) {
			yc = 27;
		} else if (MainBaseActivity.country.equals("IN")) {
			yc = 28;
		} else if (MainBaseActivity.country.equals("ID")) {
			yc = 29;
		} else if (MainBaseActivity.country.equals("IQ")) {
			yc = 30;
		} else if (MainBaseActivity.country.equals("IE")) {
			yc = 31;
		} else if (MainBaseActivity.country.equals("IL")) {
			yc = 32;
		} else if (MainBaseActivity.country.equals("IT")) {
			yc = 33;
		} else if (MainBaseActivity.country.equals("JP")) {
			yc = 34;
		} else if (MainBaseActivity.country.equals("JO")) {
			yc = 35;
		} else if (MainBaseActivity.country.equals("KZ")) {
			yc = 36;
		} else if (MainBaseActivity.country.equals("KE")) {
			yc = 37;
		} else if (MainBaseActivity.country.equals("KR")) {
			yc = 38;
		} else if (MainBaseActivity.country.equals("KW")) {
			yc = 39;
		} else if (MainBaseActivity.country.equals("LV")) {
			yc = 40;
		} else if (MainBaseActivity.country.equals("LB")) {
			yc = 41;
		} else if (MainBaseActivity.country.equals("LY")) {
			yc = 42;
		} else if (MainBaseActivity.country.equals("LT")) {
			yc = 43;
		} else if (MainBaseActivity.country.equals("LU")) {
			yc = 44;
		} else if (MainBaseActivity.country.equals("MK")) {
			yc = 45;
		} else if (MainBaseActivity.country.equals("MY")) {
			yc = 46;
		} else if (MainBaseActivity.country.equals("MX")) {
			yc = 47;
		} else if (MainBaseActivity.country.equals("ME")) {
			yc = 48;
		} else if (MainBaseActivity.country.equals("MA")) {
			yc = 49;
		} else if (MainBaseActivity.country.equals("NP")) {
			yc = 50;
		} else if (MainBaseActivity.country.equals("NL")) {
			yc = 51;
		} else if (MainBaseActivity.country.equals("NZ")) {
			yc = 52;
		} else if (MainBaseActivity.country.equals("NG")) {
			yc = 53;
		} else if (MainBaseActivity.country.equals("NO")) {
			yc = 54;
		} else if (MainBaseActivity.country.equals("OM")) {
			yc = 55;
		} else if (MainBaseActivity.country.equals("PK")) {
			yc = 56;
		} else if (MainBaseActivity.country.equals("PE")) {
			yc = 57;
		} else if (MainBaseActivity.country.equals("PH")) {
			yc = 58;
		} else if (MainBaseActivity.country.equals("PL")) {
			yc = 59;
		} else if (MainBaseActivity.country.equals("PT")) {
			yc = 60;
		} else if (MainBaseActivity.country.equals("PR")) {
			yc = 61;
		} else if (MainBaseActivity.country.equals("QA")) {
			yc = 62;
		} else if (MainBaseActivity.country.equals("RO")) {
			yc = 63;
		} else if (MainBaseActivity.country.equals("RU")) {
			yc = 64;
		} else if (MainBaseActivity.country.equals("SA")) {
			yc = 65;
		} else if (MainBaseActivity.country.equals("SN")) {
			yc = 66;
		} else if (MainBaseActivity.country.equals("RS")) {
			yc = 67;
		} else if (MainBaseActivity.country.equals("SG")) {
			yc = 68;
		} else if (MainBaseActivity.country.equals("SK")) {
			yc = 69;
		} else if (MainBaseActivity.country.equals("SI")) {
			yc = 70;
		} else if (MainBaseActivity.country.equals("ZA")) {
			yc = 71;
		} else if (MainBaseActivity.country.equals("ES")) {
			yc = 72;
		} else if (MainBaseActivity.country.equals("LK")) {
			yc = 73;
		} else if (MainBaseActivity.country.equals("SE")) {
			yc = 74;
		} else if (MainBaseActivity.country.equals("CH")) {
			yc = 75;
		} else if (MainBaseActivity.country.equals("TW")) {
			yc = 76;
		} else if (MainBaseActivity.country.equals("TZ")) {
			yc = 77;
		} else if (MainBaseActivity.country.equals("TH")) {
			yc = 78;
		} else if (MainBaseActivity.country.equals("TN")) {
			yc = 79;
		} else if (MainBaseActivity.country.equals("TR")) {
			yc = 80;
		} else if (MainBaseActivity.country.equals("UG")) {
			yc = 81;
		} else if (MainBaseActivity.country.equals("UA")) {
			yc = 82;
		} else if (MainBaseActivity.country.equals("AE")) {
			yc = 83;
		} else if (MainBaseActivity.country.equals("GB")) {
			yc = 84;
		} else if (MainBaseActivity.country.equals("US")) {
			yc = 85;
		} else if (MainBaseActivity.country.equals("VN")) {
			yc = 86;
		} else if (MainBaseActivity.country.equals("YE")) {
			yc = 87;
		} else if (MainBaseActivity.country.equals("ZW")) {
			yc = 88;
		}
		
		// The computed index is only the default. For example, with country "DE" and nothing
		// stored, the result is 22. Once setYoutubeRegion has stored 5, the result is 5 whatever
		// the country is. This index and the string from getYoutubeRegionCode are kept under
		// separate keys, and neither setter updates the other.
		return mPrefs.getInt("youtube_region", yc);
	}
	
	//set video region by code
	public static void setYoutubeRegionCode(Context context, String regionCode) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("youtube_region_code", regionCode);
		editor.commit();
	}

    //get video region by code
	public static String getYoutubeRegionCode(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		// The default is read from MainBaseActivity.country on every call. Until a code is stored,
		// the result follows that field as it changes.
		return mPrefs.getString("youtube_region_code", MainBaseActivity.country);
	}
	
	//is DCT enabled?
	public static boolean isDctEnabled(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		// DCT counts as enabled until it is explicitly turned off, while EQ below starts disabled.
		return mPrefs.getBoolean("belnefen_dct_enabled", true);
	}

    //set DCT enabled
	public static void setDctEnabled(Context context, boolean enabled) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("belnefen_dct_enabled", enabled);
		editor.commit();
	}
	
	//is EQ Enabled?
	public static boolean isEqEnabled(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		return mPrefs.getBoolean("belnefen_eq_enabled", false);
	}

    //set EQ Enabled
	public static void setEqEnabled(Context context, boolean enabled) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("belnefen_eq_enabled", enabled);
		editor.commit();
	}

    //get EQ Select
	public static int getEqSelect(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		// The selected EQ index is stored apart from the enabled flag, so it survives turning EQ
		// off and on, and it reads 0 if nothing was ever chosen.
		return mPrefs.getInt("belnefen_eq_select", 0);
	}

    //set EQ Select
	public static void setEqSelect(Context context, int select) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("belnefen_eq_select", select);
		editor.commit();
	}
	
	//is auto play enabled?
	public static boolean isAutoplayEnabled(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		// Autoplay defaults to on, so a fresh install plays on without any stored setting.
		return mPrefs.getBoolean("belnefen_autoplay_enabled", true);
	}

    //set auto play enabled
	public static void setAutoplayEnabled(Context context, boolean enabled) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("belnefen_autoplay_enabled", enabled);
		editor.commit();
	}
	
	//is audio only?
	public static boolean isAudioOnly(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		// Audio-only mode is off until a setter stores true.
		return mPrefs.getBoolean("belnefen_audio_only", false);
	}

    //set audio only
	public static void setAudioOnly(Context context, boolean enabled) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("belnefen_audio_only", enabled);
		editor.commit();
	}

    //get display setting
	public static int getDisplaySetting(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		// The display setting defaults to 1 rather than 0 when nothing has been stored.
		return mPrefs.getInt("belnefen_display_setting", 1);
	}

    //set display setting
	public static void setDisplaySetting(Context context, int setting) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("belnefen_display_setting", setting);
		editor.commit();
	}
	
	//is shuffle enabled
	public static boolean isShuffleEnabled(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		// Shuffle and repeat use separate keys, and nothing in this class stops both from being
		// true at once.
		return mPrefs.getBoolean("belnefen_shuffle_enabled", false);
	}
	
	//set shuffle enabled
	public static void setShuffleEnabled(Context context, boolean enabled) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("belnefen_shuffle_enabled", enabled);
		editor.commit();
	}
	
	//is repeat enabled?
	public static boolean isRepeatEnabled(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		return mPrefs.getBoolean("belnefen_repeat_enabled", false);
	}
	
	//set repeat enabled
	public static void setRepeatEnabled(Context context, boolean enabled) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("belnefen_repeat_enabled", enabled);
		editor.commit();
	}
	
	//get auth code
	public static String getAuthCode(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		// The auth code is null until one is stored, so callers must handle null. Passing null to
		// setAuthCode removes the key, because putString with a null value acts as remove, and
		// this getter then returns null again.
		return mPrefs.getString("auth_code", null);
	}
	
	//set auth code
	public static void setAuthCode(Context context, String code) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		// The value is stored as plain text in the shared preferences file, in the same way as the
		// refresh and access keys below.
		editor.putString("auth_code", code);
		editor.commit();
	}
	
	//get refresh key
	public static String getRefreshKey(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		// The refresh key reads null until stored, and storing null clears it.
		return mPrefs.getString("refresh_key", null);
	}
	
	//set refresh key
	public static void setRefreshKey(Context context, String key) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("refresh_key", key);
		editor.commit();
	}
	
	//get access key
	public static String getAccessKey(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		// The access key also reads null until set. All three credential values use independent
		// keys, so clearing one leaves the others in place.
		return mPrefs.getString("access_key", null);
	}
	
	//set access key
	public static void setAccessKey(Context context, String key) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("access_key", key);
		editor.commit();
	}
	
	//get youtube login check
	public static Boolean isYoutubeLoginCheck(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		// The primitive result of getBoolean is boxed into Boolean, so this getter never returns
		// null. A fresh install reads false.
		return mPrefs.getBoolean("youtube_login_check", false);
	}
	
	//set youtube login check
	public static void setYoutubeLoginCheck(Context context, boolean success) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("youtube_login_check", success);
		editor.commit();
	}
	
	//get youtube user channel check
	public static Boolean isYoutubeMineChannelCheck(Context context) {
		SharedPreferences mPrefs = getPrefs(context);
		// Unlike the login check, this flag defaults to true, so it reads true before any channel
		// lookup has stored a result.
		return mPrefs.getBoolean("youtube_minechannel_check", true);
	}
	
	//set youtube user channel check
	public static void setYoutubeMineChannelCheck(Context context, boolean existCh) {
		SharedPreferences mPrefs = getPrefs(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("youtube_minechannel_check", existCh);
		editor.commit();
	}

    //get mvp popup
    public static Boolean isMvpPopup(Context context) {
        SharedPreferences mPrefs = getPrefs(context);
        // Reads false until setMvpPopup stores true, so by default the popup counts as not yet
        // shown.
        return mPrefs.getBoolean("mvp_popup", false);
    }

    //set mvp popup
    public static void setMvpPopup(Context context, Boolean isShowed) {
        SharedPreferences mPrefs = getPrefs(context);
        SharedPreferences.Editor editor = mPrefs.edit();
        // isShowed is unboxed for putBoolean, so it must be non-null or this call throws
        // NullPointerException.
        editor.putBoolean("mvp_popup", isShowed);
        editor.commit();
    }

    //get mvp popup text
    public static String getMvpPopupText(Context context) {
        SharedPreferences mPrefs = getPrefs(context);
        // The popup text is null until stored. It is kept apart from the shown flag, so each can
        // change without the other.
        return mPrefs.getString("mvp_popup_txt", null);
    }

    //set mvp popup text
    public static void setMvpPopupText(Context context, String text) {
        SharedPreferences mPrefs = getPrefs(context);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("mvp_popup_txt", text);
        editor.commit();
    }

    //get permission check
    public static Boolean isPermissionCheck(Context context) {
        SharedPreferences mPrefs = getPrefs(context);
        // Defaults to true, so the permission check counts as pending until setPermissionCheck
        // stores false.
        return mPrefs.getBoolean("belnefen_permission_check", true);
    }

    //set permission check
    public static void setPermissionCheck(Context context, boolean check) {
        SharedPreferences mPrefs = getPrefs(context);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("belnefen_permission_check", check);
        editor.commit();
    }
}
