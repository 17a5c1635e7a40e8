/*
 * Keeps the app's user, call and settings state in one SharedPreferences file, with a setter per
 * group of values and getters that return single strings or maps of current values. Each setter
 * puts its values through the instance's single Editor and commits at once, so a value written by
 * one instance is visible to any instance created later on the same file. The business-hour
 * getters and setters build their keys from the value stored under "selectedmenuname", so that
 * value decides which set of hours is written or read. Login state is a boolean flag set only by
 * createLoginSession and removed, with every other key, by logoutUser.
 */
package com.admin.linkedphone;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

// it is used for creating user session to store user details
public class SessionManager {
	/**
	 * Every constructor opens the preferences file named by this constant, so all instances share
	 * the same keys and values.
	 */
	private static final String PREF_NAME ="";
	// All Shared Preferences Keys
	private static final String IS_LOGIN = "IsLoggedIn";
	// Shared Preferences
	SharedPreferences pref;
	
	/**
	 * Key of the caller id written by setIncomingCallerid; getIncomingCallerid returns null when
	 * it is unset, while getUserDetails substitutes "Unknown".
	 */
	public static final String KEY_INCOMING_CALLERID="incomingcallerid";
	public static final String KEY_COUNTRY = "country";
	/**
	 * Clicked and CClicked, like the other non-final keys here, can be reassigned at runtime,
	 * which changes the key every instance reads and writes from then on; they hold the ints
	 * written by createcallogsSession and createcontactsSession.
	 */
	public static String Clicked="clickedg";
	public static String CClicked="cclickedg";
	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context _context;
	/**
	 * Set only by the Fragment constructor; it stays null when the Context constructor is used.
	 */
	Fragment fr;
	// Shared pref mode
	int PRIVATE_MODE = 0;
	
	/**
	 * KEY_EMAIL is written by createemailcompany, while the signup email goes under the separate
	 * KEY_SIGNUPEMAIL, which is the one getUserDetails returns.
	 */
	public static final String KEY_EMAIL = "mailid";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_SIGNUPEMAIL = "email12121";
	public static final String KEY_PIN = "pin";
	/**
	 * The plain caller keys (callerid, calldate, address, name, audiofile, text, j) hold the
	 * voicemail record stored by createVoicemailSession; the KEY_CALL_* keys below hold a separate
	 * call-history record.
	 */
	public static  String KEY_CALLERID="callerid";
	public static final String KEY_COUNT="count";
	public static  String KEY_CALLDATE="calldate";
	public static  String KEY_ADDRESS="address";
	public static  String KEY_NAME="name";	
	public static  String KEY_AUDIOFILE="audiofile";
	public static  String KEY_TEXT="text";

	public static final String KEY_BACK = "back";
	/**
	 * This is a key name, not a value: callReceived stores "1" under it and clearCallReceived
	 * stores "0".
	 */
	public static final String KEY_INCOMCALL="0";
	public static final String KEY_BNUMBER = "blacklistednumber";
	public static   String KEY_FINALJ = "j";
	public static   String SUPP_MSG = "msgQuery";
	public static   String SUPP_DATE = "msgDate";
	public static   String SUPP_TYPE = "msgType";
	public static   String SUPP_COUNT ="supp_count";
		  public static String KEY_ALERT="alert";
		  /**
		   * KEY_CALL_BLACKLIST, KEY_CALL_RECORD, KEY_CALL_TEXT and KEY_CALL_AUDIOFILE are read by
		   * getUserDetails2, which yields the string "null" for any of them that has not been
		   * stored.
		   */
		  public static String KEY_CALL_BLACKLIST = "bflag";
		  public static String KEY_CALL_RECORD = "Rflag";
		  public static String KEY_CALL_CALLERID = "callerid1";
		  public static String KEY_CALL_CALLDATE = "calldate1";
		  public static String KEY_CALL_ADDRESS = "address1";
		  public static String KEY_CALL_NAME = "name1";
		  public static String KEY_CALL_TEXT = "ctext";
		  public static String KEY_CALL_AUDIOFILE = "audiofile1";
		  public static String KEY_CALL_FINALJ = "j1";
		  public static String KEY_PHOTO="PIC";
	public static final String KEY_COMPANY = "admincompanyname";
	public static final String KEY_IVRNUMBERS = "numbers";
	public static  String KEY_VMNUM="vmnumber";
	public static  String KEY_ACCNUM="accessnum";
	public static  String KEY_TFNUM="tollfreenum";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_CARRIER = "carrier";
	public static final String KEY_ALERTDATE = "alertdate";
	public static final String KEY_PLAY = "play";
	/**
	 * The fragment must be attached when this runs: getActivity() returns null otherwise, and the
	 * getSharedPreferences call then throws NullPointerException.
	 */
	public SessionManager(Fragment fr) {

		this.fr = fr;
		this._context = fr.getActivity();
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// One Editor is kept for the instance's lifetime; every setter reuses it and calls commit,
		// which writes synchronously and whose boolean success result is dropped.
		this.editor = pref.edit();

	}
	

	/**
	 * Any Context works here, including the application context, since only getSharedPreferences
	 * and startActivity are called on it.
	 */
	public SessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		this.editor = pref.edit();

	}
	
/**
 * Always writes the fixed key "visible", while Getvisible reads whatever key it is given and
 * returns false when that key is unset; pass "visible" to read this flag back.
 */
public void setVisible(boolean bool)
{
	editor.putBoolean("visible", bool);
	editor.commit();
}
public boolean Getvisible(String key)
{
	return pref.getBoolean(key, false);
}
	
	public void set_ivr_virtualnumber(String ivrnumbers)
	{
		editor.putString(KEY_IVRNUMBERS, ivrnumbers);
		editor.commit();
	}
	
	public void createVmNumber(String virtualnum)
	{
		editor.putString(KEY_VMNUM, virtualnum );
		editor.commit();
	} 
	/**
	 * Stores any string under any caller-chosen key, read back by GetGreetingType with "" as
	 * default; SlidingPagesActivity uses it for "fromsigninbtn", and it can also set
	 * "selectedmenuname", the prefix of every business-hour key.
	 */
	public void setgreetingtype(String which,String greetingtype)
	{
		editor.putString(which, greetingtype);
		editor.commit();
	}
	/**
	 * Stores a long; Getkeyvalue reads it back with getLong and returns it as a string, or ""
	 * when the key is unset.
	 */
	public void setkeyvalue(String which,int keyvalue)
	{
		editor.putLong(which, keyvalue);
		editor.commit();
	}
	public String Getkeyvalue(String which)
	{
		return pref.contains(which) ? String.valueOf(pref.getLong(which, 0)) : "";
	}
	/**
	 * A key stored as a long by setkeyvalue, or as a boolean or int elsewhere here, makes this
	 * getString call throw ClassCastException, so each key must be read with the type it was
	 * written with.
	 */
	public String GetGreetingType(String which)
	{
		return pref.getString(which, "");
	}
	public String getcompanyname(){
		return pref.getString(KEY_COMPANY, "");
	}
	public void createemailcompany(String email1,String company)
	{
		editor.putString(KEY_EMAIL,email1);
		editor.putString(KEY_COMPANY,company);
		editor.commit();
	} 
	public void createcompany(String company)
	{
		editor.putString(KEY_COMPANY,company);
		editor.commit();
	}
	/**
	 * Sets the login flag that isLoggedIn reads; createsignupSession stores the same phone and PIN
	 * keys but leaves the flag untouched.
	 */
	public void createLoginSession(String ph, String pin){
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);

		// Storing phone in pref
		editor.putString(KEY_PHONE, ph);

		editor.putString(KEY_PIN, pin);
		// commit changes
		editor.commit();
	}
	/**
	 * Writes fifteen keys, seven opening times, seven closing times and a time zone, each prefixed
	 * by the current "selectedmenuname" value; e.g. with "Sales" selected the Monday opening time
	 * lands under "Salesmonstart", and with no menu name stored it lands under plain "monstart".
	 */
	public void SetOpenBusinessHours(String starttimeofmon,String starttimeoftue,String starttimeofwed,
			 String starttimeofthu, String starttimeoffri, String starttimeofsat, String starttimeofsun,
			 String endtimeofmon, String endtimeoftue, String endtimeofwed, String endtimeofthu, String endtimeoffri,
			 String endtimeofsat,String endtimeofsun,String timeZone)
	{
		// The prefix is re-read from pref for every put, but nothing here changes it before
		// commit, so all fifteen keys share one prefix.
		editor.putString(pref.getString("selectedmenuname", "")+"monstart",starttimeofmon);
		editor.putString(pref.getString("selectedmenuname", "")+"tuestart",starttimeoftue);
		editor.putString(pref.getString("selectedmenuname", "")+"wedstart",starttimeofwed);
		editor.putString(pref.getString("selectedmenuname", "")+"thustart",starttimeofthu);
		editor.putString(pref.getString("selectedmenuname", "")+"fristart",starttimeoffri);
		editor.putString(pref.getString("selectedmenuname", "")+"satstart",starttimeofsat);
		editor.putString(pref.getString("selectedmenuname", "")+"sunstart",starttimeofsun);
		editor.putString(pref.getString("selectedmenuname", "")+"monend",endtimeofmon);
		editor.putString(pref.getString("selectedmenuname", "")+"tueend",endtimeoftue);
		editor.putString(pref.getString("selectedmenuname", "")+"wedend",endtimeofwed);
		editor.putString(pref.getString("selectedmenuname", "")+"thuend",endtimeofthu);
		editor.putString(pref.getString("selectedmenuname", "")+"friend",endtimeoffri);
		editor.putString(pref.getString("selectedmenuname", "")+"satend",endtimeofsat);
		editor.putString(pref.getString("selectedmenuname", "")+"sunend",endtimeofsun);
		editor.putString(pref.getString("selectedmenuname", "")+"timezone",timeZone);
		editor.commit();
	}
	public String gettimezone()
	{
		// Falls back to "US Central Time" when no time zone was stored for the selected menu.
		return pref.getString(pref.getString("selectedmenuname", "")+"timezone","US Central Time");
	}
	
	/**
	 * Unset opening times default to "00:00" and unset closing times to "23:59", so a menu with no
	 * stored hours reads as open the whole day.
	 */
	public String getmonstart() {
		
		return gettime(pref.getString(pref.getString("selectedmenuname", "")+"monstart","00:00"));
				
	}
	public String gettuestart() {
		return gettime(pref.getString(pref.getString("selectedmenuname", "")+"tuestart","00:00"));
	}
	public String getwedstart() {
		return gettime(pref.getString(pref.getString("selectedmenuname", "")+"wedstart","00:00"));
	}
	public String getthustart() {
		return gettime(pref.getString(pref.getString("selectedmenuname", "")+"thustart","00:00"));
	}
	public String getfristart() {
		return gettime(pref.getString(pref.getString("selectedmenuname", "")+"fristart","00:00"));
	}
	public String getsatstart() {
		return gettime(pref.getString(pref.getString("selectedmenuname", "")+"satstart","00:00"));
	}
	public String getsunstart() {
		return gettime(pref.getString(pref.getString("selectedmenuname", "")+"sunstart","00:00"));
	}
		public String getmonend() {
			return gettime(pref.getString(pref.getString("selectedmenuname", "")+"monend","23:59"));
	}
	public String gettueend() {
		return gettime(pref.getString(pref.getString("selectedmenuname", "")+"tueend","23:59"));
}
public String getwedend() {
	return gettime(pref.getString(pref.getString("selectedmenuname", "")+"wedend","23:59"));
}
public String getthuend() {
	return gettime(pref.getString(pref.getString("selectedmenuname", "")+"thuend","23:59"));
}
public String getfriend() {
	return gettime(pref.getString(pref.getString("selectedmenuname", "")+"friend","23:59"));
}
public String getsatend() {
	return gettime(pref.getString(pref.getString("selectedmenuname", "")+"satend","23:59"));
}
public String getsunend() {
	return gettime(pref.getString(pref.getString("selectedmenuname", "")+"sunend","23:59"));
}
	/**
	 * Returns its argument unchanged, so each day getter yields the stored string, e.g. "09:30",
	 * exactly as saved.
	 */
	public String gettime(String time)
	{
		return time;
	}
	public void createcountry(String country)
	{
		editor.putString(KEY_COUNTRY,country);
		editor.commit();
		
	}
	public void createaccessnum(String accessnumber,String tollfreenum)
	{
		editor.putString(KEY_ACCNUM,accessnumber);
		editor.putString(KEY_TFNUM,tollfreenum);
		editor.commit();
		
	}
	public void createTokenSession(String token)
	{
		editor.putString(KEY_TOKEN, token);
		editor.commit();
	}
	public void createsignup1(String email,String country)
	{
		editor.putString(KEY_SIGNUPEMAIL, email);
		editor.putString(KEY_COUNTRY,country);
		editor.commit();
		}
	
	/**
	 * Stores the latest support message's text, type and time as strings and its alert count as an
	 * int; the count comes back through getUserDetails3 under SUPP_COUNT, the strings through
	 * getUserDetails.
	 */
	public void createSupportSession(String sub,String type,String time,int alertcount){
		editor.putString(SUPP_MSG,sub);
		editor.putString(SUPP_DATE,time);
		editor.putString(SUPP_TYPE,type);
		editor.putInt(SUPP_COUNT, alertcount);
		editor.commit();
		
	}
	public void createcallogsSession(int clicked){
		editor.putInt(Clicked,clicked);
		editor.commit();
		
	}
	public void createcontactsSession(int clicked){
		editor.putInt(CClicked,clicked);
		editor.commit();
		
	}
	/**
	 * Writes phone, PIN, country and signup email but not the login flag, so isLoggedIn stays
	 * false until createLoginSession runs.
	 */
	public void createsignupSession(String ph,String pin,String email,String country){
		
		editor.putString(KEY_PHONE, ph);
		editor.putString(KEY_COUNTRY,country);
		editor.putString(KEY_SIGNUPEMAIL,email);
		editor.putString(KEY_PIN, pin);
		
		// commit changes
		editor.commit();
	}
	public void createAlert(String alert){
		editor.putString(KEY_ALERT, alert);
		editor.commit();
	}
	public void createAlertDate(String date){
		editor.putString(KEY_ALERTDATE, date);
		editor.commit();
	}
	public void createPlay(String play){
		editor.putString(KEY_PLAY, play);
		editor.commit();
	}
	public void createbackPress(String back){
		editor.putString(KEY_BACK, back);
		editor.commit();
	}
	
	/**
	 * Overwrites the single stored call-history record; the int finalj is read back via
	 * getUserDetails3 and the strings via getUserDetails2.
	 */
	public void createCallHistorySession(String callerid,String calldate,String address,String name,int finalj,String photo){
	 try{
		 editor.putString(KEY_CALL_CALLERID, callerid);	
		  editor.putString(KEY_CALL_CALLDATE,calldate);
		  editor.putString(KEY_CALL_ADDRESS,address);
		  editor.putString(KEY_CALL_NAME,name);
		  editor.putInt(KEY_CALL_FINALJ,finalj);
		  editor.putString(KEY_PHOTO,photo);
		 editor.commit();
	}catch(Exception e){
		e.printStackTrace();
	}
}
	/**
	 * count goes under KEY_COUNT and is read back by getUserDetails1; the number is returned by
	 * getUserDetails under KEY_BNUMBER.
	 */
	public void blacklistSession(String bnumber,int count){
		try{
			editor.putInt(KEY_COUNT, count);
			editor.putString(KEY_BNUMBER, bnumber);
			 editor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the single stored voicemail record; play goes under the literal key "play", the
	 * same key as KEY_PLAY, so this also replaces what createPlay stored.
	 */
	public void createVoicemailSession(String callerid,String calldate,String address,String name,String text,String audio,String play
			,int finalj){
		// Prints the fields joined without separators to standard output before storing them.
		System.out.println(callerid+calldate+address+name+finalj);
		try{
		  editor.putString(KEY_CALLERID,callerid);
		  editor.putString("play", play);
		  editor.putString(KEY_CALLDATE,calldate);
		  editor.putString(KEY_ADDRESS,address);
		  editor.putString(KEY_NAME,name);
		  editor.putString(KEY_TEXT,text);
		  editor.putString(KEY_AUDIOFILE,audio);
		  editor.putInt(KEY_FINALJ,finalj);
		 editor.commit();
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		
	}
	/**
	 * Any exception is caught and dropped, so the caller gets no signal if the write does not
	 * happen.
	 */
	public void callReceived(){
		try{
		editor.putString(KEY_INCOMCALL, "1");
		editor.commit();
		}catch(Exception e){
			
		}
	}
	public void setIncomingCallerid(String callerid){
		try{
		editor.putString(KEY_INCOMING_CALLERID, callerid);
		editor.commit();
		}catch(Exception e){
			
		}
	}
	public String getIncomingCallerid(){
		return pref.getString(KEY_INCOMING_CALLERID, null);
	}
	
	public void clearCallReceived(){
		try{
		editor.putString(KEY_INCOMCALL, "0");
		editor.commit();
		}catch(Exception e){
			
		}
	}
	/**
	 * Returns "1" after callReceived, and "0" after clearCallReceived or when neither has run.
	 */
	public String getCallState(){
		return pref.getString(KEY_INCOMCALL, "0");
	}
	/**
	 * Check login method wil check user login status
	 * If false it will redirect user to login page
	 * Else won't do anything
	 * */
	public void checkLogin(){
		// Check login status
		if(!this.isLoggedIn()){
			// user is not logged in redirect him to Login Activity
			Intent i = new Intent(_context, phonenumber.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Add new Flag to start new Activity
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Staring Login Activity
			_context.startActivity(i);
			
		}
		
	}
	
	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getUserDetails(){
		// Most keys default to the text "null" rather than a null reference, so callers compare
		// against that string; KEY_IVRNUMBERS maps to a real null when unset, the incoming caller
		// id defaults to "Unknown", alert to "vibrate", play to "play" and back to "none".
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(KEY_PHONE, pref.getString(KEY_PHONE, "null"));
		user.put(KEY_INCOMING_CALLERID, pref.getString(KEY_INCOMING_CALLERID, "Unknown"));
		user.put(KEY_TOKEN, pref.getString(KEY_TOKEN, "null"));
		user.put(KEY_VMNUM, pref.getString(KEY_VMNUM, "null"));
		user.put(KEY_ACCNUM, pref.getString(KEY_ACCNUM, "null"));
		user.put(KEY_TFNUM, pref.getString(KEY_TFNUM, "null"));
		user.put(KEY_COUNTRY, pref.getString(KEY_COUNTRY, "null"));
		user.put(KEY_SIGNUPEMAIL, pref.getString(KEY_SIGNUPEMAIL, "null"));
		user.put(KEY_ALERT, pref.getString(KEY_ALERT, "vibrate"));
		user.put(KEY_PLAY, pref.getString(KEY_PLAY, "play"));
		user.put(KEY_BACK, pref.getString(KEY_BACK, "none"));
		user.put(KEY_PIN, pref.getString(KEY_PIN, "null"));
		user.put(KEY_CALLERID, pref.getString(KEY_CALLERID, "null"));
		user.put(KEY_CARRIER, pref.getString(KEY_CARRIER, "null"));
		user.put(KEY_ALERTDATE, pref.getString(KEY_ALERTDATE, "null"));
		user.put(KEY_CALLDATE, pref.getString(KEY_CALLDATE, "null"));
		user.put(KEY_ADDRESS, pref.getString(KEY_ADDRESS, "null"));
		user.put(KEY_IVRNUMBERS, pref.getString(KEY_IVRNUMBERS, null));
		user.put(KEY_NAME, pref.getString(KEY_NAME, "null"));
		user.put(KEY_TEXT, pref.getString(KEY_TEXT, "null"));
		user.put(KEY_AUDIOFILE, pref.getString(KEY_AUDIOFILE, "null"));
		user.put(KEY_BNUMBER, pref.getString(KEY_BNUMBER, "null"));
		user.put(SUPP_MSG, pref.getString(SUPP_MSG, "null"));
		user.put(SUPP_DATE, pref.getString(SUPP_DATE, "null"));
		user.put(SUPP_TYPE, pref.getString(SUPP_TYPE, "null"));
		// return user
		return user;
	}
	/**
	 * Reads the call-history record written by createCallHistorySession; its int position is
	 * returned by getUserDetails3 instead.
	 */
	public HashMap<String, String> getUserDetails2(){
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(KEY_CALL_CALLERID, pref.getString(KEY_CALL_CALLERID, "null"));
		user.put(KEY_CALL_BLACKLIST, pref.getString(KEY_CALL_BLACKLIST, "null"));
		user.put(KEY_CALL_RECORD, pref.getString(KEY_CALL_RECORD, "null"));
		user.put(KEY_CALL_CALLDATE, pref.getString(KEY_CALL_CALLDATE, "null"));
		user.put(KEY_CALL_ADDRESS, pref.getString(KEY_CALL_ADDRESS, "null"));
		user.put(KEY_CALL_NAME, pref.getString(KEY_CALL_NAME, "null"));
		user.put(KEY_CALL_TEXT, pref.getString(KEY_CALL_TEXT, "null"));
		user.put(KEY_CALL_AUDIOFILE, pref.getString(KEY_CALL_AUDIOFILE, "null"));
		user.put(KEY_PHOTO, pref.getString(KEY_PHOTO, "null"));
		// return user
		return user;
	}

	/**
	 * Clear session details
	 * */
	public void logoutUser(){
		// Clearing all data from Shared Preferences
		editor.clear();
		// Clearing then committing removes every key in the shared file, including the login flag,
		// token and all business hours, so the next isLoggedIn returns false.
		editor.commit();

		// After logout redirect user to the splash screen
		Intent i = new Intent(_context, SplashScreenActivity.class);
		// Closing all the Activities
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Add new Flag to start new Activity
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Starting splash screen
		_context.startActivity(i);
	}

	/**
	 * Quick check for login
	 * **/
	// Get Login State
	public boolean isLoggedIn(){
		// false when the flag was never set or was removed by logoutUser.
		return pref.getBoolean(IS_LOGIN, false);
	}

	/**
	 * Collects the int-valued keys with 0 as default; Clicked and CClicked map to whatever key
	 * names those static fields hold at call time.
	 */
	public HashMap<String, Integer> getUserDetails3() {
		HashMap<String, Integer> user = new HashMap<String, Integer>();
		user.put(KEY_CALL_FINALJ, pref.getInt(KEY_CALL_FINALJ, 0));
		user.put(SUPP_COUNT, pref.getInt(SUPP_COUNT, 0));
		user.put(Clicked, pref.getInt(Clicked, 0));
		user.put(CClicked, pref.getInt(CClicked, 0));
		return user;
	}
	/**
	 * Reads the voicemail position stored by createVoicemailSession and the blacklist count stored
	 * by blacklistSession, both defaulting to 0.
	 */
	public HashMap<String, Integer> getUserDetails1() {
		HashMap<String, Integer> user = new HashMap<String, Integer>();
		user.put(KEY_FINALJ, pref.getInt(KEY_FINALJ, 0));
		user.put(KEY_COUNT, pref.getInt(KEY_COUNT, 0));
		return user;
	}

	
}
