/*
 * Takes two geohash strings from ActionScript, decodes each to a coordinate pair with Geohash, and
 * returns the distance from MapDistance.GetDistance rounded to a whole value.
 */
package com.talneza.locationane;

import android.text.TextUtils;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class GetMapDistance implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject to = null;
		try {
			String geohash1 = args[0].getAsString();
			String geohash2 = args[1].getAsString();
			// If either string is null or empty, or if one of the caught exceptions occurs, the
			// function returns null instead of a number.
			if(!TextUtils.isEmpty(geohash1) && !TextUtils.isEmpty(geohash2))
			{
				double[] latlon1 = new Geohash().decode(geohash1);
				double[] latlon2 = new Geohash().decode(geohash2);
				// Elements 0 and 1 of each decoded array are passed in the order decode returns
				// them.
				double distance = MapDistance.GetDistance(latlon1[0], latlon1[1], latlon2[0], latlon2[1]);
				
				Log.i("TAG", "distance = " + distance);
				// Rounded to the nearest whole value before returning, e.g. 1234.6 becomes 1235.
				to = FREObject.newObject(Math.round(distance));
			}

		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		}
		return to;
	}
}
