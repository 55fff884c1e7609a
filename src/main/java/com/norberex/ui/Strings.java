package com.norberex.ui;

import android.content.Context;
import android.content.res.Resources;

import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.serf.R;

/**
 * Static access to string resources. init must run before any formatter is built, because
 * formatters read their labels at construction.
 */
public class Strings {
    private static Resources resources = null;
    private static String unitPlaceholder = "HW";

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        // Initialize resources from the current context
        resources = context.getResources();
        // Strings refer to the unit with a placeholder term. Load that placeholder so
        // replaceUnit can swap it for the code of the selected boiler model.
        unitPlaceholder = getString(R.string.hotwater_search);
    }

    public static String getString(int id) {
        // Before init every lookup returns the fixed text "fakeString" instead of failing.
        return resources == null ? "fakeString" : resources.getString(id);
    }

    public static String getFormattedString(int id, Object... formatArgs) {
        return resources == null ? "fakeString" : resources.getString(id, formatArgs);
    }

    /**
     * Gets a string resource with the refernces to the default unit name replaced by the
     * appropriate code for the specified boiler model.
     * @param id the resource id
     * @param model the model, can be null for an unknown model
     * @return the formatted string
     */
    public static String getUnitString(int id, BoilerModel model) {
        return replaceUnit(getString(id), model);
    }

    /**
     * Replaces every occurrence of the placeholder, which is "HW" until init runs. Null input
     * gives null, and a null model uses the UNKNOWN model's code.
     */
    public static String replaceUnit(String input, BoilerModel model) {
        if (input == null) return null;
        if (model == null) model = BoilerModel.UNKNOWN;
        String unitName = model.getCode();
        return input.replace(unitPlaceholder, unitName);
    }
}
