/*
 * Supplies icon-and-label rows to an Android list from its own items list rather than
 * ArrayAdapter's internal array. getItem, getCount and getView all read from items. Each item is
 * an Object[] of {id, drawable resource, label}.
 */
package app.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbedex.snoocode.R;

import java.util.ArrayList;

public class CountryAdapter extends ArrayAdapter {
    ArrayList items;
    LayoutInflater inflater;

    /**
     * country must not be null. A case-insensitive "Ghana" adds a local row first, so for "ghana"
     * position 0 holds id 0 and position 1 holds id 1. For any other country, the single Uber row
     * sits at position 0.
     */
    public CountryAdapter(Context context, String country) {
        super(context, R.layout.listitem_address); // layout file

        items = new ArrayList();

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (country.equalsIgnoreCase("Ghana")) {
            items.add(new Object[]{0, R.drawable.country_ghana_icon, context.getResources().getString(R.string.other_addresses)});
        }

        items.add(new Object[]{1, R.drawable.uber_icon, "Uber"});
    }

    @Override
    public Object[] getItem(int position) {
        return (Object[]) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the list position, not the id stored in element 0 of the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listitem_address, null); // layout file

        ImageView imgView = convertView.findViewById(R.id.iconAddressLogo);
        TextView txtView = convertView.findViewById(R.id.txtAddressLabel);

        imgView.setImageResource((Integer)((Object[]) items.get(position))[1]);
        txtView.setText((String)((Object[]) items.get(position))[2]);

        return convertView;
    }
}
