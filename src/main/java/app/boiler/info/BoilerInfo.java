/*
 * Read-only source of identifiers for one device, drawing on three inputs held from construction.
 * The cloud device supplies the DSN, the boiler view (cast to AylaBoilerProperties) supplies the
 * installation serial, and the property map supplies board serial and hardware version.
 */
package app.boiler.info;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.PropertyUtils;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.device.Disposable;

import java.util.Map;

public class BoilerInfo
{
    private final AylaDevice device;
    private final Disposable boiler;
    private final Map<String, AylaProperty> properties;

    public BoilerInfo(AylaDevice device,
                      Disposable boiler,
                      Map<String, AylaProperty> properties)
    {
        this.device = device;
        this.boiler = boiler;
        this.properties = properties;
    }

    public String getDsn()
    {
        return (device == null) ? null : device.getDsn();
    }

    public String getBoardSerial()
    {
        // The map is dereferenced without a check, so it must not be null.
        return PropertyUtils.getPropertyString(properties.get("roBoardSerialNumber"));
    }

    public String getBoilerSerial()
    {
        if (boiler == null) return null;

        // Returns null for a missing boiler or a missing installation pack before reading the
        // serial.
        if (((AylaBoilerProperties) boiler).getCascadeStatusPack() == null)
        {
            return null;
        }

        return ((AylaBoilerProperties) boiler).getCascadeStatusPack().getSerialNumber();
    }

    public String getHardwareVersion()
    {
        return PropertyUtils.getPropertyString(properties.get("roHardwareVersion"));
    }
}
