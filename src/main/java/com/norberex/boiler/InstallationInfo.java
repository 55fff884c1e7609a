/*
 * An immutable value for a boiler's installation details: eight strings set once and exposed
 * through getters. Because the constructor never stores null, equals and hashCode can call methods
 * on every field without checks, and both cover all eight fields.
 */
package com.norberex.boiler;

/**
 * Installation details of a boiler: site, building, address and the boiler's own name and
 * serial number.
 */
public class InstallationInfo {

    private final String siteName;
    private final String buildingName;
    private final String address;
    private final String city;
    private final String state;
    private final String zipCode;
    private final String boilerName;
    private final String serialNumber;

    /**
     * All eight parameters are Strings, so callers must keep the order site, building, address,
     * city, state, zip, boiler name, serial. The compiler will not catch a swap.
     */
    public InstallationInfo(String siteName, String buildingName, String address, String city, String state,
                            String zipCode, String boilerName, String serialNumber) {
        super();
        // Null is stored as "", so the getters never return null.
        this.siteName = siteName == null ? "" : siteName;
        this.buildingName = buildingName == null ? "" : buildingName;
        this.address = address == null ? "" : address;
        this.city = city == null ? "" : city;
        this.state = state == null ? "" : state;
        this.zipCode = zipCode == null ? "" : zipCode;
        this.boilerName = boilerName == null ? "" : boilerName;
        this.serialNumber = serialNumber == null ? "" : serialNumber;
    }

    public String getSiteName() { return siteName; }

    public String getBuildingName() { return buildingName; }

    public String getAddress() { return address; }

    public String getCity() { return city; }

    public String getState() { return state; }

    public String getZipCode() { return zipCode; }

    public String getBoilerName() { return boilerName; }

    public String getSerialNumber() { return serialNumber; }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InstallationInfo)) {
            return false;
        }

        InstallationInfo o = (InstallationInfo) obj;
        // String.equals is exact and case-sensitive. Because of the constructor's empty-string
        // rule, a field given as null and one given as "" compare equal.
        return siteName.equals(o.siteName) && buildingName.equals(o.buildingName) && address.equals(o.address)
                && city.equals(o.city) && state.equals(o.state) && zipCode.equals(o.zipCode)
                && boilerName.equals(o.boilerName) && serialNumber.equals(o.serialNumber);
    }

    @Override
    public int hashCode() {
        // This hashes the same eight strings that equals compares, so equal objects hash equal.
        return java.util.Arrays.hashCode(new Object[] {siteName, buildingName, address, city, state, zipCode,
                boilerName, serialNumber});
    }
}
