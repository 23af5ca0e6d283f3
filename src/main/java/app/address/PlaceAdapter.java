/*
 * Adapts a list of AddressRecord objects into selectable, filterable rows showing code,
 * description, a translated category label and a clearance-colored icon, with a button that opens
 * a detail dialog. The field items holds the full list and visibleItems the one rows are drawn
 * from; the filter replaces visibleItems and resets the selection, since selections are keyed by
 * visible position. Category labels come from matching the record's category in three fixed lists
 * and taking the entry at the same index in the categories string array.
 */
package app.address;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorbedex.snoocode.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaceAdapter extends ArrayAdapter
{
	/**
	 * Extends the shared row holder with the views of one place row; getView fills a new instance
	 * on every call.
	 */
	public static class PlaceViewHolder extends LocationAdapter.RowHolder
	{
		TextView primaryView;
		TextView secondaryView;
		TextView categoryView;
		ImageView statusIcon;
		ConstraintLayout container;
		Button actionButton;
		
		PlaceViewHolder()
		{
			super();
		}
	}
	
	Context context;
	LayoutInflater inflater;
	ArrayList visibleItems;
	ArrayList items;
	/**
	 * Maps visible row positions to a selected flag; deselect removes a key while setSelected can
	 * also store false, and absent keys read as false.
	 */
	SparseBooleanArray selectedPositions;
	PlaceFilter filter;
	ArrayList filteredItems = new ArrayList();
	AlertDialog detailDialog;
	
	/**
	 * Strings from the categories array, indexed by the position a category has in the three lists
	 * below.
	 */
	List translations;
	
	int selectedLanguage = 0;
	
	
	public PlaceAdapter( Context context, ArrayList items)
	{
		super(context, R.layout.external_place);
		filter = new PlaceFilter();
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.visibleItems = items;
		selectedPositions = new SparseBooleanArray();
		this.context = context;
		translations = Arrays.asList(context.getResources().getStringArray(R.array.categories));
	}


	public void clearSelection()
	{
		// Keys are row positions in visibleItems; publishResults clears them with the list.
		selectedPositions = new SparseBooleanArray();
		notifyDataSetChanged();
	}


	/**
	 * Returns the live array; clearSelection replaces the field, so a reference taken earlier
	 * keeps the old selections.
	 */
	public SparseBooleanArray getSelectedPositions()
	{
		return selectedPositions;
	}


	public ArrayList getVisibleItems()
	{
		return visibleItems;
	}


	@Override
	public AddressRecord getItem( int position)
	{
		return (AddressRecord)visibleItems.get(position);
	}


	public boolean isSelected( int position)
	{
		return selectedPositions.get(position);
	}


	public void deselect( int position)
	{
		selectedPositions.delete(position);
		Log.v("selected", "not-selected");
		notifyDataSetChanged();
	}


	public void setSelected( int position, boolean value)
	{
		selectedPositions.put(position, value);
		Log.v("selected", "selected");
		notifyDataSetChanged();
	}


	@Override
	public int getCount()
	{
		return visibleItems.size();
	}


	@Override
	public Filter getFilter()
	{
		return filter;
	}


	@Override
	public long getItemId( int position)
	{
		return position;
	}


	@Override
	public View getView( int position, View view, ViewGroup group)
	{
		final 
		AddressRecord record = (AddressRecord)visibleItems.get(position);
		
		if(view == null)
		{
			view = inflater.inflate(R.layout.content_place_attributes, null);
			
		}
			final String country = record.getCountry();
			final String division = record.getDivision();
			final String subdivision = record.getSubdivision();
			final String code = record.getCode();
			final String desc = record.getDescription();
			final int clearance = record.getClearanceLevel();
			
			String type = record.getCategory(); 
			
			// Spanish takes priority, then French, then English: if the category is in a list, the
			// label is the translations entry at its index there, otherwise the next step's
			// result, ending with the raw category. For example, "Eatery" is only in
			// englishCategories, at index 4, so all three steps yield translations.get(4); a
			// category in no list shows unchanged. The categories array needs at least 16 entries,
			// or a match at a high index throws.
			String englishType = englishCategories.contains(type) ? (String)translations.get(englishCategories.indexOf(type)) : record.getCategory() ;
			String frenchType = frenchCategories.contains(type) ? (String)translations.get(frenchCategories.indexOf(type)) : englishType;
			final String spanishType = spanishCategories.contains(type) ? (String)translations.get(spanishCategories.indexOf(type)) : frenchType;
			
			if(position % 2 == 0)
			{// even rows get an off-white background
				view.setBackgroundColor(context.getResources().getColor(R.color.offwhite));
			}
			else
			{// odd rows white, so a recycled or deselected row loses its earlier color
				view.setBackgroundColor(context.getResources().getColor(R.color.white));
			}

			PlaceViewHolder holder = new PlaceViewHolder();
			holder.primaryView = view.findViewById(R.id.external_primary);
			holder.statusIcon = view.findViewById(R.id.external_status_icon);
			holder.secondaryView = view.findViewById(R.id.external_secondary);
			holder.categoryView = view.findViewById(R.id.external_category);
			holder.container = view.findViewById(R.id.external_container);//main content container
			holder.actionButton = view.findViewById(R.id.external_options_button);
			holder.primaryView.setText(code);
			holder.secondaryView.setText(desc);
			// Spaces are removed before testing, so a blank label or one like "N A" or "na" hides
			// the category view; GONE also frees its space in the row.
			if ((!spanishType.replace(" ", "").equalsIgnoreCase("")) && !spanishType.replace(" ", "").equalsIgnoreCase("NA"))
			{
				holder.categoryView.setVisibility(View.VISIBLE);
				holder.categoryView.setText(spanishType);
			}
			else
			{
				holder.categoryView.setVisibility(View.GONE);
			}
			
			
			
			// A new listener is set on every bind, replacing the one a recycled view had, so the
			// button always opens the dialog for this row's record.
			holder.actionButton.setOnClickListener(new View.OnClickListener(){
			
			
				@Override
				public void onClick(View clicked)
				{//if the type is available, format it so it can be pushed into the detail dialog
					// Here the empty test runs before spaces are removed, so an all-space label is
					// wrapped in parentheses and passed to the dialog.
					String type = !(spanishType.equalsIgnoreCase("")) && !spanishType.replace(" ", "").equalsIgnoreCase("NA") ? "("+spanishType+")" : "";
					showDetailDialog(country, division, subdivision, code, desc, type);
				}
			
			});
			
			int iconColor;
			
			// Clearance 0 gets deepgreen; every other value, negatives included, gets darkring.
			if(clearance == 0)
			{// the icon color reflects the clearance level
				iconColor = context.getResources().getColor(R.color.deepgreen);
			}
			else
			{
				iconColor = context.getResources().getColor(R.color.darkring);
			}
			holder.statusIcon.setBackgroundColor(iconColor);
			//if the address is selected, change its background color to indicate selection
			if(selectedPositions.get(position))
			{
				// Set after the alternating color, so selection overrides it; an unselected row
				// keeps the stripe set above.
				view.setBackgroundColor(context.getResources().getColor(R.color.green_off));
			}
			
			
			
			
		
		return view;
	}
	

	/**
	 * Builds a new dialog on each call and stores it in detailDialog, which the close button's
	 * listener reads when clicked, so it dismisses the most recently shown dialog.
	 */
	public void showDetailDialog( String country, String division, String subdivision, String code, String desc, String type)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
		View view = inflater.inflate(R.layout.dialog_address_details, null);
		Button closeButton = view.findViewById(R.id.details_close_button);
		TextView typeView = view.findViewById(R.id.details_type_value);
		
		TextView codeView = view.findViewById(R.id.external_primary);
		TextView descView = view.findViewById(R.id.external_secondary);
		LocationAdapter.RowHolder rowHolder = new LocationAdapter.RowHolder(2);
		rowHolder.country = view.findViewById(R.id.details_country);
		rowHolder.division = view.findViewById(R.id.details_division);
		rowHolder.name = view.findViewById(R.id.details_subdivision);
		descView.setText(desc);
		rowHolder.country.setText(country);
		rowHolder.division.setText(division);
		rowHolder.name.setText(subdivision);
		rowHolder.applyStyle();
		codeView.setText(code);
		typeView.setText(type);
		
		// The caller passes an empty string when the category label is blank or NA, and that hides
		// the type view.
		if(type.equalsIgnoreCase(""))
		{
			typeView.setVisibility(View.GONE);
		}
		
		
		closeButton.setOnClickListener(new View.OnClickListener(){


				@Override
				public void onClick(View clicked) 
				{
					detailDialog.dismiss();
				}

		});
		
		builder.setView(view);
		detailDialog = builder.create();
		detailDialog.show();
		
	}
	
	/**
	 * Entries are matched by position across the three lists and the categories array, so adding,
	 * removing or reordering one entry means changing all four together.
	 */
	ArrayList englishCategories = new ArrayList()
	{
		{
			add("Categories");
			add("Hospitality Establishment");
			add("Health Facility");
			add("Religious Organization");
			add("Eatery");
			add("Shopping Mall");
			add("Mini Mart");
			add("Police Station");
			add("Office");
			add("Academic Institution");
			add("Tourist Attraction");
			add("Residence");
			add("Post Office");
			add("Market");
			add("Fuel Station");
			add("Store");
		}
	};
	
	ArrayList frenchCategories = new ArrayList()
	{
		{
			add("Catégories");
			add("Établissement d'accueil");
			add("Établissement de santé");
			add("Organisation Religieuse");
			add("Restaurant");
			add("Centre Commercial");
			add("Supérette");
			add("Poste de police");
			add("Bureau");
			add("Institution académique");
			add("Attraction touristique");
			add("Résidence");
			add("Bureau de poste");
			add("Marché");
			add("Station Essence");
			add("Almacenar");
		}

	};
	
	ArrayList spanishCategories = new ArrayList()
	{
		{
			add("Categorías");
			add("Establecimiento de hospitalidad");
			add("Facilidad de salud");
			add("Organización Religiosa");
			add("Restaurante");
			add("Centro Comercial");
			add("Minimercado");
			add("Estación de policía");
			add("Oficina");
			add("Institución académica");
			add("Atracción turística");
			add("Residencia");
			add("Oficina postal");
			add("Mercado");
			add("Gasolinera");
			add("Le Magasin");
		}
	};






	private class PlaceFilter extends Filter
	{
		/**
		 * Android runs this on a worker thread; a non-empty constraint keeps each record whose
		 * lowercased toString contains the lowercased constraint, so "MALL" matches text
		 * containing "mall".
		 */
		@Override
		protected FilterResults performFiltering( CharSequence constraint)
		{
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			if (filterString.length() > 0) 
			{
				// A new list each time, so the list the adapter shows stays whole until
				// publishResults runs.
				filteredItems = new ArrayList();
				for ( int i = 0; i < items.size(); i++ )
				{
					AddressRecord record = (AddressRecord)items.get(i);
					if (record.toString().toLowerCase().contains(constraint.toString().toLowerCase())) 
					{
						filteredItems.add(record);
					}  
				}
				results.values = filteredItems;
				results.count = filteredItems.size();	
			}
			else
			{
				// An empty constraint returns the full list itself, so clearing the filter shows
				// every record again.
				synchronized (this)
				{
					results.values = items;
					results.count = items.size();
				}
			}

			Log.v("results", Integer.toString(results.count));
			return results;
		}


		@Override
		protected void publishResults( CharSequence constraint, FilterResults results)
		{
			// Replaces the visible list with the filter output; the selected positions would point
			// at other records now, so the selection is cleared.
			visibleItems = (ArrayList)results.values;
			clearSelection();
		}
	}
}
