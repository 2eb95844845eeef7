/*
 * Works out a 2x2 block of map cells, three decimals wide, around a position, and reads the
 * device's last known position from the Android LocationManager.
 * getLongitudeLatitudeRangeThreeDecimal first snaps each coordinate to three decimals to find one
 * corner of the cell holding the position. determineQuadrant then picks the half of the cell the
 * position lies in. That choice decides which three neighbouring cells are added. Every value goes
 * through truncate, so all the edges carry at most three decimals.
 */
package com.meltaria.voip.toolbox;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.text.DecimalFormat;
import java.util.List;

public class Tools {

	private static final String LOGTAG = "Tools";
	/**
	 * MIDDLE_THREE_DECIMAL is half the cell width: getLongitudeLatitudeRangeThreeDecimal doubles
	 * it into the step and passes it undoubled to determineQuadrant as the midpoint threshold.
	 */
	public static float MIDDLE_TWO_DECIMAL 		= (float) 0.005;
	public static float MIDDLE_THREE_DECIMAL 	= (float) 0.006;
		
	/**
	 * DecimalFormat rounds with its default HALF_EVEN mode rather than cutting digits, so
	 * truncate(0.0126f, 3) gives 0.013. Any nDigits other than 1 or 2 keeps three digits.
	 */
	public static float truncate(float number, int nDigits) {
		String decFormat = "#.###";
		switch (nDigits){
			case 1: decFormat = "#.#"; 		break;
			case 2: decFormat = "#.##";		break;
			case 3: decFormat = "#.###";
		}
		
		DecimalFormat threeDForm = new DecimalFormat(decFormat);
		
		// we replace the possible , (for the French) by . because Float parse accepts only . 
		String val = threeDForm.format(number).replaceAll(",", ".");
		float res = Float.parseFloat(val);
				
		return res;
	}
	/**
	 * Return the range after having evaluate the set of 3 decimal so that
	 * the goal is to go through 4 service providers where the longitude and
	 * latitude are represented by on decimal
	 * @param longitude the longitude of the position
	 * @param latitude the latitude of the position
	 * @return the range of longitude and latitude on three decimal (10^-3)
	 */
	public static float[] getLongitudeLatitudeRangeThreeDecimal (float longitude, float latitude){
		float lng_TL, lng_BR, lat_TL, lat_BR;
		float[] lngLatRange =  new float[16];
		
		TLog.d(LOGTAG, "latitude and longitude received: " + latitude + ", " + longitude);
		
		// 0.006 * 2 = 0.012, which stays 0.012 at three decimals, so every cell is 0.012 wide.
		float step = truncate(MIDDLE_THREE_DECIMAL * 2, 3);
		
		// A cast to int drops decimals towards zero, so a negative value lands on its eastern
		// edge. For example, -2.3456 gives -2 and -345.6, hence lng_BR = -2.345 and lng_TL =
		// -2.357.
		if (longitude < 0){
			int lngIntVal = (int)longitude;
			float lngDecVal = (longitude - lngIntVal)*1000;
			lng_BR = truncate(lngIntVal + ((int)lngDecVal * 0.001f), 3);
			lng_TL = truncate(lng_BR - step, 3);
		} else {
			// For 2.3456, the integer part 2 plus 345 * 0.001 gives lng_TL = 2.345 and lng_BR =
			// 2.357.
			int lngIntVal = (int)longitude;
			float lngDecVal = (longitude - lngIntVal)*1000;
			lng_TL = truncate(lngIntVal + ((int)lngDecVal * 0.001f), 3);
			lng_BR = truncate(lng_TL + step, 3);
		}

		if (latitude < 0){
			int latIntVal = (int)latitude;
			float latDecVal = (latitude - latIntVal)*1000;
			// Truncated towards zero, a southern latitude gives the top (northern) edge
			lat_TL = truncate(latIntVal + ((int)latDecVal * 0.001f), 3);
			lat_BR = truncate(lat_TL - step, 3);
		} else {
			// For a positive latitude, dropping decimals gives the southern edge. For example,
			// 48.8567 gives lat_BR = 48.856 and lat_TL = 48.868.
			int latIntVal = (int)latitude;
			float	latDecVal = (latitude - latIntVal)*1000;
			lat_BR = truncate(latIntVal + (((int)latDecVal) * 0.001f), 3);
			lat_TL = truncate(lat_BR + step, 3);
		}
		
		TLog.d(LOGTAG, "step: " + step + ", lat top left, bottom right: " + lat_TL + ", " + lat_BR + ", lng top left, bottom right: " + lng_TL + ", " + lng_BR);
		
		// The corner passed here is always (lng_TL, lat_TL), whatever the signs, so the quadrant
		// is measured from that corner.
		int rect = determineQuadrant(lng_TL,lat_TL,longitude,latitude,MIDDLE_THREE_DECIMAL);
		
		// The array holds four cells of four values each, cell n at index 4n. Each cell is laid
		// out as in the comment below. For 2.3456 / 48.8567 the quadrant is 2, so the cells are
		// lng 2.333..2.345 and 2.345..2.357 on lat 48.868..48.856, then the same two longitude
		// spans on lat 48.856..48.844.
		switch (rect){
			// [latitude_TL, latitude_BR, longitude_TL, longitude_BR, ...]
			case 1: 
				lngLatRange[0] = lat_TL; 									lngLatRange[1] = lat_BR; 									lngLatRange[2] = lng_TL; 								lngLatRange[3] = lng_BR; 
				lngLatRange[4] = lat_TL; 									lngLatRange[5] = lat_BR; 									lngLatRange[6] = lng_BR; 								lngLatRange[7] = truncate(lng_BR + step, 3); 
				lngLatRange[8] = lat_BR; 									lngLatRange[9] = truncate(lat_BR - step, 3); 				lngLatRange[10] = lng_BR;								lngLatRange[11] = truncate(lng_BR + step, 3); 
				lngLatRange[12] = lat_BR; 								lngLatRange[13] = truncate(lat_BR - step, 3);				lngLatRange[14] = lng_TL;								lngLatRange[15] = lng_BR; 
			break;
			case 2: 
				lngLatRange[0] = lat_TL; 									lngLatRange[1] = lat_BR; 									lngLatRange[2] = truncate(lng_TL - step, 3);			lngLatRange[3] = lng_TL;
				lngLatRange[4] = lat_TL; 									lngLatRange[5] = lat_BR; 									lngLatRange[6] = lng_TL; 								lngLatRange[7] = lng_BR; 
				lngLatRange[8] = lat_BR; 									lngLatRange[9] = truncate(lat_BR - step, 3); 				lngLatRange[10] = lng_TL;								lngLatRange[11] = lng_BR; 
				lngLatRange[12] = lat_BR; 								lngLatRange[13] = truncate(lat_BR - step, 3); 			lngLatRange[14] = truncate(lng_TL - step, 3); 			lngLatRange[15] = lng_TL; 
			break;
			case 3: 
				lngLatRange[0] = truncate(lat_TL + step, 3); 	lngLatRange[1] = lat_TL; 									lngLatRange[2] = truncate(lng_TL - step, 3);			lngLatRange[3] = lng_TL;
				lngLatRange[4] = truncate(lat_TL + step, 3); 	lngLatRange[5] = lat_TL; 									lngLatRange[6] = lng_TL; 								lngLatRange[7] = lng_BR;
				lngLatRange[8] = lat_TL; 									lngLatRange[9] = lat_BR; 									lngLatRange[10] = lng_TL;								lngLatRange[11] = lng_BR;
				lngLatRange[12] = lat_TL; 								lngLatRange[13] = lat_BR; 								lngLatRange[14] = truncate(lng_TL - step, 3);		lngLatRange[15] = lng_TL;
			break;
			case 4: 
				lngLatRange[0] = truncate(lat_TL + step, 3); 	lngLatRange[1] = lat_TL; 									lngLatRange[2] = lng_TL;								lngLatRange[3] = lng_BR;
				lngLatRange[4] = truncate(lat_TL + step, 3); 	lngLatRange[5] = lat_TL; 									lngLatRange[6] = lng_BR; 								lngLatRange[7] = truncate(lng_BR + step, 3);
				lngLatRange[8] = lat_TL; 									lngLatRange[9] = lat_BR; 									lngLatRange[10] = lng_BR;								lngLatRange[11] = truncate(lng_BR + step, 3);
				lngLatRange[12] = lat_TL; 								lngLatRange[13] = lat_BR; 								lngLatRange[14] = lng_TL;								lngLatRange[15] = lng_BR;
			break;
		}
		
		TLog.d(LOGTAG, "Represented quadrant: " + rect);
		TLog.d(LOGTAG, "Q1, lat top left, bottom right: " + lngLatRange[0] + ", " + lngLatRange[1] + ", lng top left, bottom right: " + lngLatRange[2] + ", " + lngLatRange[3]);
		TLog.d(LOGTAG, "Q3, lat top left, bottom right: " + lngLatRange[8] + ", " + lngLatRange[9] + ", lng top left, bottom right: " + lngLatRange[10] + ", " + lngLatRange[11]);

					
		return lngLatRange;
	}
	
	/**
	 * Returns 1 to 4 from how far the position is from the given corner on each axis, compared
	 * with middle. rect starts at 1, and that is what is returned if the comparison is never
	 * reached.
	 */
	private static int determineQuadrant(float longitude_TL, float latitude_TL, float longitude, float latitude, float middle){
		int rect = 1;
		float diffLongitude;
		float diffLatitude;
		try {
			// Evaluate the current default service provider where the device is located
			diffLongitude = longitude - longitude_TL;
			
			float d_l = Math.abs(diffLongitude);
			diffLatitude = latitude - latitude_TL;
			float d_lt = Math.abs(diffLatitude);
			
			// Far on both axes gives 1, far only in longitude gives 4, far only in latitude gives
			// 2, and near on both gives 3. In the example, 0.0006 in longitude and 0.0113 in
			// latitude give 2.
			if ( d_l > middle ){
				if (d_lt > middle){
					rect = 1;
				} else {
					rect = 4;
				}
			} else {
				if (d_lt > middle){
					rect =2;
				} else {
					rect =3;
				}
			}
		} catch (Exception e) {
			TLog.e(LOGTAG, e.toString());
			e.printStackTrace();
		}
				
		return rect;
	}
	
	/**
	 * Returns "longitude,latitude" from the last known location of the best provider, or an empty
	 * string when there is none. All providers are logged first, only for diagnostics.
	 */
	public static String getDeviceLongitudeLatitude (Context app){
		TLog.d(LOGTAG, "getDeviceLongitudeLatitude starts");
				
		String longAndLat = "";
		
		LocationManager locManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locManager.getAllProviders();
		for (String provider : providers){
			TLog.d(LOGTAG, provider);
		}
		
		Criteria criteria = new Criteria();
		// Get the name of the best provider among criteria
		String provider = locManager.getBestProvider(criteria, false);
		TLog.d(LOGTAG, "BEST Provider:" + provider);
		
		TLog.d(LOGTAG, "last known location:");
		Location location = locManager.getLastKnownLocation(provider);
		
		// No default position is filled in: when there is no location, the empty string set above
		// is returned.
		if (location == null){
			TLog.d(LOGTAG, "Unable to get the last known location, so we will take New York");
		} else {
			TLog.d(LOGTAG, location.toString());
			longAndLat = location.getLongitude() + "," + location.getLatitude();
		}
		TLog.d(LOGTAG, "ends");
		
		return longAndLat;
	}
}
