/*
 * Shows a boiler lockout on the home screen. update reads the device properties and fills in the
 * fault message, a description chosen by the fault code's enum position, the maintainer's name and
 * phone number, and the last-update time. A tap on the underlined contact text or on the call icon
 * opens a confirmation dialog, and its confirm step calls placeCall. If the CALL_PHONE permission
 * is missing, placeCall asks the host fragment for it with request code 10, and the call only goes
 * ahead once that result reaches onPermissionResult. contactNumber is the state that update and
 * this call path share.
 */
package com.norberex.ui.home;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.log.AppDialogs;
import app.log.Country;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.Contact;
import com.norberex.boiler.Event;
import com.norberex.boiler.FaultCode;
import com.norberex.boiler.N.fault.LockoutCodeLookup;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.StatusMessages;
import com.norberex.ui.Strings;
import com.norberex.ui.views.PowerButton;

public class LockoutStatusView extends HomeStatusBase
{
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the view; it
	 * is used only to re-enable the power button after a delay.
	 */
	private final Handler handler;
	private final StatusDemandView demandView;
	private final TextView lockoutReasonView;
	private final TextView lockoutDescriptionView;
	private final TextView contactInfoView;
	/**
	 * Set through setEventDetails; while it is null, a tap on the details button sends nothing.
	 */
	private @Nullable Event eventDetails;
	private final ImageView contactCallView;
	private final PowerButton powerButton;
	private final TextView lastUpdateView;
	private final BoilerController device;
	private final Fragment permissionFragment;
	private final Runnable onPowerClick;
	private final Runnable onResetClick;
	private final LockoutCodeLookup lockoutSelector;
	private final Button detailsButton;
	private final Button resetButton;
	/**
	 * The number that update last parsed, which the confirm dialog and placeCall dial; null when
	 * the contact has no phone text or no country could parse it.
	 */
	@Nullable private Phonenumber.PhoneNumber contactNumber;
	/**
	 * Builds the confirmation dialog shown before a call.
	 */
	@Nullable private AppDialogs phoneHelper;

	/**
	 * Either callback may be null, and its button then ignores taps. The fragment is used only to
	 * request the call permission.
	 */
	public LockoutStatusView(Context context, BoilerController device, Runnable onPowerClick, Runnable onResetClick,
							 LockoutCodeLookup lockoutSelector, Fragment permissionFragment)
	{
		super(context);
		this.onPowerClick = onPowerClick;
		this.onResetClick = onResetClick;
		this.lockoutSelector = lockoutSelector;
		this.device = device;
		this.permissionFragment = permissionFragment;
		inflate(context, R.layout.home_status_lockout, this);

		demandView = findViewById(R.id.demand);
		lockoutReasonView = findViewById(R.id.lockoutReason);
		lockoutDescriptionView = findViewById(R.id.lockoutDescription);
		contactInfoView = findViewById(R.id.contactInfo);
		contactCallView = findViewById(R.id.contactCall);
		powerButton = findViewById(R.id.power);
		detailsButton = findViewById(R.id.detailsButton);
		resetButton = findViewById(R.id.resetButton);
		lastUpdateView = findViewById(R.id.lastUpdate);
		handler = new Handler();

		if (phoneHelper == null)
		{
			phoneHelper = new AppDialogs(getContext());
		}

		powerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (LockoutStatusView.this.onPowerClick != null)
				{
					LockoutStatusView.this.onPowerClick.run();
					// The button stays disabled until reenablePowerButton runs 250 ms later, so
					// taps inside that window can't run the callback again.
					powerButton.setEnabled(false);
					handler.postDelayed(reenablePowerButton, 250);
				}
			}
		});

		detailsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (eventDetails != null)
				{
					Intent show = new Intent("com.norberex.serf.ui.ACTION_SHOW_EVENT_DETAILS");
					// The event's index goes in the "ID" extra; LocalBroadcastManager delivers it
					// only to receivers registered inside this app process.
					show.putExtra("ID", eventDetails.getIndex());
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(show);
				}
			}
		});

		resetButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (LockoutStatusView.this.onResetClick != null) LockoutStatusView.this.onResetClick.run();
			}
		});
	}

	/**
	 * A null disposable changes nothing, and the previous text stays on screen. Any other value
	 * must be an AylaBoilerProperties, or the cast below throws ClassCastException.
	 */
	@Override protected void update(Disposable disposable)
	{
		if (disposable != null)
		{
			// Without a controller, the demand view is drawn for BoilerModel.UNKNOWN.
			BoilerModel model = device == null ? BoilerModel.UNKNOWN : device.getBoilerType();
			demandView.updateDemand(disposable, model);
			AylaBoilerProperties properties = (AylaBoilerProperties)disposable;
			FaultCode code = properties.getFaultCode(lockoutSelector);
			Integer number = properties.getLockoutCode();
			lockoutReasonView.setText(StatusMessages.lockoutMessage(code, number));
			lockoutDescriptionView.setText(getDescription(code));

			StringBuilder s = new StringBuilder();
			Contact contact = properties.getMaintainerContact();
			// Values are trimmed first, so whitespace-only text becomes empty and is then treated
			// as absent; a name of "  " counts the same as no name.
			String maintainerName = contact == null ? null : contact.getValue().trim();
			String phoneNumber = contact == null ? null : contact.getTag().getText().trim();
			if (maintainerName != null && maintainerName.isEmpty()) maintainerName = null;
			if (phoneNumber != null && phoneNumber.isEmpty()) phoneNumber = null;
			// The call icon shows whenever phone text exists, even if that text later fails to
			// parse.
			contactCallView.setVisibility(phoneNumber == null ? View.GONE : View.VISIBLE);
			if (phoneNumber == null)
			{
				// With no phone number, the previous number, its tap handlers and the underline
				// are cleared so an earlier contact can't still be dialled.
				contactNumber = null;
				contactInfoView.setOnClickListener(null);
				contactCallView.setOnClickListener(null);
				contactInfoView.setPaintFlags(contactInfoView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
			}
			if (maintainerName == null && phoneNumber == null)
			{
				s.append(Strings.getString(R.string.home_status_no_service_contact));
				contactCallView.setVisibility(View.GONE);
			}
			else
			{
				s.append(Strings.getString(R.string.home_status_please_contact));
				// The newline puts the phone number on the line below the name.
				if (maintainerName != null) s.append(maintainerName.trim()).append("\n");
				if (phoneNumber != null)
				{
					Phonenumber.PhoneNumber number2 = null;
					PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
					boolean isCallable = false;

					// Try each known country until the number parses.
					for (Country country : Country.COUNTRIES)
					{
						try
						{
							// parse throws NumberParseException for text it can't read in that
							// region, and the loop moves on. The first country that parses wins
							// even if isValidNumber then reports false, so isCallable reflects
							// only that one parse. A number written with a leading + parses under
							// the first country, whatever its region.
							number2 = phoneUtil.parse(phoneNumber, country.getCode());
							isCallable = phoneUtil.isValidNumber(number2);
							s.append(phoneUtil.format(number2, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
							break;
						}
						catch (NumberParseException ignored) {}
					}
					// contactNumber is what the call listener and placeCall dial. It is replaced
					// here when a phone number is present, and cleared above when none is.
					contactNumber = number2;
					// No country parsed the text, so it is shown as entered and isCallable stays
					// false.
					if (number2 == null)
					{
						s.append(phoneNumber);
					}
					int flags = contactInfoView.getPaintFlags();

					// The underline and tap handlers are set only for a valid number with a
					// controller present. Otherwise they are removed, so a number from an earlier
					// update can't stay tappable.
					if (device != null && isCallable)
					{
						flags |= Paint.UNDERLINE_TEXT_FLAG;
						contactInfoView.setOnClickListener(callClickListener);
						contactCallView.setOnClickListener(callClickListener);
					}
					else
					{
						flags &= ~Paint.UNDERLINE_TEXT_FLAG;
						contactInfoView.setOnClickListener(null);
						contactCallView.setOnClickListener(null);
					}
					contactInfoView.setPaintFlags(flags);
				}
			}
			contactInfoView.setText(s.toString());
			showLastUpdate(disposable, lastUpdateView);
		}
	}

	/**
	 * Only request code 10, the code placeCall asks with, is handled. The two arrays are read in
	 * parallel. On the first granted CALL_PHONE entry the call is placed with requestPermission
	 * false, so a grant can't start another request. A denial leaves the view unchanged.
	 */
	public void onPermissionResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case 10:
				for (int i = 0; i < permissions.length; i++)
				{
					if (permissions[i].equals(Manifest.permission.CALL_PHONE)
							&& grantResults[i] == PackageManager.PERMISSION_GRANTED)
					{
						placeCall(false);
						return;
					}
				}
				break;
		}
	}

	public void setEventDetails(@Nullable Event event)
	{
		eventDetails = event;
		// INVISIBLE rather than GONE keeps the button's space in the layout, so the rest of the
		// view doesn't shift.
		detailsButton.setVisibility(event == null ? INVISIBLE : VISIBLE);
	}

	private final View.OnClickListener callClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			// Nothing happens unless update left a valid number. The dialog shows it in national
			// format, and its confirm action runs placeCall(true).
			if (contactNumber != null && phoneUtil.isValidNumber(contactNumber))
			{
				phoneHelper.showConfirm(Strings.getString(R.string.home_status_mode_lockout_call_title),
						phoneUtil.format(contactNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL),
						Strings.getString(R.string.home_status_mode_lockout_cancel),
						Strings.getString(R.string.home_status_mode_lockout_call),
						new Runnable()
						{
							@Override
							public void run()
							{
								placeCall(true);
							}
						});
			}
		}
	};

	/**
	 * With the permission already granted, this starts an ACTION_CALL intent for the number
	 * formatted for national dialling; a missing dialer activity is only logged. Without the
	 * permission, requestPermission decides whether to ask the fragment. The true from the dialog
	 * asks, and the false from onPermissionResult stops a grant from leading back to another
	 * request.
	 */
	private void placeCall(boolean requestPermission)
	{
		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
		{
			try
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"
						+ PhoneNumberUtil.getInstance().format(contactNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)));
				getContext().startActivity(callIntent);
			}
			catch (ActivityNotFoundException e)
			{
				Log.d("makeCall", "activity is not found");
			}
		}
		else
		{
			if (requestPermission)
				permissionFragment.requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 10);
		}
	}

	private final Runnable reenablePowerButton = new Runnable()
	{
		@Override public void run()
		{
			powerButton.setEnabled(true);
		}
	};

	/**
	 * This status has no setback, vacation or skip controls, so these setters do nothing.
	 */
	@Override public void setDhwSetbackVisible(boolean visible)
	{}
	@Override public void setShSetbackVisible(boolean visible)
	{}
	@Override public void setVacationModeVisible(boolean visible)
	{}
	@Override public void setSkipVisible(boolean visible)
	{}
	/**
	 * Hidden views use GONE, so they take no layout space.
	 */
	@Override public void setLastUpdateVisible(boolean visible)
	{
		lastUpdateView.setVisibility(visible ? VISIBLE : GONE);
	}
	@Override public void setPowerVisible(boolean visible)
	{
		powerButton.setVisibility(visible ? VISIBLE : GONE);
	}
	public void setResetVisible(boolean visible)
	{
		resetButton.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * Returns the unknown-description text for a null code and for any ordinal without its own
	 * message. Several ordinals share a message: for example, ordinal 60 gives the same
	 * fan-speed-high text as 2, and 65 the same louver proving switch text as 11.
	 */
	private String getDescription(FaultCode code)
	{
		String descriptionMsg;
		if (code == null)
		{
			descriptionMsg = Strings.getString(R.string.lockout_desc_unknown);
		}
		else
		{
			// Codes are matched by their position in FaultCode.
			switch (code.ordinal())
			{
				case 0:
					descriptionMsg = Strings.getString(R.string.lockout_desc_none);
					break;

				case 1:
					descriptionMsg = Strings.getString(R.string.lockout_desc_memory_error);
					break;

				case 2:
				case 60:
					descriptionMsg = Strings.getString(R.string.lockout_desc_fan_speed_high);
					break;
				case 3:
				case 45:
				case 46:
					descriptionMsg = Strings.getString(R.string.lockout_desc_valve_test);
					break;
				case 4:
					descriptionMsg = Strings.getString(R.string.lockout_desc_flow_switch);
					break;
				case 5:
				case 47:
					descriptionMsg = Strings.getString(R.string.lockout_desc_flame_sequence);
					break;
				case 6:
					descriptionMsg = Strings.getString(R.string.lockout_desc_inlet_sensor_open);
					break;
				case 7:
					descriptionMsg = Strings.getString(R.string.lockout_desc_inlet_sensor_short);
					break;
				case 8:
					descriptionMsg = Strings.getString(R.string.lockout_desc_outlet_arhl);
					break;
				case 9:
				case 56:
					descriptionMsg = Strings.getString(R.string.lockout_desc_air_pressure_switch_open);
					break;
				case 10:
					descriptionMsg = Strings.getString(R.string.lockout_desc_blocked_drain);
					break;
				case 11:
					descriptionMsg = Strings.getString(R.string.lockout_desc_louver_proving_switch);
					break;
				case 12:
					descriptionMsg = Strings.getString(R.string.lockout_desc_gas_pressure_switch);
					break;
				case 13:
					descriptionMsg = Strings.getString(R.string.lockout_desc_flame_run_failed);
					break;
				case 14:
					descriptionMsg = Strings.getString(R.string.lockout_desc_flame_ignition_failed);
					break;
				case 15:
					descriptionMsg = Strings.getString(R.string.lockout_desc_flue_temp_high);
					break;
				case 16:
					descriptionMsg = Strings.getString(R.string.lockout_desc_tank_temp_limit);
					break;
				case 17:
					descriptionMsg = Strings.getString(R.string.lockout_desc_outlet_mrhl);
					break;
				case 18:
					descriptionMsg = Strings.getString(R.string.lockout_desc_flue_temp_diff);
					break;
				case 19:
					descriptionMsg = Strings.getString(R.string.lockout_desc_tank_temp_diff);
					break;
				case 20:
					descriptionMsg = Strings.getString(R.string.lockout_desc_outlet_temp_diff);
					break;
				case 21:
				case 53:
				case 54:
					descriptionMsg = Strings.getString(R.string.lockout_desc_flue_sensor_fault);
					break;
				case 22:
					descriptionMsg = Strings.getString(R.string.lockout_desc_tank_sensor_fault);
					break;
				case 23:
					descriptionMsg = Strings.getString(R.string.lockout_desc_outlet_sensor_fault);
					break;
				case 32:
					descriptionMsg = Strings.getString(R.string.lockout_desc_outlet_sensor_open);
					break;
				case 33:
					descriptionMsg = Strings.getString(R.string.lockout_desc_outlet_sensor_short);
					break;
				case 48:
				case 62:
					descriptionMsg = Strings.getString(R.string.lockout_desc_fan_speed_low);
					break;
				case 65:
					descriptionMsg = Strings.getString(R.string.lockout_desc_louver_proving_switch);
					break;
				// No descriptive message for these codes:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 34:
				case 35:
				case 36:
				case 37:
				case 38:
				case 39:
				case 40:
				case 44:
				case 49:
				case 50:
				case 51:
				case 52:
				case 55:
				case 57:
				case 58:
				case 63:
				case 64:
				case 66:
				case 67:
				case 68:
				case 69:
				case 73:
				case 74:
				case 75:
				case 76:
				default:
					descriptionMsg = Strings.getString(R.string.lockout_desc_unknown);
					break;
			}
		}
		return descriptionMsg;
	}
}
