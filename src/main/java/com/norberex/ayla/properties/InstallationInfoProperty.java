/*
 * Maps the boiler's installation details to and from eight read-write Ayla string properties, one
 * per InstallationInfo field. parseProperties rebuilds the whole InstallationInfo from all eight
 * names on every call, with no change check of its own, and writeTo is its inverse, writing the
 * same eight keys. The key names in both methods must stay in step for a round trip to carry every
 * field across.
 */
package com.norberex.ayla.properties;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.PropertyMap;
import com.norberex.ayla.PropertyUtils;
import com.norberex.boiler.InstallationInfo;

import java.util.Map;

public class InstallationInfoProperty extends Property<InstallationInfo> {
    public InstallationInfoProperty() {
        super(405); // Ayla Parameter #405
    }

    @Override
    public boolean setValue(Object v) {
        return updateValue((InstallationInfo)v);
    }

    @Override
    public void writeTo(Map<String, String> destination, BatchPushWriter writer) {
        // With no value, all eight keys are removed so earlier installation data is not left in
        // the map; the batch writer is never used by this property.
        if (value == null) {
            destination.remove("rwInstallationSiteName");
            destination.remove("rwInstallationBuildingName");
            destination.remove("rwInstallationAddress");
            destination.remove("rwInstallationCity");
            destination.remove("rwInstallationState");
            destination.remove("rwInstallationZipCode");
            destination.remove("rwInstallationBoilerName");
            destination.remove("rwInstallationSN");
            }
        else {
            // Each field is trimmed before it goes into the map, so surrounding whitespace is lost
            // on a round trip through parseProperties.
            destination.put("rwInstallationSiteName", value.getSiteName().trim());
            destination.put("rwInstallationBuildingName", value.getBuildingName().trim());
            destination.put("rwInstallationAddress", value.getAddress().trim());
            destination.put("rwInstallationCity", value.getCity().trim());
            destination.put("rwInstallationState", value.getState().trim());
            destination.put("rwInstallationZipCode", value.getZipCode().trim());
            destination.put("rwInstallationBoilerName", value.getBoilerName().trim());
            destination.put("rwInstallationSN", value.getSerialNumber().trim());
            }
        }

    @Override
    public boolean parseProperties(PropertyMap properties) {
        AylaProperty sitename = properties.get("rwInstallationSiteName");
        AylaProperty buildingname = properties.get("rwInstallationBuildingName");
        AylaProperty address = properties.get("rwInstallationAddress");
        AylaProperty city = properties.get("rwInstallationCity");
        AylaProperty state = properties.get("rwInstallationState");
        AylaProperty zipcode = properties.get("rwInstallationZipCode");
        AylaProperty boilername = properties.get("rwInstallationBoilerName");
        AylaProperty serial = properties.get("rwInstallationSN");
        // Every field is passed on as read, so a property missing from the map gives
        // InstallationInfo whatever getPropertyString returns for it.
        return updateValue(new InstallationInfo(
                PropertyUtils.getPropertyString(sitename),
                PropertyUtils.getPropertyString(buildingname),
                PropertyUtils.getPropertyString(address),
                PropertyUtils.getPropertyString(city),
                PropertyUtils.getPropertyString(state),
                PropertyUtils.getPropertyString(zipcode),
                PropertyUtils.getPropertyString(boilername),
                PropertyUtils.getPropertyString(serial)));
        }
    }
