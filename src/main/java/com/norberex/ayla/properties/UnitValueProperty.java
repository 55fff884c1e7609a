/*
 * Maps a Contact to three Ayla string properties: a name, a value and a unit tag. The tag's flag
 * is folded into the unit text as a leading 'C', which parseProperties strips off and writeTo adds
 * back, so the two methods must agree on that prefix.
 */
package com.norberex.ayla.properties;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.PropertyMap;
import com.norberex.ayla.PropertyUtils;
import com.norberex.boiler.Contact;

import java.util.Map;

public class UnitValueProperty extends Property<Contact> {
    private final String primaryName;
    private final String secondaryName;
    private final String unitName;

    public UnitValueProperty(int code, String primaryName, String secondaryName, String unitName) {
        super(code);
        if (primaryName == null || secondaryName == null || unitName == null)
            throw new IllegalArgumentException();
        this.primaryName = primaryName;
        this.secondaryName = secondaryName;
        this.unitName = unitName;
        }

    @Override
    public boolean setValue(Object v) {
        return updateValue((Contact)v);
        }

    @Override
    public void writeTo(Map<String, String> destination, BatchPushWriter writer) {
        if (destination == null)
            return;
        if (value == null) {
            destination.remove(primaryName);
            destination.remove(secondaryName);
            destination.remove(unitName);
            return;
            }
        // A flagged tag keeps only its digits after the 'C', e.g. text "12A" is written as "C12"
        // and reads back as text "12" with the flag set.
        String unit = value.getTag().getText();
        if (value.getTag().isFlag())
            unit = "C" + unit.replaceAll("[^0-9]", "");
        destination.put(primaryName, value.getName().trim());
        destination.put(secondaryName, value.getValue().trim());
        destination.put(unitName, unit.trim());
        }

    @Override
    public boolean parseProperties(PropertyMap properties) {
        AylaProperty primaryValue = properties.get(primaryName);
        AylaProperty secondaryValue = properties.get(secondaryName);
        AylaProperty unit = properties.get(unitName);

        String unitText = PropertyUtils.getPropertyString(unit);
        String primaryText = PropertyUtils.getPropertyString(primaryValue);
        String secondaryText = PropertyUtils.getPropertyString(secondaryValue);

        // A leading 'C' in the unit text marks the flag and is stripped from the text.
        Contact.Tag unitTag;
        // Any unit text starting with 'C' is read as flagged, e.g. "C3" gives text "3" flagged
        // while "F" stays unflagged; null or empty text gives an unflagged tag with null text.
        if (unitText != null && unitText.length() > 0) {
            boolean isFlag = false;
            if(unitText.charAt(0) == 'C') {
                isFlag = true;
                unitText = unitText.substring(1);
                }
            unitTag = new Contact.Tag(unitText, isFlag);
            }
        else
            unitTag = new Contact.Tag(null, false);

        // Name and value are passed through as read, with no trimming on this side.
        return updateValue(new Contact(primaryText, secondaryText, unitTag));
        }
    }
