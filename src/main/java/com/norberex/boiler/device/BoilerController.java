package com.norberex.boiler.device;

import app.boiler.info.BoilerInfo;
import app.limits.RangeProvider;
import app.log.AppLog;

import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.LogEntry;
import com.norberex.boiler.BoundedLog;
import com.norberex.boiler.AlarmEvents;
import com.norberex.boiler.ItemCollection;
import com.norberex.boiler.BoilerTag;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.Marker;
import com.norberex.boiler.N.settings.BoilerModel;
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
        void onEvents(int[] states);

        void onConnected();

        void onDisconnected();

        void onError(ErrorCode error);
    }

    /**
     * Listener to be notified of messages or errors.
     */
    public interface ErrorListener2
    {
        void onSuccess(String s);

        void onError(ErrorCode errorCode);
    }

    /**
     * Listener to be notified when the scheduler is ready or has failed.
     */
    public interface ControllerCallback
    {
        void onSuccess();

        void onFailure(ErrorCode errorCode);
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
     * Attempts to find a {@link BoilerModel} whose ID pattern fits the given identification string.  If none fits, {@link BoilerModel#UNKNOWN} is returned.
     *
     * @param boilerId The identification string to match against, from the boiler.
     * @param expectWH Whether a matched Power-Fin is to be treated as a water heater.
     * @param expectWHOnly Whether to accept only water heater models.
     **/
    public static BoilerModel matchBoilerType(final String boilerId, final boolean expectWH, final boolean expectWHOnly)
    {
        // Later matches override earlier ones.
        BoilerModel matchedType = BoilerModel.UNKNOWN;
        // A null ID skips all matching, returns UNKNOWN and is still logged as a failed match.
        if (boilerId != null)
        {
            if (boilerId.equals("")) matchedType = BoilerModel.UNKNOWN;

            //region Match Power-Fin and Crest IDs
            // Power-Fin:
            if (boilerId.matches("SIT +FPD[A-Z0-9].*"))
                matchedType = BoilerModel.POWER_FIN;
            // String.matches needs the whole ID to fit, and " +" allows one or more spaces. An ID
            // such as "SIT  FPDA1D3" first matches POWER_FIN and is then overridden to
            // POWER_FIN_D2.
            if (boilerId.matches("SIT +FPD[A-Z0-9].*D[2-9B-Z]$"))
                matchedType = BoilerModel.POWER_FIN_D2;
            // Crest (non-joshua single-burner):
            if (boilerId.matches("SIT +FPF[A-J].*"))
                matchedType = BoilerModel.CREST_SINGLE_BURNER_REV_A;
            if (boilerId.matches("SIT +FPF[K-Z0-9].*"))
                matchedType = BoilerModel.CREST_SINGLE_BURNER_REV_K;
            // Crest (joshua single-burner):
            if (boilerId.matches("SIT +FPJ[A-Z0-9].*"))
                matchedType = BoilerModel.CREST_SINGLE_BURNER_JOSHUA;
            // Crest (dual-burner):
            if (boilerId.matches("SIT +FPB[A-Z0-9].*"))
                matchedType = BoilerModel.CREST_DUAL_BURNER;
            // A dual-burner ID ending in "B2" overrides the plain CREST_DUAL_BURNER match just
            // above.
            if (boilerId.matches("SIT +FPB[A-Z0-9].*B2$"))
                matchedType = BoilerModel.CREST_DUAL_BURNER_B2;
            // Crest Eagle (non-joshua dual-burner):
            if (boilerId.matches("SIT +FPG[A-Z0-9].*"))
                matchedType = BoilerModel.CREST_DUAL_BURNER_EAGLE;
            //endregion

            if (boilerId.matches("SIT +FPH[A-Z0-9].*")) matchedType = BoilerModel.GALAXIE;

            // "S1T" (digit one) and "SIT" (letter I) are told apart here and below. For example,
            // Knight and Armor share the "172...938" pattern and differ only in that prefix.
            if (boilerId.matches("SIT +(286|547|548).+938FT *")) matchedType = BoilerModel.FTXL;

            // Knight:
            if (boilerId.matches("SIT +172.+938 *")) matchedType = BoilerModel.KNIGHT;

            // Armor:
            if (boilerId.matches("S1T +172.+938 *")) matchedType = BoilerModel.ARMOR;

            // Shield: Controller ID begins with S1T:
            if (boilerId.matches("S1T +(272|581).+938.*"))
                matchedType = BoilerModel.SHIELD;

            // Noble:
            if (boilerId.matches("SIT +392.+938.*")) matchedType = BoilerModel.NOBLE;

            // Noble Combi:
            if (boilerId.matches("S1T +392.+938.*"))
                matchedType = BoilerModel.NOBLE_COMBI;

            // Treat a Power-Fin as a water heater when one is expected
            if ((matchedType == BoilerModel.POWER_FIN || matchedType == BoilerModel.POWER_FIN_D2) && expectWH)
            {
                // This runs after every model match above, so it sees the final Power-Fin result,
                // D2 included.
                matchedType = BoilerModel.POWER_FIN_WATER_HEATER;
            }

            // This comes after the water-heater conversion, so this FTXL form is never converted.
            // Only the expectWHOnly filter below can still reject it.
            if (boilerId.matches("SIT +248.+938_?S *")) matchedType = BoilerModel.FTXL;

            // Reject models that are not water heaters when only water heaters are accepted:
            if (expectWHOnly && !matchedType.getProfile().isWaterHeater())
            {
                matchedType = BoilerModel.UNKNOWN;
            }
        }

        // Logs once per call, whatever the reason the ID went unmatched.
        if (matchedType == BoilerModel.UNKNOWN)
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

    public abstract void resetLockout();

    public abstract Marker createTask(ErrorListener2 listener, ActiveIdSet action);

    public abstract Marker createScheduler(TimeZone iana, ControllerCallback callback);

    public abstract ParamLabels getUi();

    public abstract AlarmEvents getSettings();

    public abstract BoundedLog getPreferences();

    public abstract BoilerModel getBoilerType();

    public abstract RangeProvider getDisplay();

    public abstract BoilerTag getInfo();

    public abstract ItemCollection getStatus();

    public abstract BoilerInfo getProvider();

    public abstract void handleEvent(final LogEntry event);

    public abstract Disposable getView();

}
