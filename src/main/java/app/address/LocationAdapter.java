/*
 * Feeds a list of SearchResult rows to an autocomplete view and filters them as the user types.
 * The constructor takes the full list and per-letter lists from the application's AppState. The
 * filter normalizes the typed text, takes the list for its first letter, scores each entry, keeps
 * entries whose country, region or city starts with the text and sorts them by rank, highest
 * first. publishResults swaps the shown list, and getView inflates each row and styles it through
 * RowHolder.
 */
package app.address;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbedex.snoocode.AppState;
import com.dorbedex.snoocode.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LocationAdapter extends ArrayAdapter implements Filterable
{
	/**
	 * Static, so all instances share it; each construction reloads it from the asset.
	 */
	public static Typeface typeface;

	LayoutInflater inflater;
	Context context;

	List prefixMatches = new ArrayList ();
	List filtered = new ArrayList ();
	List allItems;
	/**
	 * Starts as the same list object as allItems and is replaced by each published filter result;
	 * getCount, getItem and getView all read it.
	 */
	List displayed;
	LocationFilter filter = new LocationFilter ();

	String countryKey;
	String divisionKey;
	String subdivisionKey;

	/**
	 * Maps "*" and each lowercase letter to a prebuilt list from AppState.
	 */
	HashMap listsByLetter;

	AppState appState;

	public LocationAdapter (Context context)
	{
		super (context, R.layout.address_prompt_terse_location_row);
		this.inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.appState = (AppState) context.getApplicationContext ();

		this.allItems = this.displayed = appState.allLocationList;

		this.listsByLetter = new HashMap () {{
        put ("*", appState.allLocationList);
        put ("a", appState.aLocationList);
        put ("b", appState.bLocationList);
        put ("c", appState.cLocationList);
        put ("d", appState.dLocationList);
        put ("e", appState.eLocationList);
        put ("f", appState.fLocationList);
        put ("g", appState.gLocationList);
        put ("h", appState.hLocationList);
        put ("i", appState.iLocationList);
        put ("j", appState.jLocationList);
        put ("k", appState.kLocationList);
        put ("l", appState.lLocationList);
        put ("m", appState.mLocationList);
        put ("n", appState.nLocationList);
        put ("o", appState.oLocationList);
        put ("p", appState.pLocationList);
        put ("q", appState.qLocationList);
        put ("r", appState.rLocationList);
        put ("s", appState.sLocationList);
        put ("t", appState.tLocationList);
        put ("u", appState.uLocationList);
        put ("v", appState.vLocationList);
        put ("w", appState.wLocationList);
        put ("x", appState.xLocationList);
        put ("y", appState.yLocationList);
        put ("z", appState.zLocationList);
      }};

		this.typeface = Typeface.createFromAsset (context.getAssets (), "fonts/Ubuntu-Light.ttf");

	} /* LocationAdapter() */

	/**
	 * Returns null for any key that is not in the map, e.g. a digit or a letter that normalize
	 * leaves accented.
	 */
	List lookupPrefix (String prefix)
	{
		return (List) this.listsByLetter.get (prefix);

	} /* lookupPrefix() */

	public SearchResult getItem (int index)
	{
		return (SearchResult) this.displayed.get (index);

	} /* getItem() */

	/**
	 * Lowercases and then removes the listed accents, e.g. "Évora" becomes "evora"; characters
	 * outside the list are left as they are.
	 */
	String normalize (String term)
	{
		return term.toLowerCase ()
			.replace ("à", "a")
			.replace ("á", "a")
			.replace ("â", "a")

			.replace ("ç", "c")

			.replace ("é", "e")
			.replace ("è", "e")
			.replace ("ê", "e")
			.replace ("ë", "e")

			.replace ("î", "i")
			.replace ("ï", "i")

			.replace ("ö", "o")
			.replace ("ô", "o")

			.replace ("ü", "u")
			.replace ("û", "u")
			.replace ("ù", "u")
			.replace ("ú", "u")

			.replace ("ñ", "n");

	} /* normalize() */

	public int getCount()
	{
		return this.displayed.size ();

	} /* getCount() */

	public Filter getFilter() { return(this.filter); }

  private class LocationFilter extends Filter
  {
  	protected FilterResults performFiltering (CharSequence constraint)
  	{		
			String filterString = constraint.toString ();
			FilterResults results = new FilterResults ();

			// An empty constraint restores the full list instead of matching everything.
			if ((filterString != null) && (filterString.length () > 0))
				{
				filterString = normalize (filterString);

				// get all the locations that have a term that starts with this as toplevel
				int filterLength = filterString.length ();
				// Only the first character picks the candidate list; the rest of the text is
				// checked by the prefix tests below.
				String toplevel = Character.toString (filterString.charAt (0));

				prefixMatches = lookupPrefix (toplevel);

				// Characters without a letter list fall back to searching every entry.
				if (prefixMatches == null) prefixMatches = allItems;
			
				// check list of all possible terms, into a new list so the one shown stays whole
				filtered = new ArrayList ();

				for (int index = 0; index < prefixMatches.size (); index++)
					{
					SearchResult searchResult = (SearchResult) prefixMatches.get (index);
					String countryIndex = normalize (searchResult.country);
					String regionIndex = normalize (searchResult.region);
					String cityIndex = normalize (searchResult.city);

					Log.v ("filter_option", cityIndex + "~" + regionIndex + "~" + countryIndex);
		
					short score = 0;
					short countryMatch = 0;
					short regionMatch = 0;
					short cityMatch = 0;

					boolean countryKeyMatch = false;
					boolean divisionKeyMatch = false;
					boolean subdivisionKeyMatch = false;
		
					// entries with neither region nor country start with a base score
					if ((countryIndex.equalsIgnoreCase ("--null--")) && (regionIndex.equalsIgnoreCase ("--null--")))
						score = 1;

					// Entries whose city and region are equal after normalizing get one point,
					// e.g. city "Berlin" with region "Berlin".
					if (cityIndex.equalsIgnoreCase (regionIndex)) score++;

					// Prefix test on the normalized country; the length check keeps substring in
					// range, and a null marker never counts as a match.
					if ((countryIndex.length () >= filterLength) && (filterString.equalsIgnoreCase (countryIndex.substring (0, filterLength))))
						{
						if (!(countryIndex.equalsIgnoreCase ("--null--")))
							countryMatch = 1;
						}

					if ((regionIndex.length () >= filterLength) && (filterString.equalsIgnoreCase (regionIndex.substring (0, filterLength))))
						{
						if (!(regionIndex.equalsIgnoreCase ("--null--")))
							regionMatch = 1;
						}

					if (cityIndex.length () >= filterLength)
						{
						if (filterString.equalsIgnoreCase (cityIndex.substring (0, filterLength)))
							cityMatch = 1;
						}

					// The app state texts are compared with the raw, unnormalized fields: last
					// address text with the city, last version text with the region, last code
					// text with the country.
					countryKey = appState.lastAddressText;
					countryKeyMatch = countryKey.equalsIgnoreCase (searchResult.city);

					divisionKey = appState.lastVersionText;
					divisionKeyMatch = divisionKey.equalsIgnoreCase (searchResult.region);

					subdivisionKey = appState.lastCodeText;
					subdivisionKeyMatch = subdivisionKey.equalsIgnoreCase (searchResult.country);

					// increase the ranking for the fuzzy matches
					if (countryMatch == 1) score += 3;
					if (regionMatch == 1) score += 2;
					if (cityMatch == 1) score += 1;
				
					// increase ranking for matches against the keys held in the app state
					if (countryKeyMatch) score += 3;
					if (divisionKeyMatch) score += 2;
					if (subdivisionKeyMatch) score += 1;

					// The rank is written onto the shared SearchResult, so it also changes the
					// object held in the AppState lists.
					searchResult.rank = score;

					// The app-state bonuses only reorder entries; an entry still needs a country,
					// region or city prefix match to be kept.
					if ((cityMatch == 1) || (regionMatch == 1) || (countryMatch == 1))
						filtered.add (searchResult);
					}

			 	// SearchResult compares by rank, so reverseOrder puts the highest rank first.
			 	Collections.sort (filtered, Collections.reverseOrder ());

		    results.values = filtered;
		    results.count = filtered.size ();
				}
			else
				{
		    results.values = allItems;
		    results.count = allItems.size ();
				}

			return (results);
			
    } /* performFiltering() */

    @SuppressWarnings("unchecked")
    protected void publishResults (CharSequence constraint, FilterResults results)
    {
        // Replaces the shown list on the UI thread, then tells the widget to redraw.
        displayed = (ArrayList<SearchResult>) results.values;
        LocationAdapter.this.notifyDataSetChanged ();
    
    } /* publishResults() */
    
  } /* Locationfilter */

	/**
	 * Styles one row's labels, hiding those whose text is a null marker or a known region name, in
	 * the same way as AddressLayout.layout.
	 */
	public static class RowHolder
	{
		public TextView name;
		public TextView division;
		public TextView country;

		public ImageView flag; 

		/**
		 * Division texts that hide the division label; indexOf matches them exactly and with case.
		 */
		public ArrayList knownRegions = new ArrayList ();
		int textLevel = 0;

		protected RowHolder ()
		{
			this (0);

		} /* RowHolder() */

		public RowHolder (int level)
		{
			knownRegions.add ("Mali Region");
			knownRegions.add ("Central African Republic (CAR) Prefecture");
			knownRegions.add ("Chad Region");
			knownRegions.add ("Ethiopia Region");
			knownRegions.add ("Abidjan District");
			knownRegions.add ("Portugal District");
			knownRegions.add ("Yamoussoukro District");
			knownRegions.add ("Germany");
			knownRegions.add ("Vietnam Province");
			knownRegions.add ("Mexico State");

			textLevel = level;
		} /* RowHolder() */

		/**
		 * Name and division are reset to their base size and weight first; the level only changes
		 * sizes when it is 1 or 2.
		 */
		public void applyStyle ()
		{
			boolean nameEdited = true;
			boolean divisionEdited = true;

			name.setTypeface (null, Typeface.BOLD);
			name.setTextSize (TypedValue.COMPLEX_UNIT_SP, 14);

			if (division != null)
				{
				division.setTypeface (null, Typeface.NORMAL); 
				division.setTextSize (TypedValue.COMPLEX_UNIT_SP, 13);
				}

			if (country != null)
				{
				country.setTypeface (null, Typeface.NORMAL); 
				country.setTextSize (TypedValue.COMPLEX_UNIT_SP, 12);
				}

			String newName = name.getText ().toString ();
			String newDivision = division.getText ().toString ();

			if ((newName.equalsIgnoreCase ("--null--")) || (newName.equalsIgnoreCase ("null")))
				{
				name.setVisibility (View.GONE);
				division.setTypeface (null, Typeface.BOLD);
				if ((textLevel == 1) || (textLevel == 2)) division.setTextSize (TypedValue.COMPLEX_UNIT_SP, 12);
				nameEdited = false;
				}
			else
				{
				name.setVisibility (View.VISIBLE);
				if ((textLevel == 1) || (textLevel == 2)) name.setTextSize (TypedValue.COMPLEX_UNIT_SP, 12);
				}

			// A hidden division together with a hidden name makes the country label the bold one
			// below.
			if ((newDivision.equalsIgnoreCase ("--null--")) || (newDivision.equalsIgnoreCase ("null")) || (knownRegions.indexOf (newDivision) != -1))
				{
				division.setVisibility (View.GONE);
				divisionEdited = false;
				}
			else
				{
				division.setVisibility (View.VISIBLE);
				}

			if (!(nameEdited || divisionEdited))
				{
				country.setTypeface (null, Typeface.BOLD);
				if (textLevel == 1) country.setTextSize (TypedValue.COMPLEX_UNIT_SP, 19);
				else if (textLevel == 2) country.setTextSize (TypedValue.COMPLEX_UNIT_SP, 16);
				}

		} /* applyStyle() */

	} /* RowHolder */
	
	public long getItemId (int position) { return position; }

	public View getView (int position, View row, ViewGroup parent)
	{
		// A recycled row is reused; a new one is inflated only when none is given.
		if (row == null) row = inflater.inflate (R.layout.address_prompt_terse_location_row, null);

		// format children
		if (position % 2 == 0)
			row.setBackgroundColor (context.getResources ().getColor (R.color.list_background_light));
		else
			row.setBackgroundColor (context.getResources ().getColor (R.color.list_background_dark));

		// set up row holder
		RowHolder rowHolder = new RowHolder ();
	
		rowHolder.name = row.findViewById (R.id.address_prompt_location_name);
	
		rowHolder.division = row.findViewById (R.id.address_prompt_location_division);
		rowHolder.country = row.findViewById (R.id.address_prompt_location_country);
	
		rowHolder.flag = row.findViewById (R.id.address_prompt_location_flag);

		String city = ((SearchResult) displayed.get (position)).city;
		String division = ((SearchResult) displayed.get (position)).region;
		String country = ((SearchResult) displayed.get (position)).country;

		// The name label gets the country, and the country label gets the city.
		rowHolder.name.setText (country);
		rowHolder.division.setText (division);
		rowHolder.country.setText (city);

		rowHolder.applyStyle (); 

		return (row);

	} /* getView() */

} /* adapter */
