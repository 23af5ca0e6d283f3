/*
 * Resolves color theme attributes to ARGB ints or color state lists, and mixes colors by alpha.
 * Lookups go through AttrLookup, and resolveTypedValue turns each result into a color, preferring
 * a resource id over raw data; the blend helpers scale alpha and composite one color over another.
 */
package app.theme;

import attrs.AttrLookup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

public abstract class ThemeColors
{
	/** Returns the color resolved from the theme attribute, or the fallback if it is not set. */
	public static int resolveColor(Context context, int colorAttr, int fallback) {
		TypedValue color = AttrLookup.resolve(context, colorAttr);
		return color != null ? resolveTypedValue(context, color) : fallback;
	}


	/**
	 * No fallback here; what happens for a missing attribute rests on AttrLookup.resolveRequired.
	 */
	public static int resolveNamedColor(Context context, int colorAttr, String attrName) {
		return resolveTypedValue(context, AttrLookup.resolveRequired(context, colorAttr, attrName));
	}


	public static int resolveViewColor(View view, int colorAttr) {
		TypedValue color = AttrLookup.resolveFromView(view, colorAttr);
		return resolveTypedValue(view.getContext(), color);
	}


	/**
	 * Uses only the view's context and the context lookup, not AttrLookup.resolveFromView as
	 * resolveViewColor does.
	 */
	public static int resolveViewColorOr(View view, int colorAttr, int fallback) {
		return resolveColor(view.getContext(), colorAttr, fallback);
	}


	public static ColorStateList resolveColorStateList(Context context, int colorAttr) {
		ColorStateList colors = null;
		TypedValue  value = AttrLookup.resolve(context, colorAttr);
		if(value == null) {
			return null;
		} else if (value.resourceId != 0) {
			colors = ContextCompat.getColorStateList(context, value.resourceId);
		}
		else if(value.data != 0) {
			colors = ColorStateList.valueOf(value.data);
		}
		// Stays null when the value has neither a resource id nor non-zero data, so a raw 0
		// (transparent black) gives null like an unresolved attribute.
		return colors;
	}


	public static boolean isLightColor(int color ) {
		return color != 0 && ColorUtils.calculateLuminance(color) > 0.5;
	}


	public static int applyAlpha(int color, int alpha) {
		// Scales the existing alpha instead of replacing it: alpha 128 on a color whose alpha is
		// 128 gives 128*128/255 = 64 after integer division.
		int a = Color.alpha(color) * alpha / 255;
		return ColorUtils.setAlphaComponent(color, a);
	}

	/** Returns the overlay color composited over the base color. */
	public static int compositeColor(int baseColor, int overlayColor) {
		return ColorUtils.compositeColors(overlayColor, baseColor);
	}


	public static int blendColors( int base, int overlay, float percent) {
		// percent scales the overlay's alpha: an opaque overlay at 0.25 gets round(63.75) = 64;
		// the result must stay within 0 to 255, which setAlphaComponent enforces.
		return compositeColor(base, ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * percent)));
	}

	/** Resolves both color attributes on the view and blends them. */
	public static int blendViewColors( View view, int base, int over, float percent) {
		return blendColors(resolveViewColor(view, base), resolveViewColor(view, over), percent);
	}


	private static int resolveTypedValue( Context context, TypedValue value) {
		return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
	}


}
