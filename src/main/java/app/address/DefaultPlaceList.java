/*
 * Declares a subclass of AddressLayout that adds no members or behavior.
 */
package app.address;

public class DefaultPlaceList extends AddressLayout
{
	
}
