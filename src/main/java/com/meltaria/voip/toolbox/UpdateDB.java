package com.meltaria.voip.toolbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meltaria.voip.TribConfig;

import java.net.URLEncoder;

public class UpdateDB {
	private static final String LOGTAG = "UpdateDB";
	private static final String CONTENT_URI_S = "content://" + TribConfig.AUTHORITY;
	private final Context myContext;

	/**
	 * Constructor
	 * 
	 * @param context The Context
	 */
	public UpdateDB(Context context) {
		myContext = context;
	}

	/**
	 * returns the API request with the partner and user passwords masked, for logging
	 * 
	 * @param apiRequest the API request
	 */
	private static String maskPasswords(String apiRequest) {
		// Masks each ppwd or userpwd value up to the next '&' or the end, so "ppwd=abc&page=2" is
		// logged as "ppwd=***&page=2". Every request is logged through this, so a new password
		// parameter must be added to the pattern here.
		return apiRequest.replaceAll("(ppwd|userpwd)=[^&]*", "$1=***");
	}

	/**
	 * update the partners rates for an operator
	 * 
	 * @param serverUrl
	 * @param pName Partner Name
	 * @param pPsw Partner password
	 * @param lastupdate specify the date after which the requested data must be returned for the API
	 * @param nbElPerPage requested number of lines per page for the API response
	 * @param reqPageNb the requested page for the API response
	 */
	public boolean updateRates(String serverUrl, String pName, String pPsw, long lastupdate, int reqPageNb, int nbElPerPage) {

		boolean ratesUpdated = false;
		boolean moreElToDownload = true;
		int pageNb = reqPageNb;

		while (moreElToDownload) {
			try {
				String apiRequest = serverUrl + "/" + "updaterates" + "?pname=" + pName + "&ppwd=" + pPsw
						+ "&lastupdate=" + lastupdate + "&page=" + pageNb;
				TLog.d(LOGTAG, "apiRequest: " + maskPasswords(apiRequest));

				String[][] rt = RestClient.getValuesFromAPISimpleJA(
						apiRequest, new String[] { "countryId", "countryName", "countryShName", "countryIso", "subCountry",
								"partnerRate", "apiId", "isDeleted" }, "rateCount", "rateDetails");
				if (rt != null) {
					if (rt.length > 0) {
						ratesUpdated = true;
						TLog.d(LOGTAG, "Updating rates rows ...");
						try {
							Uri ratesUri = Uri.parse(CONTENT_URI_S + "/rates");

							for (String[] aRt : rt) {
								// Rows flagged isDeleted = "1" are removed by apiCode. Every other
								// row is upserted: an update keyed on apiCode, then an insert only
								// when no row matched.
								if (aRt[7].equals("1")) {
									TLog.d(LOGTAG, "Deleting rate row ...");
									myContext.getContentResolver().
											delete(ratesUri, "apiCode = ?", new String[] { aRt[6] });
								} else {
									int nbrows = myContext.getContentResolver()
											.update(ratesUri, getValuesForOneRow(
															new String[] { "CountryId", "CountryName", "CountryShName", "CountryIso",
																	"subCountry", "partnerRate" },
															new String[] { aRt[0], aRt[1], aRt[2], aRt[3], aRt[4], aRt[5] }),
															"apiCode =?", new String[] { aRt[6] });
									// Zero rows updated means the apiCode is new locally, so the
									// row is inserted with apiCode added to the columns.
									if (nbrows == 0) {
										myContext.getContentResolver().insert(ratesUri,
												getValuesForOneRow(
														new String[] { "CountryId", "CountryName", "CountryShName",
																"CountryIso", "subCountry", "partnerRate", "apiCode" },
														new String[] { aRt[0], aRt[1], aRt[2], aRt[3], aRt[4], aRt[5], aRt[6] }));
									}
								}
							}

						} catch (Exception e) {
							TLog.e(LOGTAG, e.toString());
							ratesUpdated = false;
							e.printStackTrace();
						}
					}
					// Paging stops on a short page. The threshold is nbElPerPage - 1, so with
					// nbElPerPage = 50 a page of 48 rows ends the loop and a page of 49 or 50
					// fetches the next one. A null result or any exception in the request also
					// ends the loop.
					if (rt.length < nbElPerPage - 1) {
						moreElToDownload = false;
					} else {
						pageNb++;
					}
				} else {
					TLog.w(LOGTAG, "rt: something wrong we got null");
					break;
				}
			} catch (Exception e) {
				TLog.e(LOGTAG, e.toString());
				ratesUpdated = false;
				e.printStackTrace();
				break;
			}
		}// end while

		return ratesUpdated;

	}// end updateRates

	/**
	 * update the country for an operator
	 * @param serverUrl
	 * @param pName Partner Name
	 * @param pPsw Partner password
	 * @param lastupdate specify the date after which the requested data must be returned for the API
	 * @param nbElPerPage requested number of lines per page for the API response
	 * @param reqPageNb the requested page for the API response
	 * @param now date
	 */
	public boolean updateCountry(String serverUrl, String pName, String pPsw, long lastupdate,
			int reqPageNb, int nbElPerPage, String now) {

		boolean countryUpdated = false;
		boolean moreElToDownload = true;
		int pageNb = reqPageNb;

		while (moreElToDownload) {
			try {
				String apiRequest = serverUrl + "/" + "updatecountries" + "?pname=" + pName + "&ppwd=" + pPsw
						+ "&lastupdate=" + lastupdate + "&page=" + pageNb;
				TLog.d(LOGTAG, "apiRequest: " + maskPasswords(apiRequest));

				String[][] cy = RestClient.getValuesFromAPISimpleJA(apiRequest, new String[] { "apiCode", "countryName",
						"countryIso", "telephonyCode", "minimumDigits", "maximumDigits",
						"numberFormat", "shortname", "isDeleted" }, "countryCount", "countryDetails");
				if (cy != null) {
					if (cy.length > 0) {
						countryUpdated = true;
						TLog.d(LOGTAG, "Updating country rows ...");
						try {
							Uri countryUri = Uri.parse(CONTENT_URI_S + "/country");

							for (String[] aCy : cy) {
								// Country rows are keyed on uid, which takes the API's apiCode
								// field. The caller's "now" is stored in lastUpdate on both update
								// and insert. updateCountryAreaCodeFromCountryTable selects rows
								// by that column.
								if (aCy[8].equals("1")) {
									TLog.d(LOGTAG, "Deleting country row ...");
									myContext.getContentResolver().
											delete(countryUri, "uid = ?", new String[] { aCy[0] });
								} else {
									int nbrows = myContext.getContentResolver().
											update(countryUri, getValuesForOneRow(new String[] { "uid", "name", "ISOCode", "telephonyCode",
															"minimumDigits", "maximumNumberOfDigits", "phoneFormat", "regionName", "lastUpdate" },
															new String[] { aCy[0], aCy[1], aCy[2], aCy[3], aCy[4], aCy[5], aCy[6], aCy[7], now }),
															"uid =?", new String[] { aCy[0] });

									if (nbrows == 0) {
										myContext.getContentResolver().insert(countryUri,
												getValuesForOneRow(new String[] { "uid", "name", "ISOCode", "telephonyCode",
																"minimumDigits", "maximumNumberOfDigits", "phoneFormat", "regionName", "lastUpdate" },
														new String[] { aCy[0], aCy[1], aCy[2], aCy[3], aCy[4], aCy[5], aCy[6], aCy[7], now }));
									}

								}
							}

						} catch (Exception e) {
							TLog.e(LOGTAG, e.toString());
							countryUpdated = false;
							e.printStackTrace();
						}
					}
					// This uses the same short-page rule as updateRates: fewer than nbElPerPage -
					// 1 rows ends paging.
					if (cy.length < nbElPerPage - 1) {
						moreElToDownload = false;
					} else {
						pageNb++;
					}
				} else {
					TLog.w(LOGTAG, "cy: something wrong we got null");
					break;
				}

			} catch (Exception e) {
				TLog.e(LOGTAG, e.toString());
				countryUpdated = false;
				e.printStackTrace();
				break;
			}
		}// end while

		return countryUpdated;

	}// end updateCountry

	
	/**
	 * update the countryAreaCode table for an operator
	 * @param serverUrl
	 * @param pName Partner Name
	 * @param pPsw Partner password
	 * @param lastupdate specify the date after which the requested data must be returned for the API
	 * @param nbElPerPage requested number of lines per page for the API response
	 * @param reqPageNb the requested page for the API response
	 */
	public boolean updateCountryAreaCode(String serverUrl, String pName, String pPsw,
			long lastupdate, int reqPageNb, int nbElPerPage) {

		boolean areacodeUpdated = false;
		boolean moreElToDownload = true;
		int pageNb = reqPageNb;

		while (moreElToDownload) {
			try {
				String apiRequest = serverUrl + "/" + "updateareacodes" + "?pname=" + pName + "&ppwd=" + pPsw
						+ "&lastupdate=" + lastupdate + "&page=" + pageNb;
				TLog.d(LOGTAG, "apiRequest: " + maskPasswords(apiRequest));

				String[][] ce = RestClient.getValuesFromAPISimpleJA(apiRequest, new String[] { "countryId", "areacode",
						"name", "completeAreacode", "apiCode", "isDeleted" }, "areacodeCount", "areacodeDetails");
				if (ce != null) {
					if (ce.length > 0) {
						areacodeUpdated = true;
						TLog.d(LOGTAG, "Updating countryAreaCode rows ...");
						try {
							Uri countryareacodeUri = Uri.parse(CONTENT_URI_S + "/countryareacode");
							for (String[] aCe : ce) {
								// Area code rows are keyed on apiCode. country_uid takes the API's
								// countryId.
								if (aCe[5].equals("1")) {
									TLog.d(LOGTAG, "Deleting countryAreaCode row ...");
									myContext.getContentResolver().
											delete(countryareacodeUri, "apiCode = ?", new String[] { aCe[4] });
								} else {
									int nbrows = myContext.getContentResolver().
											update(countryareacodeUri, getValuesForOneRow(new String[] { "country_uid",
													"areaCode", "name", "completeAreaCode", "apiCode" }, new String[] {
													aCe[0], aCe[1], aCe[2], aCe[3], aCe[4] }), "apiCode =?", new String[] { aCe[4] });
									if (nbrows == 0) {
										myContext.getContentResolver().insert(countryareacodeUri,
												getValuesForOneRow(new String[] { "country_uid", "areaCode","name", "completeAreaCode", "apiCode" },
														new String[] { aCe[0], aCe[1], aCe[2], aCe[3], aCe[4] }));
									}
								}
							}

						} catch (Exception e) {
							TLog.e(LOGTAG, e.toString());
							areacodeUpdated = false;
							e.printStackTrace();
						}
					}

					// This uses the same short-page rule as updateRates: fewer than nbElPerPage -
					// 1 rows ends paging.
					if (ce.length < nbElPerPage - 1) {
						moreElToDownload = false;
					} else {
						pageNb++;
					}

				} else {
					TLog.w(LOGTAG, "ce: something wrong we got null");
					break;
				}
			} catch (Exception e) {
				TLog.e(LOGTAG, e.toString());
				areacodeUpdated = false;
				e.printStackTrace();
				break;
			}
		}// end while

		return areacodeUpdated;

	}// end updateCountryAreaCode

	/**
	 * update the countryAreaCode table from the country table, for the countries
	 * updated since the given date (except telephony codes 1 and 7)
	 * 
	 * @param newDate
	 */
	public void updateCountryAreaCodeFromCountryTable(String newDate) {

		 String[][] otherCountries = null;
		 
		Uri ctrUri = Uri.parse(CONTENT_URI_S + "/country");
		// Only countries whose lastUpdate is at or after newDate are selected, skipping telephony
		// codes 1 and 7. newDate is concatenated into the SQL as-is, so it must already be a
		// literal the provider can compare.
		Cursor c = myContext.getContentResolver().query(ctrUri,  new String[] { "uid", "telephonyCode", "name", "telephonyCode" },
				"telephonyCode != 1 AND telephonyCode != 7 AND lastUpdate >= " + newDate, null, "uid DESC");
		if (c != null && !c.isClosed())	{
			// telephonyCode is read twice, so it fills both areaCode and completeAreaCode below.
			// Each selected country gets one area code row equal to its dialling code.
			otherCountries = getDataFromCursor(c, new String[] { "uid", "telephonyCode", "name", "telephonyCode" });
		}


		//update the countryareacode table
		if ((otherCountries != null) && (otherCountries.length > 0)) {
			try {
				Uri ctrareacodeUri =  Uri.parse(CONTENT_URI_S + "/countryareacode");
				for ( String[] aCe : otherCountries) { 
					// This row is keyed on country_uid, not apiCode. Every existing area code row
					// for that country is overwritten with these values.
					int nbrows = myContext.getContentResolver()
							.update(ctrareacodeUri, getValuesForOneRow(
											new String[] { "country_uid", "areaCode","name", "completeAreaCode",},
											new String[] { aCe[0], aCe[1], aCe[2], aCe[3] }),"country_uid =?",
											new String[] { aCe[0] });	
					if (nbrows == 0) {
						myContext.getContentResolver().insert(ctrareacodeUri,getValuesForOneRow(
								new String[] { "country_uid", "areaCode","name", "completeAreaCode" },
								new String[] { aCe[0], aCe[1], aCe[2], aCe[3] }));
					}
				}
			} catch (Exception e) {
				TLog.e(LOGTAG, e.toString()); 
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * update the latest CDRs for an operator
	 * 
	 * @param serverUrl
	 * @param pName Partner Name
	 * @param pPsw Partner password
	 * @param uName Username of customer for the API
	 * @param uPsw Password of customer for the API
	 * @param lastupdate specify the date after which the requested data must be returned for the API
	 * @param nbElPerPage requested number of lines per page for the API response
	 * @param reqPageNb the requested page for the API response
	 * @param sorting specify the order of the data returned in the response
	 */
	public boolean updateCdr(String serverUrl, String pName, String pPsw, String uName, String uPsw,
			long lastupdate, int reqPageNb, int nbElPerPage, String sorting) {
		boolean cdrsUpdated = false;
		int pageNb = reqPageNb;
		try {
			// Unlike the other updates, this fetches a single page, and pagesize and sorting are
			// sent to the server.
			String apiRequest = serverUrl + "/" + "updatecdr" + "?pname=" + pName
					+ "&ppwd=" + pPsw + "&username=" + uName
					+ "&userpwd=" + uPsw
					+ "&lastupdate=" + lastupdate
					+ "&page=" + pageNb
					+ "&pagesize=" + nbElPerPage
					+ "&sorting=" + sorting;
			TLog.d(LOGTAG, "apiRequest: " + maskPasswords(apiRequest));

			String[][] cdr = RestClient.getValuesFromAPISimpleJA(apiRequest,
					new String[] { "date", "source", "destination", "duration", "callType",
							"rate", "cost", "countryISO"
					}, "CDRCount", "CDRDetails");

			if (cdr != null && cdr.length > 0) {
				cdrsUpdated = true;
				TLog.d(LOGTAG, "Updating cdr rows ...");
				try {
					Uri cdrUri = Uri.parse(CONTENT_URI_S + "/cdr");
					for (String[] aCdr : cdr) {
						// CDR rows are keyed on calldate, so two calls with the same calldate
						// collapse into one row.
						int nbrows = myContext
								.getContentResolver()
								.update(
										cdrUri,
										getValuesForOneRow(
												new String[] { "calldate", "src", "dst",
														"duration", "callType", "rate",
														"cost", "ISOCode" }, new String[] {
														aCdr[0], aCdr[1], aCdr[2], aCdr[3],
														aCdr[4], aCdr[5], aCdr[6], aCdr[7]
												}), "calldate =?", new String[] { aCdr[0] });
						if (nbrows == 0) {
							myContext
									.getContentResolver()
									.insert(
											cdrUri,
											getValuesForOneRow(
													new String[] { "calldate", "src", "dst",
															"duration", "callType", "rate",
															"cost", "ISOCode" },
													new String[] { aCdr[0], aCdr[1], aCdr[2],
															aCdr[3], aCdr[4], aCdr[5], aCdr[6], aCdr[7] }));
						}
					}
				} catch (Exception e) {
					TLog.e(LOGTAG, e.toString());
					cdrsUpdated = false;
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			cdrsUpdated = false;
			e.printStackTrace();
		}
		return cdrsUpdated;
	}// end updateCdr


	/**
	 * get the unique country id identifying the country of the call
	 * @param ces the country area codes data
	 * @param phoneNumber
	 */
	public String getCountryID(String[][] ces, String phoneNumber) {
		if (ces != null) {
			String cid = "-1";
			for (String[] ce : ces) {
				// ce[1] is used as a regular expression prefix, and the first match in array order
				// wins. A shorter code listed before a longer one hides it. "-1" means no prefix
				// matched or ces is null.
				if (phoneNumber.matches(ce[1].toString() + ".*")) {
					cid = ce[0].toString();
					break;
				}
			}
			return cid;
		}
		return "-1";
	}


	/**
	 * get the iso code for that country id
	 * @param cys the countries data
	 * @param cid the country id
	 */
	public String getCountryISO(String[][] cys, String cid) {
		if (cys != null) {
			String c_iso = "";
			for (String[] cy : cys) {
				// An empty string is returned when nothing matches, including for cid "-1".
				if (cid.equalsIgnoreCase(cy[0].toString())) {
					c_iso = cy[1].toString();
					break;
				}
			}
			return c_iso;
		}
		return "";
	}


	/**
	 * get the country flag name associated with that id
	 * @param cysf the countries flag data
	 * @param ces the country area codes data
	 * @param telNumber
	 */
	public String getCountryFlag(String[][] cysf, String[][] ces, String telNumber) {
		String cid = getCountryID(ces, telNumber);
		String c_iso = getCountryISO(cysf, cid);

		// If the number's country is not found, the ISO part is empty and the name becomes
		// "flag_48".
		return "flag_" + c_iso + "48";
	}
	


	/**
	 * updateHotspots API call for hotspot database update
	 * 
	 * @param serverUrl URL of the private server 
	 * @param pName Partner Name
	 * @param pPsw Partner password
	 * @param lastupdate
	 * @param tlLng top left longitude
	 * @param brLng bottom right longitude
	 * @param tlLat top left latitude
	 * @param brLat bottom right latitude
	 * @param uName Username of customer for the API
	 * @param uPsw Password of customer for the API
	 * @param reqPageNb requested page for the API response
	 * @param nowDate 
	 * @param nbElPerPage requested number of lines per page for the API response
	 */
	public boolean updateHotspots(String serverUrl, String pName, String pPsw, String lastupdate, float tlLng,
			float brLng, float tlLat, float brLat, String uName, String uPsw, int reqPageNb, long nowDate, int nbElPerPage) {

		boolean hotspotsUpdated = false;
		boolean moreElToDownload = true;
		int pageNb = reqPageNb;

		while (moreElToDownload) {
			try {
				String apiRequest = serverUrl + "/" + "updatehotspots" + "?pname=" + pName + "&ppwd=" + pPsw
						+ "&lastupdate=" + lastupdate + "&topleftlong=" + tlLng + "&bottomrightlong=" + brLng
						+ "&topleftlat=" + tlLat + "&bottomrightlat=" + brLat
						+ "&username=" + uName
						+ "&userpwd=" + uPsw
						+ "&page=" + pageNb
						+ "&pageSize=" + nbElPerPage;
				TLog.d(LOGTAG, "apiRequest: " + maskPasswords(apiRequest));

				String[][] hs = RestClient.getValuesFromAPISimpleJA(apiRequest,
						new String[] { "apiCode", "SSID", "MAC", "long", "lat", "QoS", "lastUpd", "isDeleted" },
						"hotspotCount", "hotspotDetails");
				if (hs != null) {
					if (hs.length > 0) {
						hotspotsUpdated = true;
						Uri hotspotUri = Uri.parse(CONTENT_URI_S + "/hotspot");
						// This count only feeds the log line.
						int nbHotspotsOld = getNbElements("hotspot", null, null, null, null);
						TLog.d(LOGTAG, "Updating hotspots rows ..." + "\n" + "number of hotspots before update: "
								+ nbHotspotsOld);
						try {
							for (String[] aHs : hs) {
								if (aHs[7].equals("1")) {
									TLog.d(LOGTAG, "Deleting hotspot row if exists...");
									myContext.getContentResolver().
											delete(hotspotUri, "apiCode = ?", new String[] { aHs[0] });
								} else {
									int nbrows = myContext.getContentResolver()
											.update(hotspotUri, getValuesForOneRow(
															new String[] { "ssid", "mac", "longitude", "latitude", "qos", "lastUpdate" },
															new String[] { aHs[1], aHs[2], aHs[3], aHs[4], aHs[5], aHs[6] }),
															"apiCode = ?", new String[] { aHs[0] });
									if (nbrows == 0) {
										myContext.getContentResolver().insert(hotspotUri,
												getValuesForOneRow(
														new String[] { "apiCode", "ssid", "mac", "longitude", "latitude", "qos", "lastUpdate" },
														new String[] { aHs[0], aHs[1], aHs[2], aHs[3], aHs[4], aHs[5], aHs[6] }));
									}
								}
							}

						} catch (Exception e) {
							TLog.e(LOGTAG, e.toString());
							hotspotsUpdated = false;
							e.printStackTrace();
						}
					}

					// deleteOldHotspots runs after every page, so the table is trimmed towards
					// TribConfig.MAX_HOTSPOTS while later pages are still being fetched.
					if (hs.length < nbElPerPage - 1) {
						moreElToDownload = false;
						deleteOldHotspots();

					} else {
						pageNb++;
						deleteOldHotspots();
					}

				} else {
					TLog.w(LOGTAG, "hs: something wrong we got null");
					break;
				}
			} catch (Exception e) {
				TLog.e(LOGTAG, e.toString());
				hotspotsUpdated = false;
				e.printStackTrace();
				break;
			}
		}//end while

		return hotspotsUpdated;

	}//end updateHotspots


	/**
	 * insert the latest update date into hotspotUpdate database
	 * @param topLeftLng
	 * @param bottomRightLng
	 * @param topLeftLat
	 * @param bottomRightLat
	 * @param date
	 * @param isHotspotUpd
	 */
	public void updateHotspotLastUpdate(String topLeftLng, String bottomRightLng, String topLeftLat,
			String bottomRightLat, String date,boolean isHotspotUpd) {

		try {
			Uri hotspotUpdateUri = Uri.parse(CONTENT_URI_S + "/hotspotUpdate");
			
			// When isHotspotUpd is true, both lastUpdate and reqDate are set, and a row is
			// inserted for a new area. Otherwise only reqDate is refreshed, and nothing is
			// inserted for an area with no row. deleteOldHotspots orders areas by reqDate.
			if (isHotspotUpd) {
				int nbrows = myContext.getContentResolver().update(hotspotUpdateUri,
						getValuesForOneRow(new String[] { "lastUpdate", "reqDate" }, new String[] { date, date }),
						"reqTopLeftLng =? AND reqBottomRightLng =? AND reqTopLeftLat =? AND reqBottomRightLat =? ",
						new String[] { topLeftLng, bottomRightLng, topLeftLat, bottomRightLat });
				if (nbrows == 0) {
					myContext.getContentResolver()
							.insert(hotspotUpdateUri,
									getValuesForOneRow(
											new String[] { "reqTopLeftLng", "reqBottomRightLng", "reqTopLeftLat",
													"reqBottomRightLat", "lastUpdate", "reqDate" },
											new String[] { topLeftLng, bottomRightLng, topLeftLat, bottomRightLat,
													date, date }));
				}
			} else if (!isHotspotUpd) {
				myContext.getContentResolver().
						update(hotspotUpdateUri, getValuesForOneRow(
								new String[] { "reqDate" }, new String[] { date }),
								"reqTopLeftLng =? AND reqBottomRightLng =? AND reqTopLeftLat =? AND reqBottomRightLat =? ",
								new String[] { topLeftLng, bottomRightLng, topLeftLat, bottomRightLat });
			}

		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}
	}	

	/**
	 * insert the latest update date into modifTable database, for countries, areacode, etc table 
	 * 
	 * @param tableName the name of the table
	 * @param date date of update
	 * @param updateDate date of last update
	 */
	public void updateModifTable(String tableName, String date, String updateDate) {

		try {
			Uri modifTableUri = Uri.parse(CONTENT_URI_S + "/modifTable");
			// This is an upsert keyed on tableName. getLastUpdate reads lastUpdate back and parses
			// it as a long.
			int nbrows = myContext.getContentResolver()
					.update(modifTableUri, getValuesForOneRow(new String[] { "lastUpdate" }, new String[] { date }),
							"tableName =?", new String[] { tableName });
			if (nbrows == 0) {
				myContext
						.getContentResolver()
						.insert(modifTableUri,
								getValuesForOneRow(new String[] { "tableName", "lastUpdate" }, new String[] {
										tableName, date }));
			}
			TLog.d(LOGTAG, "lastUpdate date for " + tableName + " table updated in modifTable table");
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}
	}


	/**
	 * update the customer s balance for an operator
	 * 
	 * @param serverUrl
	 * @param pName Partner Name
	 * @param pPsw Partner password
	 * @param uName Username of customer for the API
	 * @param uPsw Password of customer for the API
	 */
	public int updateBalance(String serverUrl, String pName, String pPsw, String uName, String uPsw) {

		int nbMinRemaining = 0;
		try {
			String apiRequest = serverUrl + "/" + "getBalance" + "?pname=" + pName + "&ppwd=" + pPsw
					+ "&username=" + uName + "&userpwd=" + uPsw;
			TLog.d(LOGTAG, "apiRequest: " + maskPasswords(apiRequest));

			// bal[0][0] is parsed as the returned minute count, taken from the first row's prepaid
			// column. Null or an exception gives 999999. A non-null empty array gives 0 and leaves
			// the stored balance untouched.
			String[][] bal = RestClient.getBalance(apiRequest);

			if (bal != null) {
				if (bal.length > 0) {
					Uri balanceUri = Uri.parse(CONTENT_URI_S + "/balance");
					nbMinRemaining = Integer.parseInt(bal[0][0]);
					// The whole balance table is replaced: all rows are cleared before the new
					// rows are inserted.
					myContext.getContentResolver().
							delete(balanceUri, null, null);

					for (String[] aBal : bal) {
						myContext.getContentResolver().
								insert(balanceUri, getValuesForOneRow(new String[] { "prepaid", "planName", "planStartDate",
										"planEndDate", "planInMinutes", "planOutMinutes", "planInMinutesRem", "planOutMinutesRem" },
										new String[] { aBal[0], aBal[1], aBal[2], aBal[3], aBal[4], aBal[5], aBal[6], aBal[7] }));
					}
					TLog.d(LOGTAG, "balance rows inserted");
				}
			} else {
				nbMinRemaining = 999999;
			}
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			nbMinRemaining = 999999;
			e.printStackTrace();
		}

		return nbMinRemaining;

	}//end updateBalance



	/**
	 * Delete the cdr and balance tables and their entries in the modifTable table
	 */
	public void deletePrivateData() {
		try {
			Uri cdrUri = Uri.parse(CONTENT_URI_S + "/cdr");
			Uri balanceUri = Uri.parse(CONTENT_URI_S + "/balance");
			Uri modifTableUri = Uri.parse(CONTENT_URI_S + "/modifTable");
			TLog.d(LOGTAG, "deleting user s private data ...");
			myContext.getContentResolver().delete(cdrUri, null, null);
			myContext.getContentResolver().delete(balanceUri, null, null);
			// Only the cdr and balance entries of modifTable are removed, so the next
			// getLastUpdate for those tables returns 0.
			myContext.getContentResolver().delete(modifTableUri, "tableName = \"cdr\" or tableName = \"balance\"", null);
			TLog.d(LOGTAG, "user s private data deleted");			
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}
	}


	/**
	 * Deletes all old user s calls until the delete date within the 30 last calls
	 * @param delDate
	 */
	public void deleteOldCalls(long delDate) {

		try {
			Uri cdrUri = Uri.parse(CONTENT_URI_S + "/cdr");

			// Index 29 is the 30th newest call. With fewer than 30 rows, getFieldValue returns
			// "0", which is never greater than delDate, so delDate is used.
			String sDate = getFieldValue("cdr", new String[] { "calldate" }, null, null, "calldate DESC", 29);
			long oldDate = Long.parseLong(sDate.trim());

			// The cutoff is the older of delDate and the 30th newest calldate, so the 30 newest
			// calls are always kept. For example, with delDate = 1000 and a 30th newest call at
			// 1500, only calls before 1500 are deleted.
			if (oldDate > delDate)	{
				TLog.d(LOGTAG, "the user made more than 30 calls in the last week.");
			} else {
				oldDate = delDate;
			}

			myContext.getContentResolver().delete(cdrUri, "calldate < \"" + oldDate + "\"", null);
			TLog.d(LOGTAG, "deleted old user s calls: date < " + oldDate);

		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}

	}//end deleteOldCalls

	/**
	 * Delete the old hotspots according to TribConfig.MAX_HOTSPOTS
	 */
	public void deleteOldHotspots() {

		String[][] hotspotLngLat = null;
		try {
			Uri hotspotUri = Uri.parse(CONTENT_URI_S + "/hotspot");
			int nbHotspotsOld = getNbElements("hotspot", null, null, null, null);
			// This is the number of hotspots above TribConfig.MAX_HOTSPOTS. The loop recounts
			// after each step and stops once the count is zero or less.
			int	nbRangesToDel =	nbHotspotsOld - TribConfig.MAX_HOTSPOTS;


			if (nbRangesToDel > 0) {
				TLog.d(LOGTAG, "max hotspots of " + TribConfig.MAX_HOTSPOTS +
						" reached: Trying to delete old hotspots (" + nbRangesToDel + ")");

				Uri hotspotUpdateUri = Uri.parse(CONTENT_URI_S + "/hotspotUpdate");
				// Requested areas are read oldest reqDate first, so hotspots from the areas
				// requested longest ago are removed first.
				Cursor chotspotUpdate = myContext.getContentResolver().query(hotspotUpdateUri,
						new String[] { "reqTopLeftLat", "reqBottomRightLat", "reqTopLeftLng", "reqBottomRightLng", "reqDate" },
						null, null, "reqDate ASC");
				if (chotspotUpdate != null && !chotspotUpdate.isClosed()) {
					hotspotLngLat = getDataFromCursor(chotspotUpdate,
							new String[] { "reqTopLeftLat", "reqBottomRightLat", "reqTopLeftLng", "reqBottomRightLng", "reqDate" });
				}

				if (hotspotLngLat != null && hotspotLngLat.length > 0) {
					// walk through the requested ranges, oldest first, until enough hotspots are deleted
					for (int i = 0; nbRangesToDel > 0; i++) {

						// The selection matches latitude between bottom right and top left, and
						// longitude between top left and bottom right, bounds included. The values
						// are concatenated unquoted, so they must be numeric text.
						String selection = "(latitude = " + hotspotLngLat[i][0] + " OR latitude < "
								+ hotspotLngLat[i][0] + ") AND " + "(latitude = " + hotspotLngLat[i][1] + " OR latitude > "
								+ hotspotLngLat[i][1] + ") AND " + "(longitude = " + hotspotLngLat[i][2] + " OR longitude > "
								+ hotspotLngLat[i][2] + ") AND " + "(longitude = " + hotspotLngLat[i][3] + " OR longitude < "
								+ hotspotLngLat[i][3] + ")";
						TLog.d(LOGTAG, "hotspot to be deleted from: " + selection);

						int rowsNb = getNbElements("hotspot", null,
								selection, null, null);
						// This is true only when the area holds more hotspots than still need
						// deleting. In that case only part of the area is removed and its
						// hotspotUpdate row is kept.
						if ((rowsNb >= nbRangesToDel) && (rowsNb != nbRangesToDel)) {
							int lowerId = 0;
							int higherId = 0;
							// This takes the id of the nbRangesToDel-th lowest id in the area and
							// deletes that many ids ending there. For example, needing 3 with that
							// id at 120 deletes ids 118 to 120. Ids in that span outside the area
							// are also deleted, and gaps in the ids delete fewer rows.
							String lowerIdStr = getFieldValue("hotspot", new String[] { "id" }, selection, null, "id ASC",
									nbRangesToDel - 1);	
							try {
								higherId = Integer.parseInt(lowerIdStr);
								lowerId = higherId - nbRangesToDel + 1;
							} catch (NumberFormatException e) { 
								TLog.d(LOGTAG, "Could not parse " + e);
							} 
							
							String selDel =  "id <= " + higherId + " AND id >= " + lowerId;
							int hotspotRowsDel = myContext.getContentResolver().
									delete(hotspotUri, selDel, null);
							TLog.d(LOGTAG, hotspotRowsDel + " hs rows matching selelection deleted: " + selDel);

						} else {
							// When the area holds no more hotspots than needed, the whole area is
							// cleared. Its hotspotUpdate row is removed only if the area is then
							// empty.
							int hotspotRowsDel = myContext.getContentResolver().
									delete(hotspotUri, selection, null);
							int rum =  getNbElements("hotspot", null,
									selection, null, null);
							TLog.d(LOGTAG, hotspotRowsDel + " hs rows deleted. The number left in the range: "+ rum);
							if (rum == 0) {
								String selDel =  "reqTopLeftLat =? AND reqBottomRightLat =? AND " +
										"reqTopLeftLng =? AND reqBottomRightLng =?";
								int hotRangeRowsDel = myContext.getContentResolver().
										delete(hotspotUpdateUri, selDel, new String[] { hotspotLngLat[i][0],
												hotspotLngLat[i][1], hotspotLngLat[i][2], hotspotLngLat[i][3] });
								TLog.d(LOGTAG, "rows deleted: " + hotRangeRowsDel);
							}
						}

						// The count is redone from the table rather than subtracted, because the
						// id-span delete may remove a different number of rows than asked for.
						nbHotspotsOld = getNbElements("hotspot", null, null, null, null);
						nbRangesToDel = nbHotspotsOld - TribConfig.MAX_HOTSPOTS;
					}
				}
			}

		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}

	}//end deleteOldHotspots


	/**
	 * registerMyHotspot API call registers a hotspot 
	 * @param serverUrl
	 * @param pName Partner Name
	 * @param pPsw Partner password
	 * @param uName Username of customer for the API
	 * @param uPsw Password of customer for the API
	 * @param lat the latitude of the hotspot
	 * @param lng the longitude of the hotspot
	 * @param ssid the hotspot s ssid
	 * @param isSecure show if hotspot is secured
	 * @param mac the mac address of the hotspot
	 * @param street hotspot s address
	 * @param city hotspot s address
	 * @param region hotspot s address
	 * @param country hotspot s address
	 */
	public boolean registerMyHotspot(String serverUrl, String pName, String pPsw, String uName, String uPsw,
			double lat, double lng, String ssid, boolean isSecure, String mac , String street, String city, String region, String country) {

		boolean myHotspotRegistered = false;
		try {
			// The SSID and the optional address fields are URL-encoded. The credentials and
			// coordinates are appended as they stand.
			String ssId=URLEncoder.encode(ssid, "utf-8");

			String apiRequest = serverUrl + "/" + "registerHotspot" + "?pname=" + pName + "&ppwd=" + pPsw
					+ "&username=" + uName + "&userpwd=" + uPsw 
					+ "&latitude=" + String.valueOf(lat)
					+ "&longitude=" + String.valueOf(lng)
					+ "&ssid=" + ssId  
					+ "&isSecure=" + isSecure;
			// Optional fields are sent only when non-empty. A null here throws, the error is
			// logged, and false is returned.
			if (!mac.equals("")) {
				String mc = URLEncoder.encode(mac, "utf-8");
				apiRequest += "&mac=" + mc;
			}
			if (!street.equals("")) {
				String st = URLEncoder.encode(street, "utf-8");
				apiRequest += "&street=" + st;
			}
			if (!city.equals("")) {
				String ct = URLEncoder.encode(city, "utf-8");
				apiRequest += "&city=" + ct;
			}
			if (!region.equals("")) {
				String rg = URLEncoder.encode(region, "utf-8");
				apiRequest += "&region=" + rg;
			}
			if (!country.equals("")) {
				String cy = URLEncoder.encode(country, "utf-8");
				apiRequest += "&country=" + cy;
			}

			TLog.d(LOGTAG, "apiRequest: " + maskPasswords(apiRequest));

			myHotspotRegistered = RestClient.isApiRequestSuccess(apiRequest);

			// After a successful registration, the local myhotspot table is refreshed from the
			// server.
			if (myHotspotRegistered) {
				updateMyHotspots(serverUrl,pName,pPsw,uName,uPsw);
			}

		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}

		return myHotspotRegistered;

	}//end registerMyHotspot


	/**
	 * deleteMyHotspot API call removes a hotspot 
	 * @param serverUrl
	 * @param pName Partner Name
	 * @param pPsw Partner password
	 * @param uName Username of customer for the API
	 * @param uPsw Password of customer for the API
	 * @param ssid the ssid of the hotspot to delete
	 */
	public boolean deleteMyHotspot (String serverUrl, String pName, String pPsw, String uName, String uPsw,
			String ssid) {

		boolean myHotspotDeleted = false;
		try {
			String ssId=URLEncoder.encode(ssid, "utf-8");
			String apiRequest = serverUrl + "/" + "modifyHotspot" + "?pname=" + pName + "&ppwd=" + pPsw
					+ "&username=" + uName + "&userpwd=" + uPsw 
					+ "&ssid=" + ssId  
					+ "&toDelete=" + true;

			TLog.d(LOGTAG, "apiRequest: " + maskPasswords(apiRequest));

			myHotspotDeleted = RestClient.isApiRequestSuccess(apiRequest);

			if (myHotspotDeleted) {
				Uri myhotspotUri = Uri.parse(CONTENT_URI_S + "/myhotspot");
				// The local myhotspot table is emptied before the refetch. If the refetch returns
				// nothing, it stays empty.
				myContext.getContentResolver().
						delete(myhotspotUri, null, null);

				updateMyHotspots(serverUrl,pName,pPsw,uName,uPsw);
			}

		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}

		return myHotspotDeleted;

	}//end deleteMyHotspot




	/**
	 * updateMyHotspots API call for latest operator registered hotspots database update
	 * 
	 * @param serverUrl URL of the private server 
	 * @param pName Partner Name
	 * @param pPsw Partner password
	 * @param uName Username of customer for the API
	 * @param uPsw Password of customer for the API
	 */
	public void updateMyHotspots (String serverUrl, String pName, String pPsw, String uName, String uPsw) {

		try {
			String apiRequest = serverUrl + "/" + "getMyHotspots" + "?pname=" + pName + "&ppwd=" + pPsw
					+ "&username=" + uName + "&userpwd=" + uPsw;
			TLog.d(LOGTAG, "apiRequest: " + maskPasswords(apiRequest));

			String[][] mhs = RestClient.getValuesFromAPISimpleJA(apiRequest,
					new String[] { "apiCode", "SSID", "MAC", "long", "lat", "QoS", "lastUpd", "street", "city", "region", "country" },
					"hotspotCount", "hotspotDetails");
			if (mhs != null) {
				if (mhs.length > 0) {
					Uri myhotspotUri = Uri.parse(CONTENT_URI_S + "/myhotspot");
					TLog.d(LOGTAG, "Deleting myhotspot rows ...");
					// The table is replaced only when the server returns at least one row. A null
					// or empty answer leaves the existing rows in place.
					myContext.getContentResolver().delete(myhotspotUri, null, null);
					TLog.d(LOGTAG, "Inserting hotspots rows ...");

					for (String[] aMhs : mhs) {
						myContext.getContentResolver().insert(myhotspotUri,
								getValuesForOneRow(new String[] { "apiCode", "ssid", "mac", "longitude", "latitude", "qos",
										"lastUpdate",  "street", "city", "region", "country" },
										new String[] { aMhs[0], aMhs[1], aMhs[2], aMhs[3], aMhs[4], aMhs[5], aMhs[6],
												aMhs[7], aMhs[8], aMhs[9], aMhs[10] }));
					}

				}
			}

		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}

	}//end updateMyHotspots


	/**
	 * getValuesForOneRow method returns a ContentValues object
	 * 
	 * @param columnNames A string array of the names of the database table columns
	 * @param data Values of the table columns 
	 */
	private ContentValues getValuesForOneRow(String[] columnNames, String[] data) {

		ContentValues args = new ContentValues();
		try {
			int numCol = columnNames.length;
			for (int j = 0; j < numCol; j++) {
				// Columns and data are paired by index. A data array shorter than columnNames
				// stops at the first missing value, and the partly filled values are still
				// returned.
				args.put(columnNames[j], data[j]);
			}
		} catch (Exception e ) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}

		return args;
	}//end getValuesForOneRow

	/**
	 * getDataFromCursor method returns all the data from a table
	 * 
	 * @param cursor A Cursor on the database table 
	 * @param columnName A string array of the names of the database table columns 
	 */
	public String[][] getDataFromCursor(Cursor cursor, String[] columnName) {

		String[][] allRows = null;
		try {

			// The result is an empty array when the cursor has no rows, and null if reading fails.
			// The cursor is closed here, so callers must not reuse it.
			int numRows = cursor.getCount();
			int numCol = columnName.length;
			allRows = new String[numRows][numCol];

			if (numRows > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < numRows; i++) {
					for (int j = 0; j < numCol; j++) {
						// Values are read by position j, so columnName must list the columns in
						// the order the cursor was queried.
						allRows[i][j] = cursor.getString(j);
					}
					cursor.moveToNext();
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}

		return allRows;
	}//end getDataFromCursor

	/**
	 * getFieldValue method returns the value of the field corresponding to 'columnName'
	 * @param tableName the name of the table
	 * @param columnName A string array of the name of the column
	 * @param selection A filter declaring which rows to return, formatted as an SQL WHERE clause 
	 * @param selectionArgs selection arguments
	 * @param orderBy How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself)
	 * @param index the index of the row to return
	 */
	public String getFieldValue(String tableName, String[] columnName, String selection, String[] selectionArgs,
			String orderBy, int index) {

		// "0" is returned when the row at index does not exist or the query fails. deleteOldCalls
		// relies on this parsing as a number.
		String fieldValue = "0";
		try {
			Uri tableUri = Uri.parse(CONTENT_URI_S + "/" + tableName);

			Cursor c = myContext.getContentResolver().query(
					tableUri, columnName, selection, selectionArgs, orderBy);
			if (c.moveToPosition(index)) {
				fieldValue = c.getString(0);
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}
		return fieldValue;

	}//end getFieldValue


	/**
	 * getNbElements method counts the number of rows in the table
	 * @param tableName the name of the table
	 * @param columnName A string array of the name of the column
	 * @param selection A filter declaring which rows to return, formatted as an SQL WHERE clause 
	 * @param selectionArgs selection arguments
	 * @param orderBy How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself)
	 */
	public int getNbElements(String tableName, String[] columnName, String selection, String[] selectionArgs, String orderBy) {

		// 0 is returned on a null cursor or a failure, so callers cannot tell an empty table from
		// a failed query.
		int nbEl = 0;
		try {
			Uri tableUri = Uri.parse(CONTENT_URI_S + "/" + tableName);

			Cursor c = myContext.getContentResolver().query(
					tableUri, columnName, selection, selectionArgs, orderBy);
			if (c != null && !c.isClosed()) {
				nbEl = c.getCount();
				c.close();
			}
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}
		return nbEl; 
	}//end getNbElements

	/**
	 * get the last update date for a specified table
	 * @param tableName the name of the table
	 */
	public long getLastUpdate(String tableName) {
		Uri modifTableUri = Uri.parse(CONTENT_URI_S + "/modifTable");
		// 0 is returned when the table has no modifTable entry or its value is not a number.
		long mDate = 0;
		try {
			Cursor curs = myContext.getContentResolver().query(modifTableUri, 
							new String[] { "lastUpdate" }, "tableName =?", new String[] { tableName }, "lastUpdate DESC");
			if (curs.moveToFirst()) {
				try {
					mDate = Long.parseLong(curs.getString(0).trim());
				} catch (NumberFormatException nfe) {
					TLog.e(LOGTAG, "NumberFormatException: " + nfe.getMessage());
				}
			}
			if (curs != null && !curs.isClosed()) {
				curs.close();
			}
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		} 
		return mDate;

	}//end getLastUpdate
}//end UpdateDB
