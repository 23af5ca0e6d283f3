/*
 * Lays out and styles three TextViews that show one address as a primary, a secondary and a
 * tertiary part inside a ConstraintLayout. setTexts loads the three strings, makes every view
 * visible and calls layout. layout rebuilds the constraints and hides a primary or secondary part
 * whose text is a null marker; the secondary part is also hidden when its text is a listed name.
 * It then sizes text by length and rewrites the tertiary text. getParts reads the texts back. The
 * three view fields must be assigned before setTexts or layout runs; the container may stay null.
 */
package app.address;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.ArrayList;

public class AddressLayout
{
	/**
	 * Optional parent of the three views; while it is null, layout only restyles and never touches
	 * constraints.
	 */
	public ConstraintLayout container;

	public TextView primaryView;
	public TextView secondaryView;
	public TextView tertiaryView;

	/**
	 * Reused by every layout call and refilled from the container at the start of each one.
	 */
	ConstraintSet constraints;

	/**
	 * Secondary texts that hide the secondary view; matched with contains, so the match is exact
	 * and case-sensitive.
	 */
	public ArrayList knownNames = new ArrayList ();

	/**
	 * Flags of 0 or 1, reset at the start of layout and read later in the same call to choose
	 * stacking, emphasis and shortening.
	 */
	int primaryShown = 0;
	int secondaryShown = 0;

	/**
	 * 1 or 2 turns on length-based sizing of the primary and secondary views; only 1 also sizes an
	 * emphasized tertiary view; any other value keeps 14sp.
	 */
	int textMode = 0;

	public AddressLayout () { this (0); }

	public AddressLayout (int mode)
	{
		populateKnown ();

		constraints = new ConstraintSet ();

		this.textMode = mode;

	} /* AddressLayout() */

	/**
	 * Returns tertiary, secondary, primary in that order, so index 2 holds the primary text.
	 */
	public String[] getParts ()
	{
		String[] parts = new String[3];		

		// Reads the displayed text, so after layout shortened it the "..." form comes back, e.g.
		// "Charlottenburg-..." rather than the full name.
		parts[0] = tertiaryView.getText ().toString ();
		// remove the trailing comma and space
		parts[0] = parts[0].replaceFirst (", $", "");

		parts[1] = secondaryView.getText ().toString ();
		parts[2] = primaryView.getText ().toString ();

		return (parts);

	} /* getParts() */

	public void layout ()
	{
		// Without a container the constraint work is skipped, here and in the stacked branch, but
		// the styling below still runs.
		if (container != null)
			{
			// Copying the container's current constraints keeps every connection that is not set
			// below.
			constraints.clone (container);

			// Tertiary: top, bottom, start, end -> secondary's start
			constraints.connect (tertiaryView.getId (), ConstraintSet.TOP, container.getId (), ConstraintSet.TOP, 0);
			constraints.connect (tertiaryView.getId (), ConstraintSet.BOTTOM, container.getId (), ConstraintSet.BOTTOM, 0);
			constraints.connect (tertiaryView.getId (), ConstraintSet.START, container.getId (), ConstraintSet.START, 0);				
			// Default arrangement: tertiary and secondary side by side, each spanning the full
			// height of the container.
			constraints.connect (tertiaryView.getId (), ConstraintSet.END, secondaryView.getId (), ConstraintSet.START, 0);				

			// Secondary: top, bottom, start -> tertiary's end, end
			constraints.connect (secondaryView.getId (), ConstraintSet.TOP, container.getId (), ConstraintSet.TOP, 0);
			constraints.connect (secondaryView.getId (), ConstraintSet.BOTTOM, container.getId (), ConstraintSet.BOTTOM, 0);

			constraints.connect (secondaryView.getId (), ConstraintSet.START, tertiaryView.getId (), ConstraintSet.END, 0);
			constraints.connect (secondaryView.getId (), ConstraintSet.END, container.getId (), ConstraintSet.END, 0);

			constraints.applyTo (container);
			}

		// reset the shown flags and text styles
		primaryShown = 0;
		secondaryShown = 0;
	
		// Styles are reset on every call because the views keep sizes and weights from the
		// previous text.
		primaryView.setTypeface (null, Typeface.BOLD); 
		primaryView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 14);

		secondaryView.setTypeface (null, Typeface.NORMAL); 
		secondaryView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 14);

		tertiaryView.setTypeface (null, Typeface.NORMAL); 
		tertiaryView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 14);

		// get the text and test it
		String newPrimary = primaryView.getText ().toString ();
		String newSecondary = secondaryView.getText ().toString ();

		// Either marker spelling hides the primary, compared without regard to case, and the
		// secondary view then takes the bold style.
		if ((newPrimary.equalsIgnoreCase ("--null--")) || (newPrimary.equalsIgnoreCase ("null")))
			{
			primaryView.setVisibility (View.GONE);

			secondaryView.setTypeface (null, Typeface.BOLD);
			// Sizing by length: 18 characters or fewer gives 23sp, 19 to 21 gives 20sp, 22 or more
			// gives 18sp; e.g. "Frankfurt am Main" (17) gets 23sp.
			if ((textMode == 1) || (textMode == 2))
				{
				// size the secondary cell according to text size
				if ((18 < secondaryView.getText ().toString ().length ()) && (secondaryView.getText ().toString ().length () < 22))
					secondaryView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 20);
				else if (secondaryView.getText ().toString ().length () >= 22)
					secondaryView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 18);
				else
					secondaryView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 23);
				}
			}
		else
			{
			primaryShown = 1;
			primaryView.setVisibility (View.VISIBLE);
			if ((textMode == 1) || (textMode == 2))
				{
				// size the primary cell according to text size
				if ((18 < primaryView.getText ().toString ().length ()) && (primaryView.getText ().toString ().length () < 22))
					primaryView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 20);
				else if (primaryView.getText ().toString ().length () >= 22)
					primaryView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 18);
				else
					primaryView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 23);
				}
			}

		// test for the region styling
		if ((newSecondary.equalsIgnoreCase ("--null--")) || (newSecondary.equalsIgnoreCase ("null")) || (knownNames.contains (newSecondary)))
			{
			// A known name is hidden like a null marker, e.g. "Berlin" as the secondary text.
			secondaryView.setVisibility (View.GONE);
			}
		else
			{
			secondaryShown = 1;
			secondaryView.setVisibility (View.VISIBLE);

			// without a primary, stack the tertiary view above the secondary view
			if ((primaryShown == 0) && (container != null))
				{
		    // The old END and START links are cleared first so the side-by-side chain set above
		    // cannot conflict with the vertical stack.
		    constraints.clear (tertiaryView.getId (), ConstraintSet.END);
				constraints.connect (tertiaryView.getId (), ConstraintSet.TOP, container.getId (), ConstraintSet.TOP, 0);
				constraints.connect (tertiaryView.getId (), ConstraintSet.END, container.getId (), ConstraintSet.END, 0);
				constraints.connect (tertiaryView.getId (), ConstraintSet.START, container.getId (), ConstraintSet.START, 0);

				constraints.connect (tertiaryView.getId (), ConstraintSet.BOTTOM, secondaryView.getId (), ConstraintSet.TOP, 0);

		    constraints.clear (secondaryView.getId (), ConstraintSet.START);

				constraints.connect (secondaryView.getId (), ConstraintSet.START, container.getId (), ConstraintSet.START, 0);
				constraints.connect (secondaryView.getId (), ConstraintSet.END, container.getId (), ConstraintSet.END, 0);
				constraints.connect (secondaryView.getId (), ConstraintSet.TOP, tertiaryView.getId (), ConstraintSet.BOTTOM, 0);
				constraints.connect (secondaryView.getId (), ConstraintSet.BOTTOM, container.getId (), ConstraintSet.BOTTOM, 0);

				// Applied a second time because the first apply used the side-by-side layout.
				constraints.applyTo (container);
				}
			}

		// if neither is shown, emphasize the tertiary label
		if ((primaryShown == 0) && (secondaryShown == 0))
			{
			// With the primary and secondary both hidden, the tertiary view is the only visible
			// label.
			tertiaryView.setTypeface (null, Typeface.BOLD);
			if (textMode == 1)
				{
				// For example, a 25-character tertiary text gets 18sp and a 12-character one gets
				// 23sp.
				if (tertiaryView.getText ().toString ().length () > 20)
					tertiaryView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 18);
				else
					tertiaryView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 23);
				}
			}

		// shorten the tertiary text if appropriate and indicate with trailing ...
		if ((primaryShown == 1) && (secondaryShown == 1))
			{
			// Shortened when the tertiary text has 15 or more characters or the secondary has 30
			// or more; e.g. "Charlottenburg-Nord" (19) becomes "Charlottenburg-...".
			String outString = tertiaryView.getText ().toString ();

			if ((outString.length () >= 15) || (newSecondary.length () >= 30))
				outString = outString.substring (0, Math.min (15, outString.length ())) + "...";

			// The ", " suffix added here is what getParts strips again.
			tertiaryView.setText (String.format ("%s, ", outString));
			}

	} /* layout() */

	/**
	 * Visibility is reset first so that views hidden by an earlier layout can show the new texts.
	 */
	public void setTexts (String tertiary, String secondary, String primary)
	{
		this.tertiaryView.setVisibility (View.VISIBLE);
		this.secondaryView.setVisibility (View.VISIBLE);
		this.primaryView.setVisibility (View.VISIBLE);

		this.tertiaryView.setText (tertiary);
		this.secondaryView.setText (secondary);
		this.primaryView.setText (primary);

		layout ();

	} /* setTexts () */

	/**
	 * Runs in the constructor; a second call would add duplicates, which does not change how
	 * contains matches.
	 */
	public void populateKnown ()
	{
		knownNames.add ("Mali Region");
		knownNames.add ("Central African Republic (CAR) Prefecture");
		knownNames.add ("Chad Region");
		knownNames.add ("Ethiopia Region");

		knownNames.add ("Abidjan District");
		knownNames.add ("Yamoussoukro District");

		knownNames.add ("Hamburg");
		knownNames.add ("Berlin");

		knownNames.add ("Germany");
		knownNames.add ("Vietnam Province");
		knownNames.add ("Mexico State");
		knownNames.add ("Portugal");

	} /* populateKnown() */

} /* AddressLayout */
