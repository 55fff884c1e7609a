/*
 * Holds the last known installation details of one device, keyed by its dsn, which is set once by
 * the constructor; the other fields are public, start null and can be changed freely.
 */
package app.boiler.info;

/**
 * The last known installation info of one device, as kept by {@link BoilerInfoStorage}.
 */
public class BoilerRecord
{
    private final String dsn;

    public String boilerId;
    public String isWaterHeater;
    public String name;
    public String serial;
    public String site;
    public String building;
    public String address;
    public String city;
    public String state;
    public String zip;

    public BoilerRecord(String dsn)
    {
        this.dsn = dsn;
    }

    public String getDsn()
    {
        return dsn;
    }
}
