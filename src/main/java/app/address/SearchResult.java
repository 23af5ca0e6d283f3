/*
 * Holds one place offered by the location search: city, region, country, an optional code, the raw
 * parts and coordinates. Its rank, set by the adapter's filter, defines the natural order.
 */
package app.address;

import java.io.Serializable;

public class SearchResult implements Comparable, Serializable
{
	public String city;
	public String region;
	public String country;

	public String code;
	public String parts [];

	public int rank;

	public double latitude;
	public double longitude;

	public int latitudeNumber;
	public int longitudeNumber;

	/**
	 * parts must hold at least four entries (city, region, country, code) and latLng at least two.
	 */
	public SearchResult (String[] parts, double[] latLng, int rank)
	{
		this.parts = parts;

		this.rank = rank;

		this.code = parts[3];

		this.city = parts[0];
		this.region = parts[1];
		this.country = parts[2];

		// The casts drop the fraction toward zero, e.g. 48.9 gives 48 and -3.7 gives -3.
		this.latitudeNumber = (int) latLng[0];
		this.longitudeNumber = (int) latLng[1];

		// Exact coordinates are read only when exactly four values are given.
		if (latLng.length == 4)
			{
			this.latitude = latLng[2];
			this.longitude = latLng[3];
			}

	} /* SearchResult() */

	public SearchResult (String city, String region, String country, int rank)
	{
		this.city = city;
		this.region = region;
		this.country = country;

		this.rank = rank;

		// Builds the same four-slot layout as the other constructor, with no code.
		this.parts = new String[4];

		this.parts[0] = this.city;		
		this.parts[1] = this.region;		
		this.parts[2] = this.country;		
		this.parts[3] = null;

	} /* SearchResult() */

	public int compareRank (SearchResult other)
	{
		// A positive result means this result ranks higher.
		return (this.rank - other.rank);

	} /* compareRank() */

	public int compareTo (Object instance)
	{
		return (compareRank ((SearchResult) instance));

	} /* compareTo () */	

	/**
	 * Joins the three names with no separator, e.g. "BerlinBerlinGermany".
	 */
	public String toString () { return (this.city + this.region + this.country); }

} /* SearchResult */
