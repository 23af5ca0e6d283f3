/*
 * Adapts a list of strings into rows of the string layout, reading from its own list instead of
 * ArrayAdapter's storage, so getItem, getCount and getView all use the list passed in.
 */
package app.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorbedex.snoocode.R;

import java.util.List;

public class StringListAdapter extends ArrayAdapter
{
	
	
	LayoutInflater inflater;
	List items;
	
	public StringListAdapter( Context c, List items)
	{
		super(c, R.layout.string);
	    this.inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}
	

	@Override
	public String getItem( int position)
	{
		// Every element must be a String; any other type throws ClassCastException here and in
		// getView.
		return (String)items.get(position);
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
		if (view == null) {
			view = inflater.inflate(R.layout.string, null);
		}
		TextView textView = view.findViewById(R.id.str_string);
		textView.setText(getItem(position));
		
		return view;
	}

	
}
