/*
 * Adapts a list of SearchResult objects into rows of the detail_result layout, one row per result.
 * The adapter keeps its own reference to the passed list, not ArrayAdapter's storage, so getItem,
 * getCount and getView all index that list, and changes to it show after notifyDataSetChanged.
 */
package app.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorbedex.snoocode.R;

import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends ArrayAdapter
{
	LayoutInflater inflater;
	List items;
	
	
	public DetailAdapter( Context context, ArrayList items)
	{
		// Only the layout id goes to the superclass; the items stay in the field, which is why
		// getItem and getCount are overridden.
		super(context, R.layout.detail_result); 
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}
	
	
	

	@Override
	public SearchResult getItem( int position)
	{
		return (SearchResult)items.get(position);
	}
	
	
	
	@Override
	public int getCount()
	{
		return items.size();
	}
	

	@Override
	public long getItemId( int position)
	{
		return position;
	}

	

	@Override
	public View getView( int position, View view, ViewGroup parent)
	{
		if(view == null)
		{
			view = inflater.inflate(R.layout.detail_result, null);
		}
		
		// A fresh holder is built on every call and not kept on the view, so the three lookups run
		// each time a row is bound.
		LocationAdapter.RowHolder rowHolder = new LocationAdapter.RowHolder();
		rowHolder.name = view.findViewById(R.id.details_subdivision);
		rowHolder.division = view.findViewById(R.id.details_division);
		rowHolder.country = view.findViewById(R.id.details_country);
		
		String city = ((SearchResult)items.get(position)).city;
		String region = ((SearchResult)items.get(position)).region;
		String country = ((SearchResult)items.get(position)).country;
		
		// SearchResult keeps country, division and subdivision in city, region and country, so each
		// view gets its own level: the subdivision view shows "country", the country view "city".
		rowHolder.name.setText(country);
		rowHolder.division.setText(region);
		rowHolder.country.setText(city);
		
		rowHolder.applyStyle();
		
		return view;
	}

	
}
