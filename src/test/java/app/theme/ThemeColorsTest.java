/*
 * Checks how ThemeColors turns a theme attribute into a color under the AppCompat light theme. An
 * attribute the theme sets yields that theme's color. An unset attribute yields the caller's
 * fallback, or null for a color state list. The named and view variants instead throw
 * IllegalArgumentException, with a message that identifies the attribute.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {
    /**
     * The light theme sets colorPrimary, so it should resolve to the same value as
     * primary_material_light.
     */
    private static final int PRIMARY = androidx.appcompat.R.attr.colorPrimary;
    /**
     * An attribute the light theme leaves unset, used for each of the missing-color cases.
     */
    private static final int UNSET = android.R.attr.layout_gravity;

    @Test
    public void resolvesThemeColorsAndFailsOnUnsetRequiredOnes() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
        int primary = ContextCompat.getColor(context, androidx.appcompat.R.color.primary_material_light);
        assertEquals(primary, ThemeColors.resolveColor(context, PRIMARY, 7));
        // The third argument is only a fallback marker, so an unset attribute must return exactly
        // 7.
        assertEquals(7, ThemeColors.resolveColor(context, UNSET, 7));
        assertNull(ThemeColors.resolveColorStateList(context, UNSET));

        View view = new View(context);
        assertEquals(primary, ThemeColors.resolveViewColor(view, PRIMARY));
        // The named variant puts the caller's label, gravityColor, in its message, while the view
        // variant below puts the attribute's resource name in its message.
        String named = assertThrows(IllegalArgumentException.class,
                () -> ThemeColors.resolveNamedColor(context, UNSET, "gravityColor")).getMessage();
        assertTrue(named.contains("gravityColor"));
        String fromView = assertThrows(IllegalArgumentException.class,
                () -> ThemeColors.resolveViewColor(view, UNSET)).getMessage();
        assertTrue(fromView.contains("layout_gravity"));
    }
}
