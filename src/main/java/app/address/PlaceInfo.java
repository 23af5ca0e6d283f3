/*
 * Holds a place's details as public fields, defaulting to "NA" text and coordinates outside valid
 * ranges.
 */
package app.address;

public class PlaceInfo
{
	public String name = "NA";
	public String address = "NA";
	public String phone = "NA";
	public String website = "NA";
	public String hours = "NA";
	public double latitude = -404;
	public double longitude = -404;
	
	
	public PlaceInfo()
	{
		super();
	}
}
