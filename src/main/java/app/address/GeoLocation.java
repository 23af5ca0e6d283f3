/*
 * Holds one geographic place: its country, division, subdivision, display text, code, extras and
 * coordinates, both as doubles and as whole-number forms. Instances order by sortKey through
 * Comparable, so sorting a list of them puts lower keys first. toMap exports the fields under
 * fixed snake_case keys.
 */
package app.address;

import java.util.HashMap;

public class GeoLocation implements Comparable
{
	public String country;

	public String division;
	public String subdivision;

	public String extension;

	public String display;
	public String code;

	public String extras = "";

	public double latitude;
	public double longitude;

	/**
	 * Separate whole-number forms of the position, set on their own and never derived from
	 * latitude or longitude here.
	 */
	public int latitudeNumber = 0;
	public int longitudeNumber = 0;

	/**
	 * Neither has a setter, so callers assign the public fields directly; neither is exported by
	 * toMap.
	 */
	public double score = 0;
	public double sortKey = 0.0;

	public GeoLocation () {}

	public void setDivision (String division)
	{
		this.division = division;

	} /* setDivision() */

	public void setExtension (String extension)
	{
		this.extension = extension;

	} /* setExtension() */

	public void setExtras (String extras)
	{
		this.extras = extras;

	} /* setExtras() */

	public void setLatitude (double latitude)
	{
		this.latitude = latitude;

	} /* setLatitude() */

	public void setLatitudeNumber (int latitudeNumber)
	{
		this.latitudeNumber = latitudeNumber;

	} /* setLatitudeNumber() */

	public void setLongitude (double longitude) 
	{
		this.longitude = longitude;

	} /* setLongitude() */

	public void setLongitudeNumber (int longitudeNumber)
	{
		this.longitudeNumber = longitudeNumber;

	} /* setLongitudeNumber() */

	public void setSubdivision (String subdivision)
	{
		this.subdivision = subdivision;

	} /* setSubdivision() */

	public int compareSortKey (GeoLocation other)
	{
		// Compares the keys rather than subtracting them, so fractional differences are kept, e.g.
		// 0.3 against 0.1 gives 1; if either key is NaN both tests fail and 0 is returned.
		return ((this.sortKey > other.getSortKey ()) ? 1 : ((this.sortKey < other.getSortKey ()) ? -1 : 0));

	} /* compareSortKey() */

	public int compareTo (Object instance)
	{
		// The cast means a non-GeoLocation argument throws ClassCastException.
		return (compareSortKey ((GeoLocation) instance));

	} /* compareTo() */

	public String getExtras () { return (this.extras); }

	/**
	 * Coordinates are boxed into Double and Integer values; unset string fields are stored as null
	 * values under their keys.
	 */
	public HashMap toMap ()
	{
		HashMap hash = new HashMap ();

		hash.put ("country", this.country);

		hash.put ("division", this.division);
		hash.put ("subdivision", this.subdivision);

		hash.put ("display", this.display);
		hash.put ("code", this.code);

		hash.put ("extension", this.extension);
		hash.put ("extras", this.extras);

		hash.put ("latitude", this.latitude);
		hash.put ("longitude", this.longitude);

		hash.put ("latitude_number", this.latitudeNumber);
		hash.put ("longitude_number", this.longitudeNumber);

		return (hash);

	} /* toMap() */

	public int getLatitudeNumber () { return (this.latitudeNumber); }

	public int getLongitudeNumber () { return (this.longitudeNumber); }

	public double getScore () { return (this.score); }

	public double getSortKey () { return (this.sortKey); }

	public void setCode (String code)
	{
		this.code = code;

	} /* setCode() */

	public void setCountry (String country)
	{
		this.country = country;

	} /* setCountry() */

	public void setDisplay (String display)
	{
		this.display = display;

	} /* setDisplay() */

} /* GeoLocation() */
