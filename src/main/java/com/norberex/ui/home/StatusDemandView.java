/*
 * Shows the boiler's current demand as a main label, plus a compact line listing the other active
 * demand flags. The constructor applies one styled attribute, a text colour, to both labels.
 * updateDemand then takes a device view and a boiler model and clears both labels when the view or
 * its demand is null.
 */
package com.norberex.ui.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.HeatingConfig;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

public class StatusDemandView extends LinearLayout {

    private final TextView mainDemandText;
    private final TextView otherDemandsText;

    public StatusDemandView(Context context) {
        this(context, null);
    }

    public StatusDemandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.home_status_demand_view, this);

        mainDemandText = findViewById(R.id.mainDemand);
        otherDemandsText = findViewById(R.id.otherDemands);

        // Only attributes actually set in XML or a style are visited. Index 0 of the styleable
        // array is the text colour, which defaults to opaque white.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatusDemandView);
        for (int i = 0; i < a.getIndexCount(); i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    // Text color applied to both demand labels
                    int color = a.getColor(attr, 0xFFFFFFFF);
                    mainDemandText.setTextColor(color);
                    otherDemandsText.setTextColor(color);
                    break;
            }
        }
        // A TypedArray must be recycled once its values have been read.
        a.recycle();
    }

    public void updateDemand(Disposable view, BoilerModel model) {
        HeatingConfig demand = null;
        if (view != null) {
            AylaBoilerProperties props = (AylaBoilerProperties) view;
            demand = props.getDemand();
        }

        if (view == null || demand == null) {
            mainDemandText.setText("");
            otherDemandsText.setText("");
            return;
        }

        HeatingConfig.ControlMode override = demand.getMode();

        // Keyed on the mode's ordinal. Ordinals 1 to 6 each pick a label, and any other ordinal,
        // including 0, shows standby, so reordering the ControlMode constants changes the mapping.
        switch (override.ordinal()) {
            case 1:
                mainDemandText.setText(Strings.getString(R.string.home_status_demand_dhw));
                break;
            case 2:
                mainDemandText.setText(Strings.getString(R.string.home_status_demand_sh1));
                break;
            case 3:
                mainDemandText.setText(Strings.getString(R.string.home_status_demand_sh2));
                break;
            case 4:
                mainDemandText.setText(Strings.getString(R.string.home_status_demand_sh3));
                break;
            case 5:
                mainDemandText.setText(Strings.getString(R.string.home_status_demand_frost));
                break;
            case 6:
                mainDemandText.setText(Strings.getString(R.string.home_status_demand_post_run));
                break;
            default:
                mainDemandText.setText(Strings.getString(R.string.home_status_demand_standby));
                break;
        }

        // Each set flag appends its short label and a space, unless the current mode equals the
        // ControlMode constant tested with that flag. The last label is resolved for the given
        // model through Strings.getUnitString.
        StringBuilder other = new StringBuilder();
        other.append("");
        if (demand.getHotWater() && override != HeatingConfig.ControlMode.SH1) {
            other.append(Strings.getString(R.string.home_status_demand_short_sh1)).append(" ");
        }
        if (demand.getFrostProtection() && override != HeatingConfig.ControlMode.SH2) {
            other.append(Strings.getString(R.string.home_status_demand_short_sh2)).append(" ");
        }
        if (demand.getPostRunPump() && override != HeatingConfig.ControlMode.SH3) {
            other.append(Strings.getString(R.string.home_status_demand_short_sh3)).append(" ");
        }
        if (demand.getSpaceHeat() && override != HeatingConfig.ControlMode.TANK) {
            other
                    .append(
                            Strings.getUnitString(
                                    R.string.home_status_demand_short_dhw, model))
                    .append(" ");
        }


        // Trimming drops the trailing space, then every remaining space becomes the separator.
        // Example: labels A and B build "A B ", which trims to "A B" and becomes A, separator, B.
        // A space inside a label would be replaced too.
        String strOther =
                other
                        .toString()
                        .trim()
                        .replace(" ", Strings.getString(R.string.home_status_demand_separator));
        otherDemandsText.setText(strOther);
    }
}
