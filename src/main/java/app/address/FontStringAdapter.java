/*
 * Adapts a string array for a spinner, inflating spinner_item for both the closed view and the
 * drop-down rows. The font loaded from assets at construction is applied only in getView, so the
 * selected item shows it while drop-down rows keep the layout's own typeface.
 */
package app.address;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorbedex.snoocode.R;

public class FontStringAdapter extends ArrayAdapter
{
	String[] items;
	LayoutInflater inflater;
	Typeface font;
	Activity activity;
	
	
	public FontStringAdapter( Activity activity, String[] items)
	{
		super(activity, R.layout.spinner_item);
		inflater = activity.getLayoutInflater();
		font = Typeface.createFromAsset(activity.getAssets(), "fonts/Ubuntu-Light.ttf");
		this.activity = activity;
		this.items = items;
	}


	@Override
	public int getCount()
	{
		// A null array gives an empty spinner instead of failing here.
		return items == null ? 0 : items.length;
	}
	
	

	
	
	

	@Override
	public View getDropDownView( int position, View view, ViewGroup parent)
	{
		if(view == null)
		{
			view = inflater.inflate(R.layout.spinner_item, parent, false);
		}
		
		TextView textView = view.findViewById(R.id.spinner_text);
		
		textView.setText(items[position]);
		
		return view;
	}


	@Override
	public Object getItem( int position)
	{
		return items[position];
	}


	@Override
	public long getItemId( int position)
	{
		return position;
	}


	@Override
	public View getView( int position, View view, ViewGroup parent)
	{
		// This local inflater shadows the field; both come from the same activity.
		LayoutInflater inflater = activity.getLayoutInflater();
		
		if(view == null)
		{
			view = inflater.inflate(R.layout.spinner_item, parent, false);
		}
		
		TextView textView = view.findViewById(R.id.spinner_text);
		
		textView.setTypeface(font);
		textView.setText(items[position]);
		
		return view;
	}


	@Override
	public boolean isEnabled( int position)
	{
		return true;
	}
	
}
