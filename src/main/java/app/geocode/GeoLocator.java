/*
 * GeoLocator reads a bundled JSON asset of countries, divisions and subdivisions, with their
 * bounding boxes and circles, and finds which of them contain a latitude/longitude point. The
 * construct-time load fills data and versionNumber, and every lookup afterwards reads that shared
 * JSON. For encoding, findDivisionsAt chains findCountriesAt, findSubdivisionsAt and
 * findSubSubdivisionsAt into ranked name triples. One of the find*Candidates methods then encodes
 * each triple with a per-level codec, rankCandidates adjusts the ranks by comparing bounds, and
 * pickBestMatch adds points for names agreeing with the Android Geocoder. The checkLocation family
 * does the reverse, validating and decoding a typed code, and searchLocations retries a code with
 * single characters swapped. The SQLite search tables are built by initialize, which opens
 * myDatabase before populateDatabase writes to it, while isDataCurrent compares the stored version
 * with the asset's.
 */
package app.geocode;

import app.address.AddressRecord;
import app.address.SearchResult;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// a class for getting location and location data.
public class GeoLocator {

	/**
	 * Receives a percentage from populateDatabase, sent after every tenth row and after the last
	 * one.
	 */
	public interface ProgressListener {
		void onProgress(int progress);
	}

	/**
	 * Receives the raw names of the countries whose bounding box holds the point; findCountriesAt
	 * calls it only when at least one country matched.
	 */
	public interface RegionListener {
		void onRegionsFound(List regionArray);
	}

	/**
	 * Used for asset reads, the SQLite database, the Geocoder and shared preferences, so every
	 * lookup depends on it.
	 */
	public Context context;

	/**
	 * Encodes, validates and decodes codes for the special country name that the find and check
	 * methods route away from the grid codecs.
	 */
	PlusCodeConverter codeConverter;
	/**
	 * Read from "version_number" of the asset; populateDatabase stores it in DATA_VERSION and
	 * isDataCurrent compares it with the stored one. It stays null if the asset could not be
	 * loaded.
	 */
	public String versionNumber;
	/**
	 * Root of the asset: "countries" maps each country name to an object with name, coordinates as
	 * [minLong, maxLong, minLat, maxLat], division_type and divisions; each division has the same
	 * box plus sub_divisions, whose coordinates are [centerLat, centerLong, radius] with a type.
	 * Country and subdivision keys are looked up with the names the entries carry.
	 */
	public JSONObject data;
	/**
	 * Subdivision names that loadAllLocations leaves out of the search tables; listLocationsFor
	 * does not consult it.
	 */
	public ArrayList excludedSubdivisions;
	/**
	 * Display names of divisions, after the division type is appended, that are not listed as
	 * separate locations; searchLocations also marks results for these divisions with a '0' in the
	 * middle of the rank string.
	 */
	public ArrayList excludedDivisions;
	/**
	 * Division names that keep their raw name, without " " plus the country's division_type
	 * appended.
	 */
	public ArrayList plainDivisions;
	/**
	 * Countries whose divisions all keep their raw names, without the division type appended.
	 */
	public ArrayList plainCountries;
	LayoutInflater inflater;

	/**
	 * Only scales the three-dimensional points in rankCandidates; the plane test there compares
	 * values built with the same scale.
	 */
	final double earthRadius = 6371000; //Radius of the Earth in meters.
	/**
	 * Opened by initialize and left open for populateDatabase; isDataCurrent opens it again and
	 * closes it before returning.
	 */
	public SQLiteDatabase myDatabase;
	/**
	 * Cursor of the last DATA_VERSION query made by isDataCurrent.
	 */
	public Cursor c;
	RegionListener regionListener;
	ProgressListener progressListener;

	/**
	 * populateDatabase looks up the lowercase first letter of each name here to pick a per-letter
	 * table; accented forms listed fold into their base letter's table, and any other first
	 * character, such as a digit, looks up null.
	 */
	public HashMap<String, String> letter_to_table_dictionary = new HashMap<String, String>() {{
		put("a", "aLocations");
		put("à", "aLocations");
		put("á", "aLocations");
		put("â", "aLocations");
		put("b", "bLocations");
		put("c", "cLocations");
		put("ç", "cLocations");
		put("d", "dLocations");
		put("e", "eLocations");
		put("é", "eLocations");
		put("è", "eLocations");
		put("ê", "eLocations");
		put("ë", "eLocations");
		put("f", "fLocations");
		put("g", "gLocations");
		put("h", "hLocations");
		put("i", "iLocations");
		put("î", "iLocations");
		put("ï", "iLocations");
		put("j", "jLocations");
		put("k", "kLocations");
		put("l", "lLocations");
		put("m", "mLocations");
		put("n", "nLocations");
		put("o", "oLocations");
		put("ö", "oLocations");
		put("ô", "oLocations");
		put("p", "pLocations");
		put("q", "qLocations");
		put("r", "rLocations");
		put("s", "sLocations");
		put("t", "tLocations");
		put("u", "uLocations");
		put("ü", "uLocations");
		put("û", "uLocations");
		put("ù", "uLocations");
		put("v", "vLocations");
		put("w", "wLocations");
		put("x", "xLocations");
		put("y", "yLocations");
		put("z", "zLocations");
	}};

	/**
	 * The 27 tables, allLocations plus one per letter a to z; initialize creates them all and
	 * populateDatabase empties them all before refilling.
	 */
	public String[] table_names = new String[]{"allLocations", "aLocations", "bLocations", "cLocations", "dLocations",
			"eLocations", "fLocations", "gLocations", "hLocations", "iLocations", "jLocations", "kLocations",
			"lLocations", "mLocations", "nLocations", "oLocations", "pLocations", "qLocations", "rLocations",
			"sLocations", "tLocations", "uLocations", "vLocations", "wLocations", "xLocations", "yLocations",
			"zLocations"};

	/**
	 * Fills the name lists first and then parses the asset. Any failure while reading or parsing
	 * is printed and swallowed, leaving data and versionNumber null, so later calls that read data
	 * cannot work.
	 */
	public GeoLocator(Context newContext) {

		context = newContext;
		codeConverter = new PlusCodeConverter();

		excludedDivisions = new ArrayList();
		plainDivisions = new ArrayList();
		plainCountries = new ArrayList();
		excludedSubdivisions = new ArrayList();
		excludedDivisions.add("Mali Region");
		excludedDivisions.add("Central African Republic (CAR) Prefecture");
		excludedDivisions.add("Chad Region");
		excludedDivisions.add("Ethiopia Region");
		excludedDivisions.add("Abidjan District");
		excludedDivisions.add("Yamoussoukro District");
		excludedDivisions.add("Germany");
		excludedDivisions.add("Portugal District");
		excludedDivisions.add("Vietnam Province");
		excludedDivisions.add("Mexico State");
		excludedDivisions.add("Portugal");
		plainDivisions.add("Federal Capital Territory");
		plainDivisions.add("Federal District");
		plainDivisions.add("State of Mexico");
		plainDivisions.add("Distrito Nacional");
		plainDivisions.add("Distrito Capital");
		plainDivisions.add("Capital District");
		plainDivisions.add("South Caribbean Coast Autonomous Region");
		plainDivisions.add("North Caribbean Coast Autonomous Region");
		plainDivisions.add("Tobago House of Assembly");
		plainCountries.add("United Kingdom");
		plainCountries.add("Germany");
		plainCountries.add("Spain");
		plainCountries.add("Venezuela");
		plainCountries.add("India");
		plainCountries.add("Tonga");
		plainCountries.add("United States");
		excludedSubdivisions.add("Nuku'alofu");

		// The asset is read whole into a buffer sized from available() and decoded as UTF-8 before
		// parsing.
		try {
			AssetManager assetManager = context.getAssets();
			InputStream inputStream = assetManager.open("geo_data/square_boundary/global_data.json");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			String jsonString = new String(buffer, "UTF-8");

			data = new JSONObject(jsonString);

			// Must run after data is assigned, because loadVersion reads from it.
			loadVersion();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * A missing "version_number" key raises JSONException, which is printed and leaves
	 * versionNumber unchanged.
	 */
	public void loadVersion() {
		try {
			versionNumber = (String) data.get("version_number");
		}
		catch (JSONException je) {
			je.printStackTrace();
		}
	}

	/**
	 * Loads the polygon file geo_data/polygon_boundary/<country>/<fileName>.json, whose "boundary"
	 * is a list of parts, each a list of [x, y] vertices, and asks PolygonBoundary whether the
	 * point lies inside. The callers build fileName as country~division~subdivision with "null"
	 * for absent levels, such as "C~D~null" for division D of country C, and pass the point as
	 * {longitude, latitude}. A missing file returns false silently, and any other error is printed
	 * and also returns false.
	 */
	public boolean isPointInPolygon(String countryName, String fileName, double[] coordinateArray) {
		boolean isPointInside = false;
		try {
			AssetManager assetManager = context.getAssets();

			String filePath = "geo_data/polygon_boundary/" + countryName + "/" + fileName + ".json";
			InputStream ims = assetManager.open(filePath);
			int size = ims.available();
			byte[] buffer = new byte[size];
			ims.read(buffer);
			ims.close();
			String jsonString = new String(buffer, "UTF-8");

			JSONObject boundaryData = new JSONObject(jsonString);
			JSONArray boundaryArray = (JSONArray) boundaryData.get("boundary");

			ArrayList<ArrayList<double[]>> parts = new ArrayList<ArrayList<double[]>>();
			for (int p = 0; p < boundaryArray.length(); p++) {
				JSONArray partArray = boundaryArray.getJSONArray(p);
				ArrayList<double[]> aPart = new ArrayList<double[]>();
				for (int v = 0; v < partArray.length(); v++){
					JSONArray vertexArray = partArray.getJSONArray(v);
					double[] vArray = {vertexArray.getDouble(0), vertexArray.getDouble(1)};
					aPart.add(vArray);
				}
				parts.add(aPart);
			}
			PolygonBoundary polygon = new PolygonBoundary(parts);

			// The first array slot becomes the first coordinate, so it must follow the same order
			// as the vertex pairs; every caller here puts longitude first.
			PolygonBoundary.Coordinate point = new PolygonBoundary.Coordinate(coordinateArray[0], coordinateArray[1]);
			isPointInside = polygon.contains(point);
		}
		catch (FileNotFoundException fne) {
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return isPointInside;
	}


	/**
	 * Converts degrees to radians as degrees times 2π over 360; 180 becomes π and 90 becomes π/2.
	 */
	double toRadians(double coordinate) {

		return (coordinate*2.0*Math.PI/360.0);
	}


	/**
	 * Both arrays are {latitude, longitude} in degrees, and the returned value is
	 * Location.distanceTo in meters. findSubSubdivisionsAt compares it directly with a subdivision
	 * radius.
	 */
	public double distanceBetween(double[] latAndLong1, double[] latAndLong2) {

		double curph1 = toRadians(latAndLong1[0]);
		double curph2 = toRadians(latAndLong2[0]);

		double dla = toRadians(latAndLong2[0]-latAndLong1[0]);
		double dlo = toRadians(latAndLong2[1]-latAndLong1[1]);

		double a = Math.pow(Math.sin(dla/ 2),2)+Math.cos(curph1)*Math.cos(curph2)*Math.pow(Math.sin(dlo/2),2);
		// the haversine result is not used; the distance comes from the Location class
		Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

		// Location objects are built with an empty provider name only to use distanceTo.
		Location MyLocation = new Location("");
		MyLocation.setLatitude(latAndLong1[0]);
		MyLocation.setLongitude(latAndLong1[1]);
		Location TargetLocation = new Location("");
		TargetLocation.setLatitude(latAndLong2[0]);
		TargetLocation.setLongitude(latAndLong2[1]);

		return MyLocation.distanceTo(TargetLocation);

	}

	public void setRegionListener(RegionListener listener) {
		this.regionListener = listener;
	}

	/**
	 * Narrows the countries in two passes, longitude box first and then latitude box, each with
	 * strict inequalities, so a point exactly on a box edge is left out. For example, box [-3.3,
	 * 1.2, 4.7, 11.2] holds latitude 5.6, longitude -0.2, since -3.3 < -0.2 < 1.2 and 4.7 < 5.6 <
	 * 11.2. Each surviving country is returned as {country JSONObject, rank}, ranked 25 when its
	 * polygon holds the point and 5 when only the box does. A JSONException ends the scan and
	 * returns what was collected so far.
	 */
	List findCountriesAt(double latitudeDegrees, double longitudeDegrees) {
		List responseList = new ArrayList();
		List inLongitudeRange = new ArrayList();
		List inBox = new ArrayList();
		List regionNames = new ArrayList();
		try
		{JSONObject countriesObject = (JSONObject) data.get("countries");
			Iterator<String> countriesIterator = countriesObject.keys();
			while(countriesIterator.hasNext())
			{JSONObject rawCountry = countriesObject.getJSONObject(countriesIterator.next());
				JSONArray longsArray = (JSONArray) rawCountry.get("coordinates");
				double minLong = Double.parseDouble(longsArray.get(0).toString());
				double maxLong = Double.parseDouble(longsArray.get(1).toString());
				if(minLong < longitudeDegrees && longitudeDegrees < maxLong)
				{inLongitudeRange.add(rawCountry);}}
			// Indices 2 and 3 of the same coordinates array hold the latitude bounds used in the
			// second pass.
			if(inLongitudeRange.size() != 0)
			{int z = 0;
				while(z < inLongitudeRange.size())
				{JSONArray latsArray = (JSONArray) ((JSONObject) inLongitudeRange.get(z)).get("coordinates");
					double minLat = Double.parseDouble(latsArray.get(2).toString());
					double maxLat = Double.parseDouble(latsArray.get(3).toString());
					if(minLat < latitudeDegrees && latitudeDegrees < maxLat)
					{inBox.add(inLongitudeRange.get(z));
						regionNames.add((String) ((JSONObject) inLongitudeRange.get(z)).get("name"));}
					z++;}}
			Iterator countriesIterator2 = inBox.iterator();
			while(countriesIterator2.hasNext())
			{JSONObject countryObject = (JSONObject) countriesIterator2.next();
				String objName = (String) countryObject.get("name");
				// The country-level polygon file is named "<name>~null~null", and the point is
				// passed longitude first.
				boolean isInside = isPointInPolygon(objName,objName + "~null~null",new double[] {longitudeDegrees, latitudeDegrees});
				int rank = isInside ? 25 : 5;
				responseList.add(new Object[]{countryObject,rank});}}
		catch(JSONException exception1)
		{exception1.printStackTrace();}
		// The listener gets the names of every box match, collected before the polygon test, and
		// is not called when nothing matched.
		if (regionListener != null && responseList.size() != 0)
			regionListener.onRegionsFound(regionNames);
		return responseList;}

	/**
	 * Builds one candidate per place from findDivisionsAt as {String[5] country, division,
	 * subdivision, short code, full code; bounds JSONArray; double[4] grid with zeros in slots 2
	 * and 3; Integer rank}, with "--null--" standing in for absent levels. Codec errors are not
	 * caught here and propagate to the caller, while a failure in rankCandidates is printed and
	 * the unranked list is returned.
	 */
	List findAlternateCodeCandidates(double latitudeDegrees, double longitudeDegrees) throws JSONException {

		List possibleLocations = new ArrayList();
		List locations = findDivisionsAt(latitudeDegrees,longitudeDegrees);
		// The empty placeholder, which the "--null--" in slot 0 marks for geocodeWithAlternates.
		Object[] itemFour = {"--null--", null, null, null};
		if(locations.size() == 0)
			possibleLocations.add(itemFour);
		else {
			int cnindex = 0;
			while (cnindex < locations.size()) {
				// Each entry from findDivisionsAt is {String[3] names with null for absent levels,
				// bounds JSONArray, summed Integer rank}.
				String[] nms = (String[]) ((Object[]) locations.get(cnindex))[0];
				JSONArray longsAndLats = (JSONArray) ((Object[]) locations.get(cnindex))[1];
				int distanceIndex = (Integer) ((Object[]) locations.get(cnindex))[2];
				String countryName = nms[0];
				String regionName = nms[1];
				String subregionName = nms[2];
				Log.i("Possible Location", countryName + ", " + regionName + ", " + subregionName);
				// The country codec is built for every entry, including division and subdivision
				// ones, so a country missing from data throws here.
				LocationCodec codecCountry = getCountryBounds(countryName);

				// country
				if (subregionName == null) {

					if (regionName == null) {
						String[] shortFullCode;
						// The special country name is encoded by codeConverter, and every other
						// country-level entry is encoded with the country's box.
						if (countryName.equalsIgnoreCase("snoocode"))
							shortFullCode = codeConverter.encodeAll(latitudeDegrees, longitudeDegrees);
						else
							shortFullCode = codecCountry.encodeWithAlternate(latitudeDegrees, longitudeDegrees);
						Object[] candidate = new Object[]{(new String[]{countryName, "--null--", "--null--", shortFullCode[0], shortFullCode[1]}),
								longsAndLats, (new double[]{codecCountry.gridX, codecCountry.gridY, 0, 0}), distanceIndex};
						possibleLocations.add(candidate);
						Log.i("Possible Location", Arrays.toString(candidate));
					} else {
						LocationCoder codecRegion = getDivisionBounds(countryName, regionName);
						String[] shortFullCode = codecRegion.encodeBoth(latitudeDegrees, longitudeDegrees);
						Object[] candidate = new Object[]{(new String[]{countryName, regionName, "--null--", shortFullCode[0], shortFullCode[1]}),
								longsAndLats, (new double[]{codecRegion.gridX, codecRegion.gridY, 0, 0}), distanceIndex};
						possibleLocations.add(candidate);
						Log.i("Possible Location", Arrays.toString(candidate));

					}
				}
				// subdivisions
				else {
					GridCodec codecSubregion = getSubdivisionBounds(countryName, regionName, subregionName);
					String[] shortFullCode = codecSubregion.encodeBoth(latitudeDegrees, longitudeDegrees);
					Object[] candidate = new Object[]{(new String[]{countryName, regionName, subregionName, shortFullCode[0], shortFullCode[1]}),
							longsAndLats, (new double[]{codecSubregion.cellX, codecSubregion.cellY, 0, 0}), distanceIndex};
					possibleLocations.add(candidate);
					Log.i("Possible Location", Arrays.toString(candidate));

				}

				cnindex++;
			}
		}
		// rankCandidates adds its points to the rank slot of the same candidate arrays and returns
		// them in a new list.
		try {
			possibleLocations = rankCandidates(possibleLocations, latitudeDegrees, longitudeDegrees);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return possibleLocations;
	}

	/**
	 * Like findAlternateCodeCandidates but with a single code per candidate and a double[4] grid
	 * holding gridX, gridY, then the country codec's lastPivot and offset. Any exception while
	 * encoding one place is caught so that the rest still produce candidates.
	 */
	List findRegionCandidates(double latitudeDegrees, double longitudeDegrees) {
		List possibleLocations = new ArrayList();
		List locations = findDivisionsAt(latitudeDegrees,longitudeDegrees);
		// The empty placeholder, which the "--null--" in slot 0 marks for lookupLocationFast.
		Object[] itemFour = {"--null--",null,null,null};
		if(locations.size() == 0)
			possibleLocations.add(itemFour);
		else {
			int cnindex = 0;
			while (cnindex < locations.size()) {
				String[] nms = (String[]) ((Object[]) locations.get(cnindex))[0];
				JSONArray longsAndLats = (JSONArray) ((Object[]) locations.get(cnindex))[1];
				int distanceIndex = (Integer) ((Object[]) locations.get(cnindex))[2];
				String countryName = nms[0];
				String regionName = nms[1];
				String subregionName = nms[2];
				try {
					LocationCodec codecCountry = getCountryBounds(countryName);
					// Runs before offset and lastPivot are read, so those values are read only
					// after this point has been encoded with the country codec.
					codecCountry.encode(latitudeDegrees, longitudeDegrees);
					double offset = codecCountry.offset;
					double lastPivot = codecCountry.lastPivot;
					//countries
					if (subregionName == null) {
						if (regionName == null) {
							String codeCountry;
							if (countryName.equalsIgnoreCase("snoocode")) {
								Log.i("grid numbers", "Here");
								// For the special country name the code comes from codeConverter,
								// while the grid, pivot and offset values still come from the
								// country codec.
								codeCountry = codeConverter.encodeLocation(latitudeDegrees, longitudeDegrees);
							}
							else
								codeCountry = codecCountry.encode(latitudeDegrees, longitudeDegrees);
							possibleLocations.add(new Object[]{(new String[]{countryName, "--null--", "--null--", codeCountry}),
									longsAndLats, (new double[]{codecCountry.gridX, codecCountry.gridY, lastPivot, offset}), distanceIndex});
							Log.i("Possible Location", countryName + ", " + regionName + ", " + subregionName + ", " + codeCountry + ", " + Double.toString(codecCountry.gridX) + ", " + Double.toString(codecCountry.gridY));

						} else {
							LocationCoder codecRegion = getDivisionBounds(countryName, regionName);
							String codeRegion = codecRegion.encode(latitudeDegrees,longitudeDegrees);
							possibleLocations.add(new Object[]{(new String[]{countryName, regionName, "--null--", codeRegion}),
									longsAndLats, (new double[]{codecRegion.gridX,codecRegion.gridY, lastPivot, offset}), distanceIndex});
							Log.i("Possible Location", countryName + ", " + regionName + ", " + subregionName + ", " + codeRegion + ", " + Double.toString(codecRegion.gridX) + ", " + Double.toString(codecRegion.gridY));

						}
					}
					// subdivisions
					else {
						GridCodec codecSubregion = getSubdivisionBounds(countryName, regionName, subregionName);
						String codeSubregion = codecSubregion.encodeByType(latitudeDegrees,longitudeDegrees);
						possibleLocations.add(new Object[]{(new String[]{countryName, regionName, subregionName, codeSubregion}),
								longsAndLats, (new double[]{codecSubregion.cellX,codecSubregion.cellY, lastPivot, offset}), distanceIndex});
						Log.i("Possible Location", countryName + ", " + regionName + ", " + subregionName + ", " + codeSubregion + ", " + Double.toString(codecSubregion.cellX) + ", " + Double.toString(codecSubregion.cellY));

					}
				} catch (Exception e) {
					// The "--null--" marker makes rankCandidates use the bounds in slot 1.
					if (regionName == null) {
						regionName = "--null--";
					}
					if (subregionName == null) {
						subregionName = "--null--";
					}
					// A failed place becomes a candidate whose code slot holds the exception text,
					// with grid values -404 and NaN and rank -1000000, so that it sits far below
					// any real candidate's rank.
					possibleLocations.add(new Object[]{(new String[]{countryName, regionName, subregionName, e.toString()}),
							longsAndLats, (new double[]{-404, -404, Double.NaN, Double.NaN}), -1000000});
				}
				cnindex++;
			}
		}
		try {
			possibleLocations = rankCandidates(possibleLocations, latitudeDegrees, longitudeDegrees);
		} catch (JSONException jex) {
			jex.printStackTrace();
		}
		return possibleLocations;
	}

	/**
	 * Unlike the other find methods, an empty result adds a bare String[] rather than an Object[]
	 * candidate; its "--null--" in slot 0 marks it for lookupLocation.
	 */
	List findLocations(double latitudeDegrees, double longitudeDegrees) throws JSONException {
		List possibleLocations = new ArrayList();
		List locations = findDivisionsAt(latitudeDegrees,longitudeDegrees);
		String[] dudNames = {"--null--",null,null,null};
		if(locations.size() == 0)
			possibleLocations.add(dudNames);
		else {
			for(int cnindex = 0; cnindex < locations.size(); ++cnindex)
			{
				String[] nms = (String[]) ((Object[]) locations.get(cnindex))[0];
				JSONArray longsAndLats = (JSONArray) ((Object[]) locations.get(cnindex))[1];
				int distanceIndex = (Integer) ((Object[]) locations.get(cnindex))[2];
				String countryName = nms[0];
				String regionName = nms[1];
				String subregionName = nms[2];
				// Built for every entry, so a country missing from data throws JSONException out
				// of this method.
				LocationCodec codecCountry = getCountryBounds(countryName);
				//countries
				if(subregionName == null)
				{ if(regionName == null)
				{
					String codeCountry;
					if (countryName.equalsIgnoreCase("snoocode")) {
						codeCountry = codeConverter.encodeLocation(latitudeDegrees, longitudeDegrees);
					}
					else
						codeCountry = codecCountry.encode(latitudeDegrees, longitudeDegrees);
					possibleLocations.add(new Object[]{(new String[]{countryName, "--null--", "--null--", codeCountry}),
							longsAndLats, (new double[]{codecCountry.gridX,codecCountry.gridY}), distanceIndex});
				}else {
					LocationCoder codecRegion = getDivisionBounds(countryName, regionName);
					possibleLocations.add(new Object[]{(new String[]{countryName, regionName, "--null--", codecRegion.encode(latitudeDegrees,longitudeDegrees)}),
							longsAndLats, (new double[]{codecRegion.gridX,codecRegion.gridY}), distanceIndex});
					}
				}
				// subdivisions
				else{
					GridCodec codecSubregion = getSubdivisionBounds(countryName, regionName, subregionName);
					possibleLocations.add(new Object[]{(new String[]{countryName, regionName, subregionName, codecSubregion.encodeCode(latitudeDegrees,longitudeDegrees)}),
							longsAndLats, (new double[]{codecSubregion.cellX,codecSubregion.cellY}), distanceIndex});
				}
			}
		}

		try {
		// Ranking errors are printed and the unranked candidates are returned.
		possibleLocations = rankCandidates(possibleLocations, latitudeDegrees, longitudeDegrees);
		}
		catch (JSONException jex) {
			jex.printStackTrace();
		}
		return possibleLocations;
	}

	/**
	 * Lists every country, division and subdivision as a SearchResult with rank 0, using
	 * "--null--" for absent levels. Division names get " " plus the country's division_type unless
	 * the country or the division is in a plain list, so "Ashanti" with type "Region" becomes
	 * "Ashanti Region". An excluded division is not listed, but its subdivisions still are, under
	 * the extended division name. A JSONException is swallowed and returns whatever was gathered.
	 */
	public List loadAllLocations() {
		List locations = new ArrayList();

		try
		{JSONObject countriesObject = (JSONObject) data.get("countries");
			Iterator<String> countriesIterator = countriesObject.keys();
			while(countriesIterator.hasNext()) {
				JSONObject rawCountry = countriesObject.getJSONObject(countriesIterator.next());
				String countryName = rawCountry.get("name").toString();
				locations.add(new SearchResult(countryName,"--null--","--null--", 0));
				JSONObject divisionsObject = rawCountry.getJSONObject("divisions");
				String divisionType = (String) rawCountry.get("division_type");
				Iterator<String> divisionIterator = divisionsObject.keys();
				while(divisionIterator.hasNext()) {
					JSONObject rawDivision = divisionsObject.getJSONObject(divisionIterator.next());
					String divisionName = rawDivision.get("name").toString();
					if (!plainCountries.contains(countryName) && !plainDivisions.contains(divisionName))
						divisionName = rawDivision.get("name").toString() + " " + divisionType;
					SearchResult oneLocation = new SearchResult(countryName,divisionName,"--null--", 0);
					// The exclusion is checked against the extended name, so excludedDivisions
					// entries must include the appended type.
					if(excludedDivisions.contains(divisionName) == false)
						locations.add(oneLocation);
					JSONObject subdivisionsObject = (JSONObject) rawDivision.get("sub_divisions");
					Iterator<String> subdivisionIterator = subdivisionsObject.keys();
					while(subdivisionIterator.hasNext()) {
						String subDivisionName = subdivisionsObject.getJSONObject(subdivisionIterator.next()).get("name").toString();
						if (!excludedSubdivisions.contains(subDivisionName))
							locations.add(new SearchResult(countryName, divisionName, subDivisionName,0));
					}
				}
			}

		}catch(JSONException je) { }

		return locations;

	}

	// Clears every table and fills them again with all known locations
	public void populateDatabase() {
		// Clears the version row and every table, then writes the current versionNumber before the
		// rows, so the stored version names the data about to be inserted.
		myDatabase.execSQL("delete from DATA_VERSION");
		int nbTableNames = table_names.length;
		for (int counter1 = 0; counter1 < nbTableNames; ++counter1) {
			String tableName = table_names[counter1];
			myDatabase.execSQL("delete from " + tableName);
		}
		myDatabase.execSQL("INSERT INTO DATA_VERSION (dataVersion) VALUES('" + versionNumber + "');");

		List<SearchResult> allLocations = loadAllLocations();
		int size = allLocations.size();
		int counter = 0;

			// The fields city, region and country are written to columns country, division and
			// subdivision in that order; searchLocations reads them back with the same pairing.
			for (int counter1 = 0; counter1 < size; ++counter1) {
				++counter;
				// Progress uses integer arithmetic: with 250 rows, row 30 reports 30*100/250 = 12,
				// and the last row always reports 100. An empty list never enters the loop, so no
				// progress is sent and no division by zero occurs.
				if (counter % 10 == 0 || counter == size) {
					int progress = (int) (Math.floor(counter * 100 / size));
					if (progressListener != null)
						progressListener.onProgress(progress);
				}

				SearchResult local_location = allLocations.get(counter1);
				// An apostrophe would end the single-quoted SQL literal, so it is replaced by
				// "A1"; "Ñ" and "Đ" are likewise stored as "N1" and "D1". Any lookup against these
				// tables has to apply the same replacements.
				String tcity = local_location.city.replace("'", "A1");
				String tcity1 =  tcity.replace("Ñ", "N1");
				String City = tcity1.replace("Đ", "D1");

				String tRegion = local_location.region.replace("'", "A1");
				String tRegion1 = tRegion.replace("Ñ", "N1");
				String Region = tRegion1.replace("Đ", "D1");

				String tCountry = local_location.country.replace("'", "A1");
				String tCountry1 = tCountry.replace("Ñ", "N1");
				String Country = tCountry1.replace("Đ", "D1");

				// Each name must be non-empty for charAt(0); placeholder names start with '-',
				// which keeps them out of the letter tables.
				String cityLetter = Character.toString(City.charAt(0));
				String regionLetter = Character.toString(Region.charAt(0));
				String countryLetter = Character.toString(Country.charAt(0));
				String cityTable = letter_to_table_dictionary.get(cityLetter.toLowerCase());
				String regionTable = letter_to_table_dictionary.get(regionLetter.toLowerCase());
				String countryTable = letter_to_table_dictionary.get(countryLetter.toLowerCase());

				// save the info in all locations table
				myDatabase.execSQL("INSERT INTO allLocations (country, division, subdivision)" + " VALUES('" + City + "' , '" + Region + "' , '" + Country + "');");
				// A row enters each letter table at most once per distinct letter: if the city
				// field starts with 'G', the region field with 'g' and the country field with 'A',
				// it is written to gLocations and aLocations only.
				if (!cityLetter.equalsIgnoreCase("-"))

				{
					myDatabase.execSQL("INSERT INTO " + cityTable + " (country, division, subdivision)" + " VALUES('" + City + "' , '" + Region + "' , '" + Country + "');");
				}

				if (!regionLetter.equalsIgnoreCase("-") && !cityLetter.equalsIgnoreCase(regionLetter))

				{
					myDatabase.execSQL("INSERT INTO " + regionTable + " (country, division, subdivision)" + " VALUES('" + City + "' , '" + Region + "' , '" + Country + "');");
				}

				if (!countryLetter.equalsIgnoreCase("-") && !cityLetter.equalsIgnoreCase(countryLetter) && !regionLetter.equalsIgnoreCase(countryLetter)) {
					myDatabase.execSQL("INSERT INTO " + countryTable + " (country, division, subdivision)" + " VALUES('" + City + "' , '" + Region + "' , '" + Country + "');");
				}

			}
	}

	//Create database, create every table, and populate it with all locations
	public GeoLocator initialize(ProgressListener listener) {

		progressListener = listener;

		//Set up database
		myDatabase = context.openOrCreateDatabase("ALL_DATA", Context.MODE_PRIVATE, null);
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS DATA_VERSION (_id INTEGER, dataVersion VARCHAR);");
		int length = table_names.length;
		for (int i = 0; i < length; i++) {
			String aTableName = table_names[i];
			//Make a table for each letter
			myDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + aTableName + " (country VARCHAR,  division VARCHAR, subdivision VARCHAR);");
		}
		populateDatabase();
		return this;
	}

	// Returns whether the code is valid, its decoded coordinates and its grid indices.
	public List checkLocation(String countryName,String regionName, String subregionName, String gridCode) throws JSONException {
		// Category labels that the division field may hold instead of a real division name; any of
		// them sends the code to the country-level codec.
		String regionFuls[] = {"--States--", "--Departments--", "--Regions--", "--Counties--", "--Prefectures--", "--Districts--", "--Provinces--", "--Islands--", "--Governorates--", "--Countries--"};
		List outputArray = new ArrayList();
		boolean isValidBool;
		double[] longlatPrecisDegr = new double[0];
		int[] gridIndices = new int[]{0,0};

		// Dashes are removed so that formatted codes such as "ABC-DEF" decode the same as
		// "ABCDEF".
		String fullCode = gridCode.replace("-", "");

		// A placeholder country is always invalid and returns empty coordinates with grid {0, 0}.
		if(countryName.equalsIgnoreCase("--null--") || countryName.equalsIgnoreCase("--countries--")) {
			isValidBool = false;
		}
		else if(countryName.equalsIgnoreCase("snoocode")) {
			isValidBool = codeConverter.isValidFullCode(fullCode);
			if(isValidBool == true)
				longlatPrecisDegr = codeConverter.decodeToLatLon(fullCode);
		}

		else if (regionName.equalsIgnoreCase("--null--") || Arrays.asList(regionFuls).contains(regionName)) {
			LocationCodec codecCountry = getCountryBounds(countryName);
			List checkedList = codecCountry.parseCode(fullCode);
			int[] intGrids = new int[]{(Integer) checkedList.get(0), (Integer) checkedList.get(1)};
			isValidBool = codecCountry.isValid((Integer)checkedList.get(0), (Integer)checkedList.get(1), (String) checkedList.get(2), (Integer)checkedList.get(3));
			if (isValidBool == true) {
				longlatPrecisDegr = codecCountry.cellCenter((Integer)checkedList.get(0), (Integer)checkedList.get(1));
			}
			gridIndices = intGrids;
		}
		else if (subregionName.equalsIgnoreCase("--null--") || subregionName.equalsIgnoreCase("Cities/Towns/Villages")){
			LocationCoder codecRegion = getDivisionBounds(countryName, regionName);
			List checkedList = codecRegion.decode(fullCode);
			isValidBool = codecRegion.matchesRegion((int)checkedList.get(0), (int)checkedList.get(1), (String) checkedList.get(2), (int)checkedList.get(3));
			int[] intGrids = new int[]{(Integer) checkedList.get(0), (Integer) checkedList.get(1)};
			if (isValidBool == true) {
				longlatPrecisDegr = codecRegion.getGridCoords((int)checkedList.get(0), (int)checkedList.get(1));
			}
			gridIndices = intGrids;
		} else {
			GridCodec codecSubregion = getSubdivisionBounds(countryName, regionName, subregionName);
			List checkedList = codecSubregion.decodeByLevel(fullCode);
			isValidBool = codecSubregion.isValidCheck((Integer)checkedList.get(0), (Integer)checkedList.get(1), (String) checkedList.get(2), (Integer)checkedList.get(3));
			int[] intGrids = new int[]{(Integer) checkedList.get(0), (Integer) checkedList.get(1)};
			if (isValidBool == true) {
				longlatPrecisDegr = codecSubregion.cellToCoordinates((Integer)checkedList.get(0), (Integer)checkedList.get(1));
			}
			gridIndices = intGrids;
		}

			// The result list is always [Boolean valid, double[] coordinates, int[] grid], with
			// empty coordinates when invalid and grid {0, 0} for placeholder and special-country
			// codes.
			outputArray.add(isValidBool);
			outputArray.add(longlatPrecisDegr);
			outputArray.add(gridIndices);
		return outputArray;
	}

	/**
	 * Same branching as checkLocation, but decodes a short code against pivotCode: each parsed
	 * list carries two more integers in slots 4 and 5 that feed the decoder, and a boolean in slot
	 * 6 that must also be true for the code to count as valid.
	 */
	public List checkLocationDetailed(String countryName,String regionName, String subregionName, String gridCode, String pivotCode) throws JSONException {
		String regionFuls[] = {"--States--", "--Departments--", "--Regions--", "--Counties--", "--Prefectures--", "--Districts--", "--Provinces--", "--Islands--", "--Governorates--", "--Countries--"};
		List outputArray = new ArrayList();
		boolean isValidBool;
		double[] longlatPrecisDegr = new double[0];
		int[] gridIndices = new int[]{0,0};

		String fullCode = gridCode.replace("-", "");

		if(countryName.equalsIgnoreCase("--null--") || countryName.equalsIgnoreCase("--countries--")) {
			isValidBool = false;
		}
		else if(countryName.equalsIgnoreCase("snoocode")) {
			// The special country validates the short code against the pivot, but the coordinates
			// are decoded from the code alone.
			isValidBool = codeConverter.isValidShortCode(fullCode,pivotCode);
			if(isValidBool == true)
				longlatPrecisDegr = codeConverter.decodeToLatLon(fullCode);
		}

		else if (regionName.equalsIgnoreCase("--null--") || Arrays.asList(regionFuls).contains(regionName)) {
			LocationCodec codecCountry = getCountryBounds(countryName);
			List checkedList = codecCountry.buildParsedList(fullCode, pivotCode);
			int[] intGrids = new int[]{(Integer) checkedList.get(0), (Integer) checkedList.get(1)};
			isValidBool = codecCountry.isValid((Integer)checkedList.get(0), (Integer)checkedList.get(1), (String) checkedList.get(2), (Integer)checkedList.get(3))
					&& (boolean) checkedList.get(6);
			if (isValidBool == true) {
				longlatPrecisDegr = codecCountry.decodeCell((Integer)checkedList.get(0), (Integer)checkedList.get(1), (Integer) checkedList.get(4), (Integer) checkedList.get(5));
			}
			gridIndices = intGrids;
		}
		else if (subregionName.equalsIgnoreCase("--null--") || subregionName.equalsIgnoreCase("Cities/Towns/Villages")){
			LocationCoder codecRegion = getDivisionBounds(countryName, regionName);
			List checkedList = codecRegion.parseCode(fullCode, pivotCode);
			isValidBool = codecRegion.matchesRegion((int)checkedList.get(0), (int)checkedList.get(1), (String) checkedList.get(2), (int)checkedList.get(3))
					&& (boolean) checkedList.get(6);
			int[] intGrids = new int[]{(Integer) checkedList.get(0), (Integer) checkedList.get(1)};
			if (isValidBool == true) {
				longlatPrecisDegr = codecRegion.decodeToLatLon((int)checkedList.get(0), (int)checkedList.get(1), (Integer) checkedList.get(4), (Integer) checkedList.get(5));
			}
			gridIndices = intGrids;
		} else {
			GridCodec codecSubregion = getSubdivisionBounds(countryName, regionName, subregionName);
			List checkedList = codecSubregion.decodeWithSubCode(fullCode,pivotCode);
			isValidBool = codecSubregion.isValidCheck((Integer)checkedList.get(0), (Integer)checkedList.get(1), (String) checkedList.get(2), (Integer)checkedList.get(3))
					&& (boolean) checkedList.get(6);
			int[] intGrids = new int[]{(Integer) checkedList.get(0), (Integer) checkedList.get(1)};
			if (isValidBool == true) {
				longlatPrecisDegr = codecSubregion.cellToBounds((Integer)checkedList.get(0), (Integer)checkedList.get(1), (Integer) checkedList.get(4), (Integer) checkedList.get(5));
			}
			gridIndices = intGrids;
		}

		outputArray.add(isValidBool);
		outputArray.add(longlatPrecisDegr);
		outputArray.add(gridIndices);
		return outputArray;
	}

	/**
	 * Same as checkLocation except that regionName first passes through normalizeName and
	 * subdivisions decode with decodeCode.
	 */
	public List checkLocationByName(String countryName,String regionName, String subregionName, String gridCode) throws JSONException {
		String regionFuls[] = {"--States--", "--Departments--", "--Regions--", "--Counties--", "--Prefectures--", "--Districts--", "--Provinces--", "--Islands--", "--Governorates--", "--Countries--"};
		List outputArray = new ArrayList();
		boolean isValidBool;
		double[] longlatPrecisDegr = new double[0];
		int[] gridIndices = new int[]{0,0};
		regionName = normalizeName(regionName);
		String fullCode = gridCode.replace("-", "");

		if(countryName.equalsIgnoreCase("--null--") || countryName.equalsIgnoreCase("--countries--")) {
			isValidBool = false;
		}
		else if(countryName.equalsIgnoreCase("snoocode")) {
			isValidBool = codeConverter.isValidFullCode(fullCode);
			if(isValidBool == true)
				longlatPrecisDegr = codeConverter.decodeToLatLon(fullCode);
		}

		else if (regionName.equalsIgnoreCase("--null--") || Arrays.asList(regionFuls).contains(regionName)) {
			LocationCodec codecCountry = getCountryBounds(countryName);
			List checkedList = codecCountry.parseCode(fullCode);
			int[] intGrids = new int[]{(Integer) checkedList.get(0), (Integer) checkedList.get(1)};
			isValidBool = codecCountry.isValid((Integer)checkedList.get(0), (Integer)checkedList.get(1), (String) checkedList.get(2), (Integer)checkedList.get(3));
			if (isValidBool == true) {
				longlatPrecisDegr = codecCountry.cellCenter((Integer)checkedList.get(0), (Integer)checkedList.get(1));
			}
			gridIndices = intGrids;
		}
		else if (subregionName.equalsIgnoreCase("--null--") || subregionName.equalsIgnoreCase("Cities/Towns/Villages")){
			LocationCoder codecRegion = getDivisionBounds(countryName, regionName);
			List checkedList = codecRegion.decode(fullCode);
			isValidBool = codecRegion.matchesRegion((int)checkedList.get(0), (int)checkedList.get(1), (String) checkedList.get(2), (int)checkedList.get(3));
			int[] intGrids = new int[]{(Integer) checkedList.get(0), (Integer) checkedList.get(1)};
			if (isValidBool == true) {
				longlatPrecisDegr = codecRegion.getGridCoords((int)checkedList.get(0), (int)checkedList.get(1));
			}
			gridIndices = intGrids;
		} else {
			GridCodec codecSubregion = getSubdivisionBounds(countryName, regionName, subregionName);
			List checkedList = codecSubregion.decodeCode(fullCode);
			isValidBool = codecSubregion.isValidCheck((Integer)checkedList.get(0), (Integer)checkedList.get(1), (String) checkedList.get(2), (Integer)checkedList.get(3));
			int[] intGrids = new int[]{(Integer) checkedList.get(0), (Integer) checkedList.get(1)};
			if (isValidBool == true) {
				longlatPrecisDegr = codecSubregion.cellToCoordinates((Integer)checkedList.get(0), (Integer)checkedList.get(1));
			}
			gridIndices = intGrids;
		}

		outputArray.add(isValidBool);
		outputArray.add(longlatPrecisDegr);
		outputArray.add(gridIndices);
		return outputArray;
	}

	/**
	 * Same as checkLocation except subdivisions are decoded with decodeByType, the reverse of encodeByType. Returns [Boolean
	 * valid, double[] coordinates, int[] grid indices]; the coordinates are empty when the code is
	 * invalid.
	 */
	public List checkLocationByCode(String countryName,String regionName, String subregionName, String gridCode) throws JSONException {
		String regionFuls[] = {"--States--", "--Departments--", "--Regions--", "--Counties--", "--Prefectures--", "--Districts--", "--Provinces--", "--Islands--", "--Governorates--", "--Countries--"};
		List outputArray = new ArrayList();
		boolean isValidBool;
		double[] longlatPrecisDegr = new double[0];
		int[] gridIndices = new int[]{0,0};

		String fullCode = gridCode.replace("-", "");

		if(countryName.equalsIgnoreCase("--null--") || countryName.equalsIgnoreCase("--countries--")) {
			isValidBool = false;
		}
		else if(countryName.equalsIgnoreCase("snoocode")) {
			isValidBool = codeConverter.isValidFullCode(fullCode);
			if(isValidBool == true)
				longlatPrecisDegr = codeConverter.decodeToLatLon(fullCode);
		}

		else if (regionName.equalsIgnoreCase("--null--") || Arrays.asList(regionFuls).contains(regionName)) {
			LocationCodec codecCountry = getCountryBounds(countryName);
			List checkedList = codecCountry.parseCode(fullCode);
			int[] intGrids = new int[]{(Integer) checkedList.get(0), (Integer) checkedList.get(1)};
			isValidBool = codecCountry.isValid((Integer)checkedList.get(0), (Integer)checkedList.get(1), (String) checkedList.get(2), (Integer)checkedList.get(3));
			if (isValidBool == true) {
				longlatPrecisDegr = codecCountry.cellCenter((Integer)checkedList.get(0), (Integer)checkedList.get(1));
			}
			gridIndices = intGrids;
		}
		else if (subregionName.equalsIgnoreCase("--null--") || subregionName.equalsIgnoreCase("Cities/Towns/Villages")){
			LocationCoder codecRegion = getDivisionBounds(countryName, regionName);
			List checkedList = codecRegion.decode(fullCode);
			isValidBool = codecRegion.matchesRegion((int)checkedList.get(0), (int)checkedList.get(1), (String) checkedList.get(2), (int)checkedList.get(3));
			int[] intGrids = new int[]{(Integer) checkedList.get(0), (Integer) checkedList.get(1)};
			if (isValidBool == true) {
				longlatPrecisDegr = codecRegion.getGridCoords((int)checkedList.get(0), (int)checkedList.get(1));
			}
			gridIndices = intGrids;
		} else {
			GridCodec codecSubregion = getSubdivisionBounds(countryName, regionName, subregionName);
			List checkedList = codecSubregion.decodeByType(fullCode);
			// This call's result is discarded; validity and coordinates come from decodeByType.
			codecSubregion.decodeByLevel(fullCode);
			isValidBool = codecSubregion.isValidCheck((Integer)checkedList.get(0), (Integer)checkedList.get(1), (String) checkedList.get(2), (Integer)checkedList.get(3));
			int[] intGrids = new int[]{(Integer) checkedList.get(0), (Integer) checkedList.get(1)};
			if (isValidBool == true) {
				longlatPrecisDegr = codecSubregion.cellToCoordinates((Integer)checkedList.get(0), (Integer)checkedList.get(1));
			}
			gridIndices = intGrids;
		}

		outputArray.add(isValidBool);
		outputArray.add(longlatPrecisDegr);
		outputArray.add(gridIndices);
		return outputArray;
	}

	// Tries the code with commonly confused characters swapped, then against every location of the country.
	public ArrayList searchLocations(String countryName,String regionName, String subregionName, String gridCode) {
		String[] pivots = {"AE", "LR", "BV", "6G", "2Z", "SF", "MN"};
		ArrayList resultsList = new ArrayList();
		StringBuilder rank = new StringBuilder();
		// The rank string starts as "1-1-1"; for an excluded division its middle character becomes
		// '0', giving "1-0-1" for every result of the call.
		int totalRank = 1;
		rank.append(1);
		rank.append('-');
		rank.append(1);
		rank.append('-');
		rank.append(totalRank);
		if (excludedDivisions.contains(regionName))
			rank.setCharAt(2, '0');
		String code = gridCode.trim().replace(" ", "");
		while (code.contains(" ")) {
			code.replace(" ", "");
		}
		for (int pivotIndex = 0; pivotIndex < 7; ++pivotIndex) {
			String pivotPair = pivots[pivotIndex];

			String char1 = Character.toString(pivotPair.charAt(0));
			String char2 = Character.toString(pivotPair.charAt(1));
			int index = code.indexOf(char1);
			if (index >= 0) {
				while (index >= 0) {
					// A fresh builder per position ensures each variant differs from the typed
					// code in exactly one place.
					StringBuilder swapped = new StringBuilder(code);
					swapped.setCharAt(index, char2.charAt(0));
					String candidateCode = swapped.toString();
					try {
						// A failed check for one variant is printed and skipped so that the
						// remaining variants are still tried.
						List checkResult = checkLocationByCode(countryName, regionName, subregionName, candidateCode);
						if (((boolean) checkResult.get(0)) == true) {
							double[] coordinates = (double[]) checkResult.get((1));
							String latitudeText = Double.toString(coordinates[0]);
							String longitudeText = Double.toString(coordinates[1]);
							int[] gridIndices = (int[]) checkResult.get(2);
							String latitudeNumber = Integer.toString(gridIndices[0]);
							String longitudeNumber = Integer.toString(gridIndices[1]);
							AddressRecord address = new AddressRecord(countryName, regionName, subregionName, formatCode(candidateCode));
							address.setLatitude(Double.valueOf(latitudeText));
							address.setLongitude(Double.valueOf(longitudeText));
							address.setLattNum(Integer.valueOf(latitudeNumber));
							address.setLongNum(Integer.valueOf(longitudeNumber));
							resultsList.add(new Object[]{address, rank.toString()});
						}
					} catch (Exception noCompareExc) {
						noCompareExc.printStackTrace();
					}
					// Searching again from the next index finds the following occurrence; indexOf
					// returns -1 once none remain, which ends the loop.
					index += 1;
					index = code.indexOf(char1, index);
				}
			}
			char1 = Character.toString(pivotPair.charAt(1));
			char2 = Character.toString(pivotPair.charAt(0));
			index = code.indexOf(char1);
			if (index >= 0) {
				while (index >= 0) {
					StringBuilder swapped = new StringBuilder(code);
					swapped.setCharAt(index, char2.charAt(0));
					String candidateCode = swapped.toString();
					try {
						List checkResult = checkLocationByCode(countryName, regionName, subregionName, candidateCode);
						if (((boolean) checkResult.get(0)) == true) {
							double[] coordinates = (double[]) checkResult.get((1));
							String latitudeText = Double.toString(coordinates[0]);
							String longitudeText = Double.toString(coordinates[1]);
							int[] gridIndices = (int[]) checkResult.get(2);
							String latitudeNumber = Integer.toString(gridIndices[0]);
							String longitudeNumber = Integer.toString(gridIndices[1]);
							AddressRecord address = new AddressRecord(countryName, regionName,subregionName, formatCode(candidateCode));
							address.setLatitude(Double.valueOf(latitudeText));
							address.setLongitude(Double.valueOf(longitudeText));
							address.setLattNum(Integer.valueOf(latitudeNumber));
							address.setLongNum(Integer.valueOf(longitudeNumber));
							resultsList.add(new Object[]{address, rank.toString()});
						}
					} catch (Exception noCompareExc) {
						noCompareExc.printStackTrace();
					}
					index += 1;
					index = code.indexOf(char1, index);
				}
			}
		}
		// A "--null--" country gives an empty list, so this pass is skipped.
		List allLocations = listLocationsFor(countryName);
		int size0 = allLocations.size();
		for (int z = 0; z < size0; ++z) {
			SearchResult location = (SearchResult) allLocations.get(z);

			// The SearchResult fields are read in the same pairing that populateDatabase writes:
			// city holds the country, region the division, country the subdivision.
			String locationCountry = location.city;
			String locationRegion = location.region;
			String locationSubregion = location.country;
			code = (code.trim()).replace(" ", "");
			try {
				List checkResult = checkLocationByCode(locationCountry, locationRegion, locationSubregion, code);
				if (((boolean) checkResult.get(0)) == true) {
					double[] coordinates = (double[]) checkResult.get((1));
					String latitudeText = Double.toString(coordinates[0]);
					String longitudeText = Double.toString(coordinates[1]);
					int[] gridIndices = (int[]) checkResult.get(2);
					String latitudeNumber = Integer.toString(gridIndices[0]);
					String longitudeNumber = Integer.toString(gridIndices[1]);
					AddressRecord address = new AddressRecord(locationCountry, locationRegion, locationSubregion, formatCode(code));
					address.setLatitude(Double.valueOf(latitudeText));
					address.setLongitude(Double.valueOf(longitudeText));
					address.setLattNum(Integer.valueOf(latitudeNumber));
					address.setLongNum(Integer.valueOf(longitudeNumber));
					resultsList.add(new Object[]{address, rank.toString()});
				}
			} catch (JSONException noCompareExc) {
				noCompareExc.printStackTrace();
			}
		}
		return resultsList;
	}



	/**
	 * Reverse geocodes first, then collects candidates; when the only entry is the placeholder it
	 * returns four "--null--" strings, and otherwise pickBestMatch's {String[] names and codes,
	 * int[] grid numbers}.
	 */
	public Object[] geocodeWithAlternates(double latitudeDegrees, double longitudeDegrees) throws JSONException {
		String[] countryRegionSubregion = reverseGeocode(latitudeDegrees,longitudeDegrees);
		List candidatesArray = findAlternateCodeCandidates(latitudeDegrees, longitudeDegrees);
		return candidatesArray.size() == 1 && ((Object[]) candidatesArray.get(0))[0].equals("--null--")? new String[]{"--null--","--null--","--null--","--null--"} : pickBestMatch(candidatesArray, countryRegionSubregion);

	}

	/**
	 * findLocations puts a bare String[] placeholder in the list; as an array of strings it still
	 * casts to Object[], and its slot 0 holds "--null--".
	 */
	public Object[] lookupLocation(double latitudeDegrees, double longitudeDegrees) throws JSONException {
		String[] countryRegionSubregion = reverseGeocode(latitudeDegrees,longitudeDegrees);
		List findLocationsArray = findLocations(latitudeDegrees, longitudeDegrees);
		return findLocationsArray.size() == 1 && ((Object[]) findLocationsArray.get(0))[0].equals("--null--")? new String[]{"--null--","--null--","--null--","--null--"} : pickBestMatch(findLocationsArray, countryRegionSubregion);
		}

	/**
	 * Same as lookupLocation but built from findRegionCandidates, whose candidates carry pivot and
	 * offset values in the grid array.
	 */
	public Object[] lookupLocationFast(double latitudeDegrees, double longitudeDegrees) throws JSONException {
		String[] countryRegionSubregion = reverseGeocode(latitudeDegrees,longitudeDegrees);
		List findLocationsArray = findRegionCandidates(latitudeDegrees, longitudeDegrees);
		return findLocationsArray.size() == 1 && ((Object[]) findLocationsArray.get(0))[0].equals("--null--")? new String[]{"--null--","--null--","--null--","--null--"} : pickBestMatch(findLocationsArray, countryRegionSubregion);
	}

	// Adds points for names matching the reverse geocoded address and returns the best candidate.
	Object[] pickBestMatch(List candidates, String[] countryRegionSubregion) {
		int size0 = candidates.size();
		SearchResult[] sortArray = new SearchResult[size0];
		context.getSharedPreferences("snoocode_app_usage_info", Context.MODE_PRIVATE).getString("default_country", "--null--");
		// The replacements are applied to both the candidate names and the geocoder names, turning
		// listed French and Portuguese direction words and accented letters into plain forms so
		// both sides compare equal. Replacement is case-sensitive, so "Ouest" is not touched by
		// the "Est" entry.
		HashMap<String, String> noAccents = new HashMap<String, String>();
		noAccents.put("Équateur", "Equator");
		noAccents.put("Sud", "South");
		noAccents.put("Est", "East");
		noAccents.put("Nord", "North");
		noAccents.put("Ouest", "West");
		noAccents.put("Norte", "North");
		noAccents.put("Sul","South");
		noAccents.put("ç","c");
		noAccents.put("é","e");
		noAccents.put("î","i");
		noAccents.put("è","e");
		noAccents.put("ï","i");
		noAccents.put("ù","u");
		noAccents.put("û","u");
		noAccents.put("â","a");
		noAccents.put("ö","o");
		noAccents.put("ë","e");
		noAccents.put("ü","u");
		noAccents.put("ô","o");
		noAccents.put("à","a");
		noAccents.put("á","a");
		noAccents.put("ê","e");
		for (int z = 0; z < size0; ++z) {

			String[] candidateNames = (String[]) ((Object[]) candidates.get(z))[0];
			double[] candidateBounds = (double[]) ((Object[]) candidates.get(z))[2];
			// The starting score is the candidate's rank after rankCandidates.
			int bestNum = (Integer) ((Object[]) candidates.get(z))[3];

			String candidateCountry = candidateNames[0];
			String candidateDivision = candidateNames[1];
			String candidateSubdivision = candidateNames[2];

			String geocodedCountry = countryRegionSubregion[0];
			String geocodedDivision = countryRegionSubregion[1];
			String geocodedSubdivision = countryRegionSubregion[2];


			for (Map.Entry<String, String> entry : noAccents.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				candidateCountry = candidateCountry.replace(key,value);
				candidateDivision = candidateDivision.replace(key,value);
				candidateSubdivision = candidateSubdivision.replace(key,value);

				geocodedCountry = geocodedCountry.replace(key,value);
				geocodedDivision = geocodedDivision.replace(key,value);
				geocodedSubdivision = geocodedSubdivision.replace(key,value);
			}

			// The string "null" is reverseGeocode's value for no answer; in that case, or for the
			// special name, no name points are added. Each exact match adds 10, so a candidate
			// with rank 85 whose country and division both match ends at 105.
			if(!Objects.equals(geocodedCountry,"null") && !Objects.equals(geocodedCountry,"SnooCODE")) {
				if (Objects.equals(geocodedCountry, candidateCountry))
					bestNum += 10;
				if (Objects.equals(geocodedDivision, candidateDivision))
					bestNum += 10;
				if (Objects.equals(geocodedSubdivision, candidateSubdivision))
					bestNum += 10;
			}
			sortArray[z] = new SearchResult(candidateNames, candidateBounds,bestNum);
		}
		// The highest-ordered SearchResult is taken from the end, so the list must be non-empty;
		// the callers only get here when it holds a real candidate.
		Arrays.sort(sortArray);
		return new Object[]{sortArray[size0 - 1].parts,(new int[]{sortArray[size0 - 1].latitudeNumber,sortArray[size0 - 1].longitudeNumber})};
	}

	/**
	 * Expands each country from findCountriesAt into its matching divisions and subdivisions,
	 * returning {String[3] names, bounds, rank} with null for absent levels. The rank is the sum
	 * of the levels: polygon hits at every level give 25 + 60 + 65 = 150, box-only hits give 5 +
	 * 10 + 15 = 30. A country with no matching division is kept alone with its country rank, and a
	 * JSONException skips only that country.
	 */
	List findDivisionsAt(double latitudeDegrees, double longitudeDegrees) {
		List regionsList = new ArrayList();
		List countriesList1 = findCountriesAt(latitudeDegrees, longitudeDegrees);
		for (int z = 0; z < countriesList1.size(); ++z) {
			try {
				JSONObject countryData = (JSONObject) ((Object[]) countriesList1.get(z))[0];
				JSONArray countryBounds = (JSONArray) countryData.get("coordinates");
				String divisionType = (String) countryData.get("division_type");
				String country = (String) countryData.get("name");
				Integer countryRank = (Integer) ((Object[]) countriesList1.get(z))[1];
				int countryRankValue = countryRank;
				List divisionsArray = findSubdivisionsAt(countryData, latitudeDegrees, longitudeDegrees);
				if (divisionsArray.size() == 0) {
					regionsList.add(new Object[]{(new String[]{country, null, null}), countryBounds, countryRank});
				} else {
					for (int x = 0; x < divisionsArray.size(); ++x) {
						JSONObject divisionData = (JSONObject) ((Object[]) divisionsArray.get(x))[0];
						JSONArray divisionBounds = (JSONArray) divisionData.get("coordinates");
						String regionName = (String) divisionData.get("name");
						int divisionRank = (Integer) ((Object[]) divisionsArray.get(x))[1];
						// The display name gets the division type appended, while the raw
						// divisionData still goes to findSubSubdivisionsAt so that its polygon
						// file uses the stored name.
						if (!plainCountries.contains(country) && !plainDivisions.contains(regionName)) {
							regionName = divisionData.get("name") + " " + divisionType;
						}
						List subdivisionsList = findSubSubdivisionsAt(countryData, divisionData, latitudeDegrees, longitudeDegrees);
						if (subdivisionsList.size() == 0) {
							regionsList.add(new Object[]{(new String[]{country, regionName, null}), divisionBounds, countryRankValue + divisionRank});
						} else {
							for (int c = 0; c < subdivisionsList.size(); ++c) {
								JSONObject subdivisionData = (JSONObject) ((Object[]) subdivisionsList.get(c))[0];
								JSONArray subdivisionBounds = (JSONArray) subdivisionData.get("coordinates");
								String subSubdivisionName = (String) subdivisionData.get("name");
								int subdivisionRank = countryRankValue + divisionRank + (Integer) ((Object[]) subdivisionsList.get(c))[1];
								regionsList.add(new Object[]{(new String[]{country, regionName, subSubdivisionName}), subdivisionBounds, subdivisionRank});
							}
						}
					}
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return regionsList;
	}

	/**
	 * Same two-pass box filter as findCountriesAt, applied to one country's divisions, followed by
	 * a polygon test on "country~division~null". Each match is {division JSONObject, rank}, ranked
	 * 60 inside the polygon and 10 inside the box only. Any exception is printed and returns the
	 * matches collected so far.
	 */
	List findSubdivisionsAt(JSONObject countryData, double latitudeDegrees, double longitudeDegrees) {
		List curRegionsList = new ArrayList();
		List query1List = new ArrayList();
		List queryFinal = new ArrayList();
		try {
			JSONObject divisionsData = (JSONObject) countryData.get("divisions");
			Iterator<String> regionsIterator = divisionsData.keys();
			while (regionsIterator.hasNext()) {
				JSONObject divisionData = divisionsData.getJSONObject(regionsIterator.next());
				//Check longitude coordinates
				JSONArray longsArray1 = (JSONArray) divisionData.get("coordinates");
				double minLong = Double.parseDouble(longsArray1.get(0).toString());
				double maxLong = Double.parseDouble(longsArray1.get(1).toString());
				if (minLong < longitudeDegrees && longitudeDegrees < maxLong) {
					query1List.add(divisionData);
				}
			}
			//Check latitude coordinates
			if (query1List.size() != 0) {
				for (int z = 0; z < query1List.size(); ++z) {
					JSONArray latsArray = (JSONArray) ((JSONObject) query1List.get(z)).get("coordinates");
					double minLat = Double.parseDouble(latsArray.get(2).toString());
					double maxLat = Double.parseDouble(latsArray.get(3).toString());
					if (minLat < latitudeDegrees && latitudeDegrees < maxLat) {
						queryFinal.add(query1List.get(z));
					}
				}
			}
			String countryname = (String) countryData.get("name");
			Iterator divisionsIterator = queryFinal.iterator();
			while (divisionsIterator.hasNext()) {
				JSONObject divisionData = (JSONObject) divisionsIterator.next();
				boolean isInside = isPointInPolygon(countryname, countryname + "~" + divisionData.get("name") + "~null", new double[]{longitudeDegrees, latitudeDegrees});

				int rank = isInside ? 60 : 10;
				curRegionsList.add(new Object[]{divisionData, rank});
			}
		} catch (Exception exception1) {
			exception1.printStackTrace();
		}
		return curRegionsList;
	}

	/**
	 * Subdivisions are circles rather than boxes: coordinates hold center latitude, center
	 * longitude and a radius in meters, compared with distanceBetween. A center at 5.6, -0.2 with
	 * radius 5000 includes the point 5.63, -0.2, about 3336 m away. Matches are then tested
	 * against the "country~division~subdivision" polygon and ranked 65 inside or 15 otherwise, and
	 * an empty sub_divisions object yields an empty list.
	 */
	List findSubSubdivisionsAt(JSONObject countryData, JSONObject regionData, double latitudeDegrees, double longitudeDegrees) {
		List curSubRegionsList = new ArrayList();
		List query3List = new ArrayList();
		try {
			JSONObject subdivisionsData = (JSONObject) regionData.get("sub_divisions");
			if (subdivisionsData.length() != 0) {
				Iterator<String> regionsIterator3 = subdivisionsData.keys();
				while (regionsIterator3.hasNext()) {
					JSONObject subdivisionData = subdivisionsData.getJSONObject(regionsIterator3.next());
					JSONArray centerAndRadius = (JSONArray) subdivisionData.get("coordinates");
					double centerLatitude = Double.parseDouble(centerAndRadius.get(0).toString());
					double centerLongitude = Double.parseDouble(centerAndRadius.get(1).toString());
					double radius = Double.parseDouble(centerAndRadius.get(2).toString());

					double[] gpsCoordinates = {centerLatitude, centerLongitude};
					double[] curGpsCoordinates = {latitudeDegrees, longitudeDegrees};

					double distance = distanceBetween(gpsCoordinates, curGpsCoordinates);
					if (distance < radius)
						query3List.add(subdivisionData);
				}
			}
			String countryname = (String) countryData.get("name");
			String regionname = (String) regionData.get("name");
			Iterator subdivisionsIterator = query3List.iterator();
			while (subdivisionsIterator.hasNext()) {
				JSONObject subdivisionData = (JSONObject) subdivisionsIterator.next();
				String objName = (String) subdivisionData.get("name");
				boolean isInside = isPointInPolygon(countryname, countryname + "~" + regionname + "~" + objName, new double[]{longitudeDegrees, latitudeDegrees});
				int rank = isInside ? 65 : 15;
				curSubRegionsList.add(new Object[]{subdivisionData, rank});
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return curSubRegionsList;
	}

	/**
	 * Same listing as loadAllLocations for one country, except that excludedSubdivisions is not
	 * applied here. A "--null--" country returns an empty list, and a country missing from data
	 * throws before anything is added, also returning an empty list.
	 */
	public List listLocationsFor(String countryName) {
		List locations = new ArrayList();
		if (!countryName.equalsIgnoreCase("--null--")) {
			try {
				JSONObject rawCountry = ((JSONObject) data.get("countries")).getJSONObject(countryName);
				locations.add(new SearchResult(countryName, "--null--", "--null--", 0));
				JSONObject divisionsObject = rawCountry.getJSONObject("divisions");
				String divisionType = (String) rawCountry.get("division_type");
				Iterator<String> divisionIterator = divisionsObject.keys();
				while (divisionIterator.hasNext()) {
					JSONObject rawDivision = divisionsObject.getJSONObject(divisionIterator.next());
					String divisionName = rawDivision.get("name").toString();
					if (!plainCountries.contains(countryName) && !plainDivisions.contains(divisionName))
						divisionName = rawDivision.get("name").toString() + " " + divisionType;
					SearchResult oneLocation = new SearchResult(countryName, divisionName, "--null--", 0);
					if (excludedDivisions.indexOf(divisionName) == -1)
						locations.add(oneLocation);
					JSONObject subdivisionsObject = (JSONObject) rawDivision.get("sub_divisions");
					Iterator<String> subdivisionIterator = subdivisionsObject.keys();
					while (subdivisionIterator.hasNext()) {
						String subDivisionName = subdivisionsObject.getJSONObject(subdivisionIterator.next()).get("name").toString();
						locations.add(new SearchResult(countryName, divisionName, subDivisionName, 0));
					}
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return locations;
	}
	/**
	 * Returns each country's "name" value sorted by natural String order, which is case-sensitive.
	 */
	public List getCountryNames() {
		List<String> locations = new ArrayList<>();
		try {
			JSONObject rawCountries = (JSONObject) data.get("countries");
			Iterator<String> countriesIterator = rawCountries.keys();
			while (countriesIterator.hasNext()) {
				String rawCountryKey = countriesIterator.next();
				JSONObject rawCountry = rawCountries.getJSONObject(rawCountryKey);
				String countryName = rawCountry.get("name").toString();
				locations.add(countryName);

			}
		} catch (JSONException jsonError) {
			jsonError.printStackTrace();
		}
		Collections.sort(locations);
		return locations;
	}

	/**
	 * Asks the platform Geocoder for one address in the device's default locale, so the names it
	 * returns depend on that locale. Each missing field becomes the string "null", and no address
	 * or an IOException gives all three as "null", which pickBestMatch treats as no answer.
	 */
	String[] reverseGeocode(double latitudeDegrees, double longitudeDegrees) {
		Geocoder geo = new Geocoder(context, Locale.getDefault());
		String[] countryRegionSubregion;
		try {
			List<Address> addresses = geo.getFromLocation(latitudeDegrees, longitudeDegrees, 1);
			if (addresses.size() == 0)
				countryRegionSubregion = new String[]{"null","null","null"};
			else {
				String country = addresses.get(0).getCountryName();
				String region = addresses.get(0).getAdminArea();
				String subRegion = addresses.get(0).getLocality();
				if(country == null)
					country = "null";
				if(region == null)
					region = "null";
				if(subRegion == null)
					subRegion = "null";
				countryRegionSubregion = new String[]{country,region,subRegion};
			}
		} catch (IOException ioe) {
			countryRegionSubregion = new String[]{"null","null","null"};
		}
		return countryRegionSubregion;
	}


	/**
	 * Builds a new LocationCodec on each call from the country box; an unknown country name makes
	 * get throw JSONException.
	 */
	LocationCodec getCountryBounds(String countryName) throws JSONException {

		JSONObject jsonData1 = (JSONObject) data.get("countries");
		JSONObject jsonData2 = (JSONObject) jsonData1.get(countryName);
		JSONArray longsAndLats = (JSONArray) jsonData2.get("coordinates");
		double minLong = Double.parseDouble(longsAndLats.get(0).toString());
		double maxLong = Double.parseDouble(longsAndLats.get(1).toString());
		double minLat = Double.parseDouble(longsAndLats.get(2).toString());
		double maxLat = Double.parseDouble(longsAndLats.get(3).toString());
		LocationCodec codecCountry = new LocationCodec(minLong, maxLong, minLat, maxLat);
		return codecCountry;

	}

	/**
	 * The division name may carry the appended type, which is removed before lookup: "Ashanti
	 * Region" with type "Region" looks up "Ashanti". The center values are cast to Double, so they
	 * must be stored with a decimal part, whereas getDouble accepts the radius either way.
	 */
	GridCodec getSubdivisionBounds(String countryName, String regionName, String subregionName) throws JSONException {
		JSONObject countriesData = (JSONObject) data.get("countries");
		JSONObject countryData = (JSONObject) countriesData.get(countryName);
		String divisionType = (String) countryData.get("division_type");

		JSONObject divisionsData = (JSONObject) countryData.get("divisions");
		JSONObject divisionData = (JSONObject) divisionsData.get(regionName.replace(" " + divisionType, "")); // strip the division type added to the name
		JSONObject subdivisionsData = (JSONObject) divisionData.get("sub_divisions");
		JSONObject subdivisionData = (JSONObject) subdivisionsData.get(subregionName);
		JSONArray centerAndRadius = (JSONArray) subdivisionData.get("coordinates");
		String rawShape = (String) subdivisionData.get("type");
		double centerLatitude = (Double) centerAndRadius.get(0);
		double centerLongitude = (Double) centerAndRadius.get(1);
		double radius = centerAndRadius.getDouble(2);

		// The subdivision codec is built on top of its division codec, which is in turn built on
		// the country codec.
		LocationCoder codecRegion = getDivisionBounds(countryName, regionName);
		GridCodec codecSubregion = new GridCodec(codecRegion, centerLatitude, centerLongitude, radius, rawShape);
		return codecSubregion;
	}


	/**
	 * Strips the appended division type the same way as getSubdivisionBounds, then builds a
	 * LocationCoder from the division box nested in a new country codec. The four bounds are cast
	 * to Double and must therefore be stored as decimals.
	 */
	LocationCoder getDivisionBounds(String countryName, String divisionName) throws JSONException {
		JSONObject countriesData = (JSONObject) data.get("countries");
		JSONObject countryData = (JSONObject) countriesData.get(countryName);
		String divisionType = (String) countryData.get("division_type");
		JSONObject divisionsData = (JSONObject) countryData.get("divisions");
		JSONObject divisionData = (JSONObject) divisionsData.get(divisionName.replace(" " + divisionType, "")); // strip the division type added to the name
		JSONArray longsAndLats = (JSONArray) divisionData.get("coordinates");

		double minLong = (Double) longsAndLats.get(0);
		double maxLong = (Double) longsAndLats.get(1);
		double minLat = (Double) longsAndLats.get(2);
		double maxLat = (Double) longsAndLats.get(3);

		LocationCodec codecCountry = getCountryBounds(countryName);
		LocationCoder codecRegion = new LocationCoder(codecCountry, minLong, maxLong, minLat, maxLat);

		return codecRegion;
	}

	// Compares the bounds of every candidate with every other one and raises a candidate's score
	// when the point lies on its side of the plane through the nearest corners of both squares.
	public List rankCandidates(List possibleLocations, double latitudeDegrees, double longitudeDegrees) throws JSONException {
		List newList = new ArrayList();
		int size = possibleLocations.size();
		// A lone candidate, such as the empty placeholder, has nothing to be ranked against.
		if (size < 2)
			return possibleLocations;
		for (int c = 0; c < size; ++c) {
			Object[] candidate = (Object[]) possibleLocations.get(c);
			String[] nms = (String[]) candidate[0];
			String countryName = nms[0];
			String divisionName = nms[1];
			String subdivisionName = nms[2];
			double[] borderSquare = new double[4];
			if (!subdivisionName.equalsIgnoreCase("--null--"))
				borderSquare = (getSubdivisionBounds(countryName, divisionName, subdivisionName)).getBounds();
			else {
				JSONArray unhandledArr = (JSONArray) candidate[1];
				int size1 = unhandledArr.length();
				for (int x = 0; x < size1; ++x)
					borderSquare[x] = Double.parseDouble(unhandledArr.get(x).toString());
			}
			for (int z = 0; z < size; ++z) {
				if (c != z) {
					String[] nms1 = (String[]) ((Object[]) possibleLocations.get(z))[0];
					String countryName1 = nms1[0];
					String divisionName1 = nms1[1];
					String subdivisionName1 = nms1[2];
					double[] borderSquareSec = new double[4];
					if (!subdivisionName1.equalsIgnoreCase("--null--"))
						borderSquareSec = (getSubdivisionBounds(countryName1, divisionName1, subdivisionName1)).getBounds();
					else {
						JSONArray unhandledArr2 = (JSONArray) ((Object[]) possibleLocations.get(z))[1];
						int size2 = unhandledArr2.length();
						for (int d = 0; d < size2; ++d)
							borderSquareSec[d] = Double.parseDouble(unhandledArr2.get(d).toString());
					}

					// position of the other square along the longitude bounds
					boolean lowerLon = borderSquareSec[0] < borderSquare[0] && borderSquareSec[1] < borderSquare[1];
					boolean higherLon = borderSquareSec[0] > borderSquare[0] && borderSquareSec[1] > borderSquare[1];
					boolean spansLon = borderSquareSec[0] < borderSquare[0] && borderSquareSec[1] > borderSquare[1];
					// position of the other square along the latitude bounds
					boolean lowerLat = borderSquareSec[2] < borderSquare[2] && borderSquareSec[3] < borderSquare[3];
					boolean higherLat = borderSquareSec[2] > borderSquare[2] && borderSquareSec[3] > borderSquare[3];
					boolean spansLat = borderSquareSec[2] < borderSquare[2] && borderSquareSec[3] > borderSquare[3];

					double secLon = borderSquareSec[0];
					double lon = borderSquare[0];
					double secLat = borderSquareSec[2];
					double lat = borderSquare[2];
					int edgeMode;
					// Corners are picked per diagonal case: with this square at lon [0, 2], lat
					// [0, 2] and the other at [1, 3], [1, 3], the first point is (lat 2, lon 1),
					// the second is (lat 1, lon 2), and edgeMode is 2.
					if (higherLat && lowerLon) {
						lat = borderSquare[3];
						secLon = borderSquareSec[1];
						edgeMode = 2;
					} else if (higherLat && higherLon) {
						lat = borderSquare[3];
						lon = borderSquare[1];
						edgeMode = 2;
					} else if (lowerLat && lowerLon) {
						secLon = borderSquareSec[1];
						secLat = borderSquareSec[3];
						edgeMode = 1;
					} else if (lowerLat && higherLon) {
						lon = borderSquare[1];
						secLat = borderSquareSec[3];
						edgeMode = 1;
					} else {
						// When the other square extends past this one on every side, the point
						// cannot be split by a corner plane, so a point is added directly.
						if (spansLat && spansLon) {
							candidate[3] = ((Integer) candidate[3]) + 1;
						}
						edgeMode = 0;
					}

					if (edgeMode != 0) {
						// Each point becomes a 3D vector with x = sin(lon+180)·cos(lat+90)·R, y =
						// sin(lon+180)·sin(lat+90)·R and z = cos(lat+90)·R; planeZ is the height,
						// at the test point's x and y, of the plane through the origin and the two
						// corner vectors.
						double latRads1 = Math.toRadians(lat + 90.0);
						double lonRads1 = Math.toRadians(secLon + 180.0);
						double x1 = Math.sin(lonRads1) * earthRadius * Math.cos(latRads1);
						double y1 = Math.sin(lonRads1) * earthRadius * Math.sin(latRads1);
						double z1 = Math.cos(latRads1) * earthRadius;
						double latRads2 = Math.toRadians(secLat + 90.0);
						double lonRads2 = Math.toRadians(lon + 180.0);
						double x2 = Math.sin(lonRads2) * earthRadius * Math.cos(latRads2);
						double y2 = Math.sin(lonRads2) * earthRadius * Math.sin(latRads2);
						double z2 = Math.cos(latRads2) * earthRadius;
						double latRads3 = Math.toRadians(latitudeDegrees + 90.0);
						double lonRads3 = Math.toRadians(longitudeDegrees + 180.0);
						double x3 = Math.sin(lonRads3) * earthRadius * Math.cos(latRads3);
						double y3 = Math.sin(lonRads3) * earthRadius * Math.sin(latRads3);
						double z3 = Math.cos(latRads3) * earthRadius;
						double shared = z1 * y2;
						double planeZ = (y3 * (x1 * z2 - z1 * x2) - x3 * (z2 * y1 - shared)) / (x1 * y2 - x2 * y1);
						// The test point's side is 1 when it lies on or above the plane and 2
						// below it, and the candidate gains a point when that side equals the mode
						// chosen for the diagonal case.
						if (edgeMode == (z3 >= planeZ ? 1.0 : 2.0)) {
							candidate[3] = ((Integer) candidate[3]) + 1;
						}
					}
				}
			}
			newList.add(candidate);
		}
		return newList;
	}

	/**
	 * Removes dashes, turns every '0' into 'O' and every '1' into 'I', then groups by length: 9 as
	 * 3-3-3, 8 as 4-4, 7 as 4-3, 6 as 3-3, 5 as 2-3, and other lengths unchanged. "AB10C2D"
	 * becomes "ABIO-C2D".
	 */
	public static String formatCode(String code) {
		String formatted = code.replace("-", "").replace("0", "O").replace("1", "I");
		if (formatted.length() == 9) {
			formatted = formatted.substring(0, 3) + "-" + formatted.substring(3, 6) + "-" + formatted.substring(6, 9);
		} else if (formatted.length() == 8) {
			formatted = formatted.substring(0, 4) + "-" + formatted.substring(4, 8);
		} else if (formatted.length() == 7) {
			formatted = formatted.substring(0, 4) + "-" + formatted.substring(4, 7);
		} else if (formatted.length() == 6) {
			formatted = formatted.substring(0, 3) + "-" + formatted.substring(3, 6);
		} else if (formatted.length() == 5) {
			formatted = formatted.substring(0, 2) + "-" + formatted.substring(2, 5);
		}
		return formatted;
	}

	/**
	 * Opens the database and creates DATA_VERSION if it is absent, so that the query works on a
	 * fresh install. It is current when the asset version is not newer than the first stored row,
	 * and an empty table means not current. The database is closed before returning, so initialize
	 * must reopen it.
	 */
	public Boolean isDataCurrent(){
		Boolean isCurrent = false;
		myDatabase = context.openOrCreateDatabase("ALL_DATA", Context.MODE_PRIVATE, null);

		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS DATA_VERSION (_id INTEGER, dataVersion VARCHAR);");
		c = myDatabase.rawQuery("SELECT * from DATA_VERSION", null);
		if (c.moveToFirst()) {
			String oldVersion = c.getString(c.getColumnIndex("dataVersion"));
			if (compareVersions(versionNumber, oldVersion) != -1)
				isCurrent = true;
		}
		myDatabase.close();
		return isCurrent;
	}

	// returns -1 when v1 is newer, 0 when equal and 1 otherwise
	static int compareVersions(String v1, String v2) {
		String[] vals1 = v1.replace("v", "").replace(".", "a").split("a");
		String[] vals2 = v2.replace("v", "").replace(".", "a").split("a");
		if (Integer.parseInt(vals1[0]) > Integer.parseInt(vals2[0]))
			return -1;
		else if (Integer.parseInt(vals1[0]) == Integer.parseInt(vals2[0])) {
			if (Integer.parseInt(vals1[1]) > Integer.parseInt(vals2[1]))
				return -1;
			else if (Integer.parseInt(vals1[1]) == Integer.parseInt(vals2[1])) {
				if (Integer.parseInt(vals1[2]) > Integer.parseInt(vals2[2]))
					return -1;
				else if (Integer.parseInt(vals1[2]) == Integer.parseInt(vals2[2]))
					return 0;
			}
		}
		return 1;
	}

	/**
	 * Compares case-insensitively and replaces this one spelling with the other;
	 * checkLocationByName applies it to the division name before decoding.
	 */
	public String normalizeName(String name) {
		if (name.equalsIgnoreCase("Nuku'alofu"))
			name = "Nuku'alofa";
		return name;
	}
}
