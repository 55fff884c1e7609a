/*
 * Builds a title-less dialog that fills a fixed layout with app, cloud-module, boiler and user
 * details. The constructor does all the work. It reads the app version from the package manager,
 * serials and hardware data from the controller's BoilerInfo provider, and the name, last-update
 * time and installation details from the controller's view cast to AylaBoilerProperties. It then
 * adds the user's email and the device's software version. Each source may be null and each label
 * write is guarded, so missing data leaves that label as the layout set it.
 */
package app.boiler.info;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.widget.TableRow;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaUser;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.InstallationInfo;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;

import shared.lib.util.device.Analytics;

import java.text.DateFormat;
import java.util.Calendar;

public class AboutDialog
    extends Dialog
{
    public AboutDialog(Context context,
                       AylaDevice device,
                       AylaUser user,
                       BoilerController controller)
    {
        super(context);
        Analytics.getInstance().trackScreen(getOwnerActivity(),
                                            "About Dialog",
                                            AboutDialog.class);

        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_dialog);

        // findViewById returns null when the layout lacks an id, which is why every label write
        // below is guarded by a null check.
        TextView appVersion = (TextView) findViewById(R.id.appVersion);
        TextView lastUpdate = (TextView) findViewById(R.id.lastUpdate);
        TextView aylaVersion = (TextView) findViewById(R.id.aylaVersion);
        TextView heraldVersion = (TextView) findViewById(R.id.heraldVersion);
        TextView boilerSerial = (TextView) findViewById(R.id.boilerSerial);
        TextView aylaSerial = (TextView) findViewById(R.id.aylaSerial);
        TextView username = (TextView) findViewById(R.id.username);

        TextView hardwareVersion = (TextView) findViewById(R.id.hardwareVersion);
        TextView boardSerial = (TextView) findViewById(R.id.boardSerial);

        TextView boilerName = (TextView) findViewById(R.id.boilerName);
        TextView boilerAddress = (TextView) findViewById(R.id.boilerAddress);
        TextView boilerSiteName = (TextView) findViewById(R.id.boilerSiteName);
        TextView boilerBuilding = (TextView) findViewById(R.id.boilerBuilding);

        // With a null controller all three values fall back, and the model becomes
        // BoilerModel.UNKNOWN rather than null so the supports call below can still run.
        Disposable boilerView = (controller == null) ? null : controller.getView();
        BoilerModel boilerModel = (controller == null) ?
            BoilerModel.UNKNOWN : controller.getBoilerType();
        BoilerInfo boilerInfo = (controller == null) ? null : controller.getProvider();

        // Only supporting models reveal the two hardware rows; otherwise their visibility is
        // whatever the layout sets.
        if (boilerModel.supports(BoilerParameter.HARDWARE_VERSION))
        {
            // Unlike the labels, these rows are not null-checked, so the layout must contain both
            // ids whenever the model supports the parameter.
            TableRow hardwareVersionRow = (TableRow) findViewById(R.id.hardwareVersionRow);
            TableRow boardSerialRow = (TableRow) findViewById(R.id.boardSerialRow);

            hardwareVersionRow.setVisibility(View.VISIBLE);
            boardSerialRow.setVisibility(View.VISIBLE);
        }

        // Any failure while reading package info is swallowed, leaving the version label
        // unchanged.
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;

            // Debug builds get a suffix, so a version name "X" is shown as "X DEBUG".
            if (Analytics.isDebug) version = version + " DEBUG";
            if (appVersion != null) appVersion.setText(version);
        }
        catch (Exception e)
        {
            // Not able to get app version
        }

        // These four values come from the provider and may be null; TextView shows a null text as
        // empty, so a missing value clears its label.
        if (boilerInfo != null)
        {
            String text = boilerInfo.getBoilerSerial();

            if (boilerSerial != null) boilerSerial.setText(text);

            text = boilerInfo.getDsn();

            if (aylaSerial != null) aylaSerial.setText(text);

            text = boilerInfo.getHardwareVersion();

            if (hardwareVersion != null) hardwareVersion.setText(text);

            text = boilerInfo.getBoardSerial();

            if (boardSerial != null) boardSerial.setText(text);
        }

        if (boilerView != null)
        {
            // The cast assumes the controller's view is an AylaBoilerProperties; any other
            // Disposable throws ClassCastException here, outside any try, and construction fails.
            AylaBoilerProperties boilerProperties = (AylaBoilerProperties) boilerView;

            String text = boilerProperties.getBoilerName();

            // The label with id heraldVersion receives getBoilerName from the properties.
            if (heraldVersion != null) heraldVersion.setText(text);

            Calendar calendar = boilerProperties.getLastUpdated();

            // Resetting to empty means a missing timestamp clears the label instead of showing the
            // boiler name left in text.
            text = "";

            if (calendar != null)
            {
                // Both formats follow the user's locale and 12/24-hour setting, built from the
                // context held by Analytics rather than the dialog's own context.
                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(
                    Analytics.getAppContext());
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(
                    Analytics.getAppContext());

                // Setting the calendar's time zone shows the time as recorded in that zone rather
                // than the phone's default zone.
                timeFormat.setTimeZone(calendar.getTimeZone());
                dateFormat.setTimeZone(calendar.getTimeZone());

                // Produces the date, one space, then the time.
                text = String.format("%s %s",
                                     dateFormat.format(calendar.getTime()),
                                     timeFormat.format(calendar.getTime()));
            }

            if (lastUpdate != null) lastUpdate.setText(text);

            // Without an installation pack, the name, site, building and address labels are left
            // as the layout set them.
            InstallationInfo installationInfo = boilerProperties.getCascadeStatusPack();

            if (installationInfo != null)
            {
                text = installationInfo.getBoilerName();

                if (boilerName != null) boilerName.setText(text);

                text = installationInfo.getSiteName();

                if (boilerSiteName != null) boilerSiteName.setText(text);

                text = installationInfo.getBuildingName();

                if (boilerBuilding != null) boilerBuilding.setText(text);

                // Null or blank parts are skipped. Address, city and state are joined with ", " and
                // the zip code follows a single space, e.g. "A", blank, "C", "D" gives "A, C D". The
                // blank test trims, but the untrimmed value is what gets appended.
                String addr = "";

                if ((installationInfo.getAddress() != null) &&
                    (! installationInfo.getAddress().trim().isEmpty()))
                {
                    addr = addr + installationInfo.getAddress();
                }

                if ((installationInfo.getCity() != null) &&
                    (! installationInfo.getCity().trim().isEmpty()))
                {
                    if (addr.length() > 0)
                    {
                        addr = addr + ", ";
                    }

                    addr = addr + installationInfo.getCity();
                }

                if ((installationInfo.getState() != null) &&
                    (! installationInfo.getState().trim().isEmpty()))
                {
                    if (addr.length() > 0)
                    {
                        addr = addr + ", ";
                    }

                    addr = addr + installationInfo.getState();
                }

                if ((installationInfo.getZipCode() != null) &&
                    (! installationInfo.getZipCode().trim().isEmpty()))
                {
                    if (addr.length() > 0)
                    {
                        addr = addr + " ";
                    }

                    addr = addr + installationInfo.getZipCode();
                }

                if (boilerAddress != null) boilerAddress.setText(addr);
            }
        }

        // The user label shows the account email when a user is given.
        if (user != null)
        {
            String text = user.getEmail();

            if (username != null) username.setText(text);
        }

        // The cloud module version comes straight from the device's software version.
        if (device != null)
        {
            String text = device.getSwVersion();

            if (aylaVersion != null) aylaVersion.setText(text);
        }
    }
}
