/*
 * Builds GET query URLs for a backend's login, registration, account, voicemail, hotspot, credit,
 * promotion, server and contact calls, and hands them to RestClient. The named response fields
 * come back as a String array or, for list answers, a String[][] table. Each method appends the
 * function name and the partner credentials, then its own parameters. It logs the URL with
 * password values masked, then names the JSON keys it wants back. Every method catches all
 * exceptions and returns a neutral value instead: null, false, 0, or a null code.
 */
package com.meltaria.voip.toolbox;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ValidateAPIRequest {

	private static final String LOGTAG = "ValidateAPIRequest";

	// Hides the values of all password parameters before the request is logged
	private static String hideSecrets(String request){
		// The pattern matches any key ending in pwd, in any case, so ppwd, userPwd and newUserPwd
		// are all masked. For example, "&userPwd=abc&device=x" becomes "&userPwd=***&device=x".
		return request.replaceAll("(?i)(pwd=)[^&]*", "$1***");
	}

	// URL encodes a query parameter value
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		// A null value stays null, and string concatenation then writes the text null into the
		// URL.
		return value == null ? null : URLEncoder.encode(value, "utf-8");
	}

	/**
	 * Returns the userkey, message, VOIPNumber, code and UploadPhones values asked for below. On
	 * any exception it returns null.
	 */
	public String[] logUser(
			String backend, 
			String function, 
			String pname,
			String pppwd, 
			String username,
			String userpassword, 
			String deviceid, 
			String phoneNumber,
			String device, 
			String deviceVersion, 
			String protocol, 
			String lang,
			String version,
			String Satellite){

		String[] login = null;
		try {
			// Only the two passwords are URL encoded here; every other value is appended as given.
			String apiRequest = backend + "/" + function + "?pname=" + pname + "&ppwd=" + encodeParam(pppwd) + "&username=" + username
								+ "&userpwd=" + encodeParam(userpassword) + "&deviceid=" + deviceid + "&device=" + device 
								+ "&deviceVersion=" + deviceVersion + "&protocol=" + protocol + "&language=" + lang
								+ "&version=" + version + "&satellite=" + Satellite;
			// phoneNumber must not be null: equals would throw inside the try, and the method
			// would return null. An empty number leaves the parameter out.
			if (!phoneNumber.equals(""))
				apiRequest += "&phoneNumber=" + phoneNumber;

			TLog.d(LOGTAG, "apiRequest: " + hideSecrets(apiRequest));

			// The keys are listed in the order the results are read by position, as updateUserInfo
			// and getVoiceMail do with index 0.
			login = RestClient.getValuesFromAPINoJA(apiRequest, new String[]{"userkey", "message", "VOIPNumber", "code",		"UploadPhones"});
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}

		return login;
	}

	/**
	 * Sends a registration or account call built like logUser, with differently cased parameter
	 * names such as pName and deviceId.
	 */
	public String[] registerUser(
			String backend, 
			String function, 
			String pName, 
			String pPwd,
			String userName,
			String userPwd, 
			String deviceid, 
			String phoneNumber,
			String device, 
			String deviceVersion, 
			String protocol, 
			String language,
			String email,
			String appVersion,
			String satellite){

		String[] register = null;
		try {

			String apiRequest = backend + "/" + function + "?pName=" + pName + "&pPwd=" + encodeParam(pPwd) + "&userName=" + userName
								+ "&userPwd=" + encodeParam(userPwd) + "&deviceId=" + deviceid + "&device=" + device 
								+ "&deviceVersion=" + deviceVersion + "&protocol=" + protocol + "&language=" + language
								+ "&version=" + appVersion + "&satellite=" + satellite;
			if (!phoneNumber.equals(""))
				apiRequest += "&phoneNumber=" + phoneNumber;
			// The email is encoded only when it is not empty, but the email parameter is always
			// appended, possibly as an empty "&email=".
			if (!email.equals(""))
				email = URLEncoder.encode(email,"utf-8");
			 apiRequest += "&email=" + email;

			TLog.d(LOGTAG, "apiRequest: " + hideSecrets(apiRequest));

			// The fourth key depends on the function: "deposit" for register and "balance" for
			// anything else.
			String depositStr = "balance";
			if (function.equals("register"))
				depositStr = "deposit"; 
			
			register = RestClient.getValuesFromAPINoJA(apiRequest, new String[]{"code", "userkey", "message",		depositStr});
			
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}

		return register;
	}

	/**
	 * The function name is fixed here, and the response gives the code, username and email for a
	 * device id.
	 */
	public String[] getDeviceInfo(
			String backend, 
			String pName, 
			String pPwd,
			String deviceId){

		String[] info = null;

		try {
			String apiRequest = backend + "/" + "getDeviceInfo?pName=" + pName + "&pPwd=" + encodeParam(pPwd) 
					+ "&deviceId=" + deviceId;

			TLog.d(LOGTAG, "apiRequest: " + hideSecrets(apiRequest));

			info = RestClient.getValuesFromAPINoJA(apiRequest, new String[]{"code", "username", "email"});
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Returns the single "code" value, or null when the request failed.
	 */
	public String updateUserInfo(
			String backend, 
			String pname, 
			String pPwd,
			String oldUserName, 
			String oldUserPwd, 
			String newUserName, 
			String newUserPwd, 
			String email){

		String[] reset = null;
		try {

			String apiRequest = backend + "/" + "newLogin?pName=" + pname + "&pPwd=" + encodeParam(pPwd) + "&userName=" + oldUserName
					+ "&userPwd=" + encodeParam(oldUserPwd) + "&newUserPwd=" + encodeParam(newUserPwd); 
			// A new user name is sent only when it is non-empty and differs from the old one. The
			// new password and the email parameter are always sent.
			if (!newUserName.equals("") && !(oldUserName.equals(newUserName)) )
				apiRequest += "&newUserName=" + newUserName;
			if (!email.equals(""))
				email = URLEncoder.encode(email,"utf-8");
			apiRequest += "&newEmail=" + email;

			TLog.d(LOGTAG, "apiRequest: " + hideSecrets(apiRequest));

			reset = RestClient.getValuesFromAPINoJA(apiRequest, new String[]{"code"});
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}
		return reset == null ? null : reset[0];
	}

	/**
	 * Returns the number of new voicemails. It returns 0 both when the server has none and when
	 * any step fails, so the two cases look the same to a caller.
	 */
	public int getVoiceMail(
			String backend, 
			String function, 
			String pname,
			String pppwd, 
			String username,
			String userpassword){

		int nbVoiceMail = 0;
		try {
			String apiRequest = backend + "/" + function + "?pname=" + pname + "&ppwd=" + encodeParam(pppwd) + "&username=" + username
								+ "&userpwd=" + encodeParam(userpassword);

			TLog.d(LOGTAG, "apiRequest: " + hideSecrets(apiRequest));

			String[] nbvcMails = RestClient.getValuesFromAPINoJA(apiRequest, new String[]{"newVoicemail"});

			// An empty value keeps 0. A non-numeric value throws NumberFormatException, which the
			// catch turns into 0.
			if (!nbvcMails[0].equals(""))
				nbVoiceMail = Integer.parseInt(nbvcMails[0]);

		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}

		return nbVoiceMail;
	}

	/**
	 * The ssid is uniq only when RestClient reports that the hotspot does not exist. Any
	 * exception, including one from encoding, gives false.
	 */
	public boolean isSsidUniq(
			String backend, 
			String pName,
			String pPwd,
			String ssid){

		boolean isUniq = false;

		try {

			String apiRequest = backend + "/" + "isExistingHotspot" + "?pname=" + pName + "&ppwd=" + encodeParam(pPwd) + "&ssid=" + ssid;

			TLog.d(LOGTAG, "apiRequest: " + hideSecrets(apiRequest));

			if ( RestClient.isExistingHotspot(apiRequest) == false)
				isUniq = true;

		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
			isUniq = false;
		}
		return isUniq;
	}
	/*
	 * update only the new hotspot datas with the New<Data>
	 */
	public boolean modifyHotspot(
			String backend, 
			String pName,
			String pPwd,
			String userName,
			String userPwd,
			String ssid,
			String newLatitude,
			String newLongitude,
			String newSsid,
			String newIsSecure,
			String newMac,
			String newStreet,
			String newCity,
			String newRegion,
			String newCountry){

		boolean isModified = false;

		try {
			// The current ssid is always encoded and sent, and it must not be null. Each newer
			// field below is added only when non-empty, so an empty string means "keep the old
			// value".
			ssid = URLEncoder.encode(ssid,"utf-8");
			String apiRequest = backend + "/" + "modifyHotspot" + "?pName=" + pName + "&pPwd=" + encodeParam(pPwd) + "&userName=" + userName
							+ "&userPwd=" + encodeParam(userPwd) + "&ssid=" + ssid;

			if (!newLatitude.equals("")){
				newLatitude	= URLEncoder.encode(newLatitude,"utf-8");
				apiRequest += "&newLatitude=" + newLatitude;
			}
			if (!newLongitude.equals("")){
				newLongitude= URLEncoder.encode(newLongitude,"utf-8");
				apiRequest += "&newLongitude=" + newLongitude;
			}
			if (!newSsid.equals("")){
				newSsid = URLEncoder.encode(newSsid,"utf-8");
				apiRequest += "&newSsid=" + newSsid;
			}
			// newIsSecure is the only optional value appended without URL encoding.
			if (!newIsSecure.equals("")){
				apiRequest += "&newIsSecure=" + newIsSecure;
			}
			if (!newMac.equals("")){
				newMac 	= URLEncoder.encode(newMac,"utf-8");
				apiRequest += "&newMac=" + newMac;
			}
			if (!newStreet.equals("")){
				newStreet 	= URLEncoder.encode(newStreet,"utf-8");
				apiRequest += "&newStreet=" + newStreet;
			}
			if (!newCity.equals("")){
				newCity 	= URLEncoder.encode(newCity,"utf-8");
				apiRequest += "&newCity=" + newCity;
			}
			if (!newRegion.equals("")){
				newRegion 	= URLEncoder.encode(newRegion,"utf-8");
				apiRequest += "&newRegion=" + newRegion;
			}
			if (!newCountry.equals("")){
				newCountry 	= URLEncoder.encode(newCountry,"utf-8");
				apiRequest += "&newCountry=" + newCountry;
			}

			TLog.d(LOGTAG, "apiRequest: " + hideSecrets(apiRequest));

			String[] response = RestClient.getValuesFromAPINoJA(apiRequest, new String[]{"code"});

			// Only the code "0" counts as success; any other code, or an exception, leaves false.
			if (response[0].equals("0"))
				isModified = true;

			TLog.d(LOGTAG, "The hotspot was modified: " + isModified);


		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}
		return isModified;
	}


	/**
	 * The transfer is reported as done only when the server answers with the code "0".
	 */
	public boolean transferCredit(String backend, String pName, String pPwd, String userName){
		boolean isTransf = false;

		try {
			String apiRequest = backend + "/" + "transferCredit" + "?pname=" + pName + "&ppwd=" + encodeParam(pPwd) + "&username=" + userName;
			TLog.d(LOGTAG, "apiRequest: " + hideSecrets(apiRequest));

			String[] response = RestClient.getValuesFromAPINoJA(apiRequest, new String[]{"code"});

			if (response[0].equals("0"))
				isTransf = true;

			TLog.d(LOGTAG, "The money was transferred: " + isTransf);

		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}
		return isTransf;
	}
	
	/** Get the promotion code information
	 * 
	 * @param backend server name
	 * @param pName partner's name
	 * @param pPwd partner's password
	 * @param userName the user name
	 * @param userPwd the user password
	 * @param promoCode the promotion code, URL encoded when not empty
	 * @return the payments with their amount, type and bonus
	 */
	public String[][] getPromo(String backend, String pName, String pPwd, String userName, String userPwd, String promoCode){
		String[][] promo = null;
		try {
			String apiRequest = backend + "/" + "validatePromoCode" + "?pname=" + pName + "&ppwd=" + encodeParam(pPwd) + "&username=" + userName
								+ "&userPwd=" + encodeParam(userPwd) ;
			String promoUtf8 = promoCode;
			// An empty promotion code is still sent, as "&promo=" with no value.
			if (!promoCode.equals(""))
				promoUtf8 = URLEncoder.encode(promoCode,"utf-8");
			
			apiRequest +="&promo=" + promoUtf8;
			TLog.d(LOGTAG, "apiRequest: " + hideSecrets(apiRequest));

			promo = RestClient.getValuesFromAPISimpleJA(apiRequest, new String[]{"amount", "type", "bonus"},"paymentsCount","payments");
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}
		return promo;
	}
	/**
	 * @param backend server name
	 * @param pName partner's name
	 * @param pPwd partner's password
	 * @param lastUpdate	After this date, get all servers the list of servers
	 * @param page the page of results to get
	 * @return one row per server of "ServerDetails" with apiCode, active, delete, ipAddress, iaxPort, sipPort and updateDate
	 */
	public String[][] getActiveServers(String backend, String pName, String pPwd, long lastUpdate, int page){
		// lastUpdate and page are written as plain decimal numbers, so they need no encoding.
		String[][] servers = null;

		try {
			String apiRequest = backend + "/" + "updateServers?" + "pName=" + pName + "&pPwd=" + encodeParam(pPwd) 
								+ "&lastUpdate=" + lastUpdate  + "&page=" + page;
			TLog.d(LOGTAG, "apiRequest: " + hideSecrets(apiRequest));

			servers = RestClient.getValuesFromAPISimpleJA(apiRequest, new String[]{"apiCode", "active", "delete", "ipAddress", "iaxPort", "sipPort", "updateDate"},"ServerCount","ServerDetails");
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}

		return servers;
	}
	
	/**
	 * @param backend server name
	 * @param pName	partner's name
	 * @param pPwd	partner's password
	 * @param userName the owner of the contact book
	 * @param phonesStr are all the contacts, appended as is to the request
	 * @return true if the server answered with the code 0
	 */
	public boolean uploadContactbook(String backend, String pName, String pPwd,	String userName, String phonesStr){
		boolean isUploaded = false;
		try {
			// phonesStr is appended directly after the user name, so it must start with "&" and
			// already be encoded. Otherwise it becomes part of the username value.
			String apiRequest = backend + "/" + "uploadPhones" + "?pname=" + pName + "&ppwd=" + encodeParam(pPwd) + "&username=" + userName
								+ phonesStr ;
			
			TLog.d(LOGTAG, "apiRequest: " + hideSecrets(apiRequest));

			String[] response = RestClient.getValuesFromAPINoJA(apiRequest, new String[]{"code"});

			if (response[0].equals("0"))
				isUploaded = true;
			
			TLog.d(LOGTAG, "cb uploaded: " + isUploaded);
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}
		return isUploaded;
	}
}
