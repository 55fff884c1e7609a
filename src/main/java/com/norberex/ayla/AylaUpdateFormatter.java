/*
 * Turns raw boiler parameter values and notification settings into localized display strings.
 * describeValue switches on a numeric parameter ID, casts the value to the type that ID carries,
 * scales stored units (tenths, hundredths, minutes from Sunday) and picks labels from string
 * resources; any unlisted ID is logged and shown with the unknown-value label. describeFlag and
 * describeBoth read their state through the controller passed to the constructor, casting its
 * view, status and settings objects to the types they expect. The controller field is the only
 * instance state, and describeValue reads it only for the system pump mode case.
 */
package com.norberex.ayla;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.norberex.boiler.AlarmEvents;
import com.norberex.boiler.ForceMode;
import com.norberex.boiler.Contact;
import com.norberex.boiler.Labeled;
import com.norberex.boiler.Measurement;
import com.norberex.boiler.Notification;
import com.norberex.boiler.RampMode;
import com.norberex.boiler.SensorLocation;
import com.norberex.boiler.SequencingMode;
import com.norberex.boiler.SetpointSource;
import com.norberex.boiler.InstallationInfo;
import com.norberex.boiler.TimeWindow;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.BoilerController;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.ayla.boiler.PumpModes;
import com.norberex.ui.ParamLabels;
import com.norberex.ui.Strings;
import app.log.AppLog;
import app.log.Country;
import app.common.util.LimitUtil;
import com.norberex.serf.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Each method overrides a ParamLabels hook, and each builds its text fresh on every call without
 * caching.
 */
public class AylaUpdateFormatter extends ParamLabels {
   /**
    * Temperature alert threshold settings at or below this value mean the
    * alert is disabled.
    */
   private final static Integer temperatureAlertThreshold = 32;

   /**
    * The board may be null; describeValue copes with that for case 140, but describeFlag and
    * describeBoth dereference the controller directly and need a non-null one.
    */
   public AylaUpdateFormatter(BoilerController board)
   {
      this.controller = board;
   }

   private BoilerController controller;

   /**
    * Converts the stored integer with LimitUtil.toDisplay and appends the current temperature
    * unit, so the unit shown follows whatever LimitUtil reports at call time.
    */
   private static String formatTemperature(Integer value)
   {
      return LimitUtil.toDisplay(value) + " " + LimitUtil.getTemperatureUnit();
   }

   // Formats the number nationally for the first country whose region validates it;
   // cell phones get an identifier appended
   private static String formatPhoneNumber(Contact.Tag contact)
   {
      // Country.COUNTRIES is walked in order, so when a number is valid for more than one region
      // the earliest listed country decides the national format. If none validates it, or every
      // parse throws, the raw contact text is returned unchanged.
      PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
      String detected = contact.getText();   // starts as a copy of the raw number

      for (Country country: Country.COUNTRIES)
         try {
            Phonenumber.PhoneNumber parsed = phoneUtil.parse(contact.getText(), country.getCode());
            if (phoneUtil.isValidNumberForRegion(parsed, country.getCode()))
            {
               detected = phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
               break;
            }
         } catch (NumberParseException ignored) {}

      // The flag only adds the cell phone label; the number itself is formatted the same way
      // either way.
      return (contact.isFlag()) ? detected + " " + Strings.getString(R.string.update_dialog_cell_phone_identifier) : detected;
   }

   @Override public String describeValue(int param, Object value)
   {
      // A null value gives an empty string for every parameter ID, before any cast is attempted.
      if (value == null) {
         return "";
      }
      // Each case casts value to the type that parameter carries, such as Integer, Boolean,
      // Measurement, TimeWindow, Contact or InstallationInfo. A value of another type throws
      // ClassCastException.
      switch (param) {
         // Values stored in tenths of a percent
         case 83:
         case 84:
         case 95:
         case 96:
         case 97:
         case 98:
         case 99:
         case 100:
         case 164:
         case 571:
            // Integer division truncates, so a stored 575 shows as "57 %" rather than rounding up
            // to 58.
            return String.format("%d %s", (Integer) value / 10, Strings.getString(R.string.unit_percent));
         case 3:
            return String.format("%d %s", (Integer) value, Strings.getString(R.string.unit_percent));
         // Values stored in hundredths of a volt
         case 79:
         case 80:
         case 81:
         case 82:
         case 572:
            // Dividing by 100.0 keeps the fraction, and %.1f then keeps one decimal place; a
            // stored 1234 becomes 12.34 and shows as "12.3".
            return String.format("%.1f %s", (Integer) value / 100.0, Strings.getString(R.string.unit_volt));
         case 5:
         case 6:
         case 29:
            return String.format("%d %s", (Integer) value, Strings.getString(R.string.unit_minutes));
         case 7:
            return ((Boolean) value) ? Strings.getString(R.string.update_dialog_hw_type_zone) : Strings.getString(R.string.update_dialog_hw_type_normal);
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 31:
         case 32:
         case 34:
         case 35:
         case 37:
         case 38:
         case 41:
         case 44:
         case 47:
         case 48:
         case 85:
         case 86:
         case 103:
         case 115:
         case 116:
         case 127:
         case 129:
            return formatTemperature((Integer) value);
         case 4:
         case 13:
         case 14:
         case 20:
         case 21:
         case 27:
         case 28:
         case 30:
         case 33:
         case 36:
         case 39:
         case 40:
         case 42:
         case 43:
         case 45:
         case 46:
         case 49:
         case 50:
         case 107:
         case 113:
         case 128:
         case 138:
         case 141:
         case 142:
         case 143:
         case 144:
            // Unlike the absolute temperatures above, these go through deltaToDisplay, which
            // converts a temperature difference rather than a reading.
            return LimitUtil.deltaToDisplay((Integer) value) + " " + LimitUtil.getTemperatureUnit();
         case 87:
            return ((Boolean) value) ? Strings.getString(R.string.update_dialog_bms_enabled) : Strings.getString(R.string.update_dialog_bms_disabled);
         case 88:
            // Looking up values()[n] and taking its ordinal gives n back, so the switch selects on
            // the raw number. A value outside the enum's range throws
            // ArrayIndexOutOfBoundsException before the switch runs, and default only covers
            // constants beyond the two listed.
            switch (SetpointSource.values()[(Integer) value].ordinal()) {
               case 0:
                  return Strings.getString(R.string.update_dialog_bms_mode_setpoint);
               case 1:
                  return Strings.getString(R.string.update_dialog_bms_mode_power);
               default:
                  return Strings.getString(R.string.update_dialog_unknown_value);
            }
         // Values stored in tenths of a minute, shown as hours and minutes
         case 1:
         case 89:
         case 90:
         case 91:
         case 92:
         case 93:
         case 94:
         case 106:
         case 109:
         case 130:
         case 131:
         case 132:
         case 133:
         case 134:
         case 135:
         case 136:
         case 137:
         {
            // Worked example: a stored 1235 gives 123 minutes, then hours = 2 and minutes = 123 -
            // 120 = 3, shown as "02:03". Hours are not capped at 24, so large values print more
            // than two hour digits.
            int minutes = (Integer) value / 10;
            int hours = minutes/60;
            minutes -= hours * 60;
            return String.format("%02d:%02d", hours, minutes);
         }
         case 104:
            return (Boolean) value ? Strings.getString(R.string.update_dialog_bms_active) : Strings.getString(R.string.update_dialog_bms_inactive);
         case 105:
         case 112:
         case 146:
         case 147:
         case 148:
            return ((Integer) value).toString();
         case 117:
         case 118:
         case 119:
         case 120:
         case 121:
         case 122:
         case 123:
         case 124:
            // The Measurement's number is followed by the MBH unit and then a condensing or
            // non-condensing label chosen by isValid().
            return new StringBuilder()
                  .append( ((Measurement)value).getValue() )
                  .append("\u00a0MBH ")    // Non-breaking space to avoid line wrap
                  .append( ((Measurement)value).isValid() ? Strings.getString(R.string.update_dialog_cascade_info_condensing) : Strings.getString(R.string.update_dialog_cascade_info_noncondensing) )
                  .toString();
         case 125:
            // Same values()[n].ordinal() pattern as case 88: the raw number picks the label, and
            // an out-of-range number throws instead of reaching default.
            switch (SequencingMode.values()[(Integer) value].ordinal()) {
               case 0:
                  return Strings.getString(R.string.update_dialog_cascade_type_lead_lag);
               case 1:
                  return Strings.getString(R.string.update_dialog_cascade_type_efficiency_optimized);
               default:
                  return Strings.getString(R.string.update_dialog_unknown_value);
            }
         case 126:
            switch (SensorLocation.values()[(Integer) value].ordinal()) {
               case 0:
                  return Strings.getString(R.string.update_dialog_inlet_sensor);
               case 1:
                  return Strings.getString(R.string.update_dialog_outlet_sensor);
               default:
                  return Strings.getString(R.string.update_dialog_unknown_value);
            }
         case 139:
            switch (ForceMode.values()[(Integer) value].ordinal()) {
               case 0:
                  return Strings.getString(R.string.update_dialog_hw_pump_mode_force_on);
               case 1:
                  return Strings.getString(R.string.update_dialog_hw_pump_mode_normal);
               case 2:
                  return Strings.getString(R.string.update_dialog_hw_pump_mode_force_off);
               default:
                  return Strings.getString(R.string.update_dialog_unknown_value);
            }
         case 140:
            // The boiler model's support for ALL_SYSTEM_PUMP_MODES decides how fromCode maps the
            // stored code to a PumpModes constant, so the same code can read differently on
            // different models. With no controller, BoilerModel.UNKNOWN supplies that answer.
            switch (PumpModes.fromCode((controller == null ? BoilerModel.UNKNOWN : controller.getBoilerType()).supports(BoilerParameter.ALL_SYSTEM_PUMP_MODES), (Integer) value).ordinal()) {
               case 0:
                  return Strings.getString(R.string.update_dialog_sys_pump_mode_always_on);
               case 1:
                  return Strings.getString(R.string.update_dialog_sys_pump_mode_call_for_heat);
               case 2:
                  return Strings.getString(R.string.update_dialog_sys_pump_mode_always_off);
               case 3:
                  return Strings.getString(R.string.update_dialog_sys_pump_mode_always_on_var);
               case 4:
                  return Strings.getString(R.string.update_dialog_sys_pump_mode_call_for_heat_var);
               default:
                  return Strings.getString(R.string.update_dialog_unknown_value);
            }
         case 145:
            switch (RampMode.values()[(Integer) value].ordinal()) {
               case 0:
                  return Strings.getString(R.string.update_dialog_ramp_mode_none);
               case 1:
                  return Strings.getString(R.string.update_dialog_ramp_mode_up);
               case 2:
                  return Strings.getString(R.string.update_dialog_ramp_mode_up_down);
               default:
                  return Strings.getString(R.string.update_dialog_unknown_value);
            }
         case 165:
            return (Boolean) value ? Strings.getString(R.string.update_dialog_yes) : Strings.getString(R.string.update_dialog_no);
         case 190:
            return (Boolean) value ? Strings.getString(R.string.update_dialog_preheat_enabled) : Strings.getString(R.string.update_dialog_preheat_disabled);
         case 191:
         case 192:
            // The threshold is inclusive: a stored 32 shows the alert-disabled label, while 33 is
            // formatted as a temperature.
            return (((Integer) value <= temperatureAlertThreshold)) ? Strings.getString(R.string.update_dialog_temperature_alert_disabled) : formatTemperature((Integer) value);

         case 149:
         case 151:
         case 153:
         case 155:
         case 157:
         case 159:
         case 161:
         case 166:
         case 168:
         case 170:
         case 172:
         case 174:
         case 176:
         case 178:
         {
            TimeWindow window = (TimeWindow) value;
            // An empty window prints the off label and skips all date formatting.
            if (!window.isNonEmpty()) {
               return Strings.getString(R.string.update_dialog_off);
            }
            // Both formatters use the default locale, so the day name and the AM/PM marker follow
            // the device language.
            DateFormat timeFormat = new SimpleDateFormat("h:mm aa");
            DateFormat dayFormat = new SimpleDateFormat("EEEE");
            // Window times are minutes counted from the start of Sunday
            Calendar start = Calendar.getInstance();
            // Each calendar starts from the current week's Sunday at midnight, and the window
            // offset is added in minutes. For example, a start of 1500 minutes is 24 hours plus 60
            // minutes, which lands on Monday at 1:00 AM.
            start.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            start.set(Calendar.HOUR, 0);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            start.add(Calendar.MINUTE, window.getStart());
            // The end is built separately from the same base, so an end offset past midnight
            // simply rolls into the next day. The day name is still taken from the start alone.
            Calendar end = Calendar.getInstance();
            end.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            end.set(Calendar.HOUR, 0);
            end.set(Calendar.HOUR_OF_DAY, 0);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, 0);
            end.add(Calendar.MINUTE, window.getEnd());
            String day = dayFormat.format(start.getTime());
            String from = timeFormat.format(start.getTime());
            String to = timeFormat.format(end.getTime());
            // The output is the day on the first line and the time range on the second. A third
            // line with the skip label is added only when the window is marked as skipped.
            return new StringBuilder()
                  .append(day).append("\n").append(from).append(" - ").append(to)
                  .append(window.isSkipped() ? "\n" + Strings.getString(R.string.update_dialog_setback_skip) : "")
                  .toString();
         }

         case 400:
         case 401:
         case 402:
         case 404:
         {
            // The name label is followed by getValue() and the email label by getName(); the phone
            // line goes through formatPhoneNumber, so it may carry the cell phone identifier.
            Contact contact = (Contact) value;
            StringBuilder output = new StringBuilder()
                  .append(Strings.getString(R.string.update_dialog_contact_name))
                  .append(contact.getValue())
                  .append("\n")
                  .append(Strings.getString(R.string.update_dialog_contact_phone))
                  .append(formatPhoneNumber(contact.getTag()))
                  .append("\n")
                  .append(Strings.getString(R.string.update_dialog_contact_email))
                  .append(contact.getName());
            output.trimToSize();
            return output.toString();
         }
         case 403:
         {
            // Same layout as the cases above, but it stops after the phone line with no email
            // line.
            Contact contact = (Contact) value;
            StringBuilder output = new StringBuilder()
                  .append(Strings.getString(R.string.update_dialog_contact_name))
                  .append(contact.getValue())
                  .append("\n")
                  .append(Strings.getString(R.string.update_dialog_contact_phone))
                  .append(formatPhoneNumber(contact.getTag()));
            output.trimToSize();
            return output.toString();
         }

         case 405:
         {
            // Eight labelled lines joined by newlines, with no newline after the last one; each
            // field is appended as returned, and a null field is appended as the text "null".
            StringBuilder output = new StringBuilder()
                  .append(Strings.getString(R.string.update_dialog_device_site_name)).append(((InstallationInfo) value).getSiteName()).append("\n")
                  .append(Strings.getString(R.string.update_dialog_device_building_location)).append(((InstallationInfo) value).getBuildingName()).append("\n")
                  .append(Strings.getString(R.string.update_dialog_device_boiler_name)).append(((InstallationInfo) value).getBoilerName()).append("\n")
                  .append(Strings.getString(R.string.update_dialog_device_boiler_serial)).append(((InstallationInfo) value).getSerialNumber()).append("\n")
                  .append(Strings.getString(R.string.update_dialog_device_address)).append(((InstallationInfo) value).getAddress()).append("\n")
                  .append(Strings.getString(R.string.update_dialog_device_city)).append(((InstallationInfo) value).getCity()).append("\n")
                  .append(Strings.getString(R.string.update_dialog_device_state)).append(((InstallationInfo) value).getState()).append("\n")
                  .append(Strings.getString(R.string.update_dialog_device_zip)).append(((InstallationInfo) value).getZipCode());
            output.trimToSize();
            return output.toString();
         }

         default:
            // Unknown IDs are recorded in the log rather than thrown, so the dialog still shows
            // the unknown-value label for them.
            AppLog.errorAndRecord("AylaUpdateFormatter", "Requested value string for unimplemented  parameter ID " + param);
            return Strings.getString(R.string.update_dialog_unknown_value);
      }
   }

   @Override public String describeFlag(int prop, boolean available)
   {
      // Starts as not shared, so a contact type with no share entry is treated the same as a
      // disabled share.
      boolean shared = false;

      // Find the key of the contact behind this property
      String contactType = ((AylaBoilerProperties)controller.getView()).getServiceContact(prop).getName();

      // Look up whether sharing is enabled for that key
      Labeled share = ((ShareManager)controller.getStatus()).getShare(contactType);
      if (share != null)
         shared = share.isEnabled();

      if (available) {
         // The available flag inverts the looked-up state. With sharing enabled, passing false
         // gives the view label and passing true gives the view/edit label; with no share, the
         // results are reversed.
         shared = !shared;
      }

      // The view-only label is returned when the final value is true, and the view/edit label when
      // it is false.
      return shared ? Strings.getString(R.string.update_dialog_perm_view) :Strings.getString(R.string.update_dialog_perm_view_edit);
   }

   /**
    * Builds yes/no lines for the lockout, block and parameter-change notifications. When available
    * is true it reads the pending notifications, otherwise the current (server) ones.
    */
   @Override
   public String describeBoth(boolean available, boolean includeTemperatureAlert) {
      Notification notification;

      final int LOCKOUT = 0;
      final int BLOCK = 1;
      final int PARAM = 2;
      final int TEMP = 3;
      // Indexed by the four constants above; each entry is true when a destination exists for that
      // alarm type.
      boolean[] results = new boolean[4];

      if (available)
      {
         // Pending destinations come from getDestination; the else branch reads
         // getDefaultDestination instead. Both branches need the controller's settings to be a
         // BoilerNotificationManager.
         notification = ((BoilerNotificationManager) controller.getSettings()).getDestination(AlarmEvents.AlarmType.LOCKOUT);
         results[LOCKOUT] = (notification != null) ;
         notification = ((BoilerNotificationManager) controller.getSettings()).getDestination(AlarmEvents.AlarmType.BLOCK);
         results[BLOCK] = (notification != null) ;
         notification = ((BoilerNotificationManager) controller.getSettings()).getDestination(AlarmEvents.AlarmType.PARAM_CHANGE);
         results[PARAM] = (notification != null) ;
         // The temperature alert is looked up even when the caller will not include it, so that
         // lookup happens in both branches regardless of includeTemperatureAlert.
         notification = ((BoilerNotificationManager) controller.getSettings()).getDestination(AlarmEvents.AlarmType.TEMPERATURE_ALERT);
         results[TEMP] = (notification != null) ;
      }
      else
      {
         notification = ((BoilerNotificationManager) controller.getSettings()).getDefaultDestination(AlarmEvents.AlarmType.LOCKOUT);
         results[LOCKOUT] = (notification != null) ;
         notification = ((BoilerNotificationManager) controller.getSettings()).getDefaultDestination(AlarmEvents.AlarmType.BLOCK);
         results[BLOCK] = (notification != null) ;
         notification = ((BoilerNotificationManager) controller.getSettings()).getDefaultDestination(AlarmEvents.AlarmType.PARAM_CHANGE);
         results[PARAM] = (notification != null) ;
         notification = ((BoilerNotificationManager) controller.getSettings()).getDefaultDestination(AlarmEvents.AlarmType.TEMPERATURE_ALERT);
         results[TEMP] = (notification != null) ;
      }

      StringBuilder output = new StringBuilder();
      // The first three lines always appear, in the order lockout, block and parameter change,
      // each as a label followed by yes or no.
      output
         .append(Strings.getString(R.string.update_dialog_notification_lockout))
         .append( ((results[LOCKOUT]) ? Strings.getString(R.string.update_dialog_yes) : Strings.getString(R.string.update_dialog_no)) )
         .append("\n")
         .append(Strings.getString(R.string.update_dialog_notification_block))
         .append( ((results[BLOCK]) ? Strings.getString(R.string.update_dialog_yes) : Strings.getString(R.string.update_dialog_no)) )
         .append("\n")
         .append(Strings.getString(R.string.update_dialog_notification_param_change))
         .append( ((results[PARAM]) ? Strings.getString(R.string.update_dialog_yes) : Strings.getString(R.string.update_dialog_no)) );

      // When this flag is set, the temperature alert line is appended as a fourth line in the same
      // label-plus-yes/no format.
      if (includeTemperatureAlert)
      {
         output
            .append("\n")
            .append(Strings.getString(R.string.update_dialog_notification_temperature_alert))
            .append(((results[TEMP]) ? Strings.getString(R.string.update_dialog_yes) : Strings.getString(R.string.update_dialog_no)));
      }

      output.trimToSize();
      return output.toString();
   }
}
