/*
 * Adapts a list of two-element arrays, each holding an AddressRecord and a style string, into rows
 * of the pairing_item layout. getView unpacks each pair, fills the title, subtitle and code views,
 * alternates two background colors by row, and resets all text to normal weight. Each construction
 * reloads the asset font into a static field shared by every instance.
 */
package app.address;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dorbedex.snoocode.R;

import java.util.ArrayList;

public class PairAdapter extends ArrayAdapter implements Filterable
{
	LayoutInflater inflater;
	Context context;
	ArrayList items;
	public static Typeface fontTypeface;
	
	public static class ViewHolder
	{
		public TextView titleView;
		public TextView subtitleView;
		public TextView detailView;
		
		
		public ViewHolder()
		{
			super();
		}

		
		public void setNormalStyle( String style)
		{
			// The style argument is not used; all three fields always go back to normal weight.
			titleView.setTypeface(null, Typeface.NORMAL);
			subtitleView.setTypeface(null, Typeface.NORMAL);
			detailView.setTypeface(null, Typeface.NORMAL);
		}
	}


	public PairAdapter( Context context, ArrayList items)
	{
		// The layout given to the superclass is not the one rows use, since getView is overridden
		// and always inflates pairing_item.
		super(context, R.layout.chat_pair_deselected);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.items = items;
		fontTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-Light.ttf");
	}


	@Override
	public Object[] getItem( int position)
	{
		return (Object[])items.get(position);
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
	public View getView( final int position, View view, ViewGroup group)
	{
		AddressRecord record;

		if(view == null)
		{
			view = inflater.inflate(R.layout.pairing_item, null);
		}

		// Even positions get blue_light and odd ones blue_light_2; both branches set a color, so a
		// recycled view never keeps the previous row's background.
		if(position % 2 == 0)
		{
			view.setBackgroundColor(context.getResources().getColor(R.color.blue_light));
		}
		else
		{
			view.setBackgroundColor(context.getResources().getColor(R.color.blue_light_2));
		}
		
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.titleView = view.findViewById(R.id.details_subdivision);
		viewHolder.subtitleView = view.findViewById(R.id.details_division);
		viewHolder.detailView = view.findViewById(R.id.external_primary);
		// Element 0 of each pair must be an AddressRecord and element 1 a String, or these casts
		// throw ClassCastException.
		record = (AddressRecord)((Object[])items.get(position))[0];
		String style = (String)((Object[])items.get(position))[1];
		String division = record.getDivision();
		String subdivision = record.getSubdivision();
		String code = record.getCode();
		// The title shows the subdivision and the subtitle the division.
		viewHolder.titleView.setText(subdivision);
		viewHolder.subtitleView.setText(division);
		viewHolder.detailView.setText(code);
		viewHolder.setNormalStyle(style);
		
		
		return view;
	}

}
