package attrs;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/** Resolves theme attributes to their values. */
public abstract class AttrLookup {

    /** Returns the attribute's value in the context's theme, or null when the theme does not set it. */
    public static TypedValue resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }

    /** Like resolve, but an unset attribute fails with its name. */
    public static TypedValue resolveRequired(Context context, int attr, String attrName) {
        TypedValue value = resolve(context, attr);
        if (value == null) {
            throw new IllegalArgumentException("The theme does not set the attribute " + attrName);
        }
        return value;
    }

    /** Resolves the attribute in the view's theme; an unset attribute fails with its resource name. */
    public static TypedValue resolveFromView(View view, int attr) {
        return resolveRequired(view.getContext(), attr, view.getResources().getResourceName(attr));
    }
}
