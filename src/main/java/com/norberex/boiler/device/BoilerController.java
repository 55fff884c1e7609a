package com.norberex.boiler.device;

import app.boiler.info.BoilerInfo;
import app.limits.RangeProvider;
import app.log.AppLog;

import com.norberex.boiler.BoilerAction;
import com.norberex.boiler.BoilerEvent;
import com.norberex.boiler.BoilerPreferences;
import com.norberex.boiler.BoilerSettings;
import com.norberex.boiler.BoilerStatus;
import com.norberex.boiler.DeviceInfo;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.Marker;
import com.norberex.boiler.config.settings.BoilerType;
import com.norberex.ui.ParamLabels;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base for device controllers. Listeners live in a CopyOnWriteArrayList, so they can be added or
 * removed while being notified.
 */
public abstract class BoilerController
{
    public interface StateListener
    {
        void onStateChanged(int[] states);

        void onStart();

        void onStop();

        void onError(ErrorCode error);
    }

    /**
     * Listener to be notified of messages or errors.
     */
    public interface ErrorListener2
    {
        void onMessage(String s);

        void onError(ErrorCode errorCode);
    }

    /**
     * Listener to be notified when the scheduler is ready or has failed.
     */
    public interface ControllerCallback
    {
        void onReady();

        void onError(ErrorCode errorCode);
    }

    public interface Token
    {
    }

    protected final List<StateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Null and already-registered listeners are ignored, so each listener is notified once per
     * event.
     */
    public void addListener(final StateListener s)
    {
        if (s != null && !listeners.contains(s))
        {
            listeners.add(s);
        }
    }

    public void removeListener(final StateListener s)
    {
        listeners.remove(s);
    }

    /**
     * Attempts to find a {@link BoilerType} whose ID pattern fits the given identification string.  If none fits, {@link BoilerType#UNKNOWN} is returned.
     *
     * @param boilerId The identification string to match against, from the boiler.
     * @param expectWH Whether a matched Power-Fin is to be treated as a water heater.
     * @param expectWHOnly Whether to accept only water heater models.
     **/
    public static BoilerType matchBoilerType(final String boilerId, final boolean expectWH, final boolean expectWHOnly)
    {
        // Later matches override earlier ones.
        BoilerType matchedType = BoilerType.UNKNOWN;
        // A null ID skips all matching, returns UNKNOWN and is still logged as a failed match.
        if (boilerId != null)
        {
            if (boilerId.equals("")) matchedType = BoilerType.UNKNOWN;

            //region Match Power-Fin and Crest IDs
            // Power-Fin:
            if (boilerId.matches("SIT +FPD[A-Z0-9].*"))
                matchedType = BoilerType.POWER_FIN;
            // String.matches needs the whole ID to fit, and " +" allows one or more spaces. An ID
            // such as "SIT  FPDA1D3" first matches POWER_FIN and is then overridden to
            // POWER_FIN_D2.
            if (boilerId.matches("SIT +FPD[A-Z0-9].*D[2-9B-Z]$"))
                matchedType = BoilerType.POWER_FIN_D2;
            // Crest (non-joshua single-burner):
            if (boilerId.matches("SIT +FPF[A-J].*"))
                matchedType = BoilerType.CREST_SINGLE_BURNER_REV_A;
            if (boilerId.matches("SIT +FPF[K-Z0-9].*"))
                matchedType = BoilerType.CREST_SINGLE_BURNER_REV_K;
            // Crest (joshua single-burner):
            if (boilerId.matches("SIT +FPJ[A-Z0-9].*"))
                matchedType = BoilerType.CREST_SINGLE_BURNER_JOSHUA;
            // Crest (dual-burner):
            if (boilerId.matches("SIT +FPB[A-Z0-9].*"))
                matchedType = BoilerType.CREST_DUAL_BURNER;
            // A dual-burner ID ending in "B2" overrides the plain CREST_DUAL_BURNER match just
            // above.
            if (boilerId.matches("SIT +FPB[A-Z0-9].*B2$"))
                matchedType = BoilerType.CREST_DUAL_BURNER_B2;
            // Crest Eagle (non-joshua dual-burner):
            if (boilerId.matches("SIT +FPG[A-Z0-9].*"))
                matchedType = BoilerType.CREST_DUAL_BURNER_EAGLE;
            //endregion

            if (boilerId.matches("SIT +FPH[A-Z0-9].*")) matchedType = BoilerType.GALAXIE;

            // "S1T" (digit one) and "SIT" (letter I) are told apart here and below. For example,
            // Knight and Armor share the "172...938" pattern and differ only in that prefix.
            if (boilerId.matches("SIT +(286|547|548).+938FT *")) matchedType = BoilerType.FTXL;

            // Knight:
            if (boilerId.matches("SIT +172.+938 *")) matchedType = BoilerType.KNIGHT;

            // Armor:
            if (boilerId.matches("S1T +172.+938 *")) matchedType = BoilerType.ARMOR;

            // Shield: Controller ID begins with S1T:
            if (boilerId.matches("S1T +(272|581).+938.*"))
                matchedType = BoilerType.SHIELD;

            // Noble:
            if (boilerId.matches("SIT +392.+938.*")) matchedType = BoilerType.NOBLE;

            // Noble Combi:
            if (boilerId.matches("S1T +392.+938.*"))
                matchedType = BoilerType.NOBLE_COMBI;

            // Treat a Power-Fin as a water heater when one is expected
            if ((matchedType == BoilerType.POWER_FIN || matchedType == BoilerType.POWER_FIN_D2) && expectWH)
            {
                // This runs after every model match above, so it sees the final Power-Fin result,
                // D2 included.
                matchedType = BoilerType.POWER_FIN_WATER_HEATER;
            }

            // This comes after the water-heater conversion, so this FTXL form is never converted.
            // Only the expectWHOnly filter below can still reject it.
            if (boilerId.matches("SIT +248.+938_?S *")) matchedType = BoilerType.FTXL;

            // Reject models that are not water heaters when only water heaters are accepted:
            if (expectWHOnly && !matchedType.getProfile().isWaterHeater())
            {
                matchedType = BoilerType.UNKNOWN;
            }
        }

        // Logs once per call, whatever the reason the ID went unmatched.
        if (matchedType == BoilerType.UNKNOWN)
        {
            // Record a warning message when auto-detection has failed.
            AppLog.warnMessage("Common", "Could not find a match for Boiler ID '" + boilerId + "'");
        }

        return matchedType;
    }

    public abstract void start();

    public abstract boolean isActive();

    public abstract void reset();

    public abstract boolean isConnected();

    public abstract boolean isReady();

    public abstract void submit(ErrorListener2 listener);

    public abstract Marker createTask(ErrorListener2 listener, BoilerAction action);

    public abstract Marker createScheduler(TimeZone iana, ControllerCallback callback);

    public abstract ParamLabels getUi();

    public abstract BoilerSettings getSettings();

    public abstract BoilerPreferences getPreferences();

    public abstract BoilerType getBoilerType();

    public abstract RangeProvider getDisplay();

    public abstract DeviceInfo getInfo();

    public abstract BoilerStatus getStatus();

    public abstract BoilerInfo getProvider();

    public abstract void handleEvent(final BoilerEvent event);

    public abstract Disposable getView();

}
