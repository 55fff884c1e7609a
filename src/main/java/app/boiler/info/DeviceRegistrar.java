package app.boiler.info;

import app.log.AppLog;

import com.aylanetworks.aylasdk.AylaDevice;
import com.norberex.ayla.ConnectionCreator;
import com.norberex.ayla.action.RegisterDeviceAction;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.Contact;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.InstallationInfo;
import com.norberex.boiler.device.ActionQueue;
import com.norberex.boiler.device.BoilerController;
import com.norberex.serf.core.SerfApplication;

/**
 * Registers a device and pushes its initial properties.
 */
public class DeviceRegistrar {
	/**
	 * Interface used to receive registration results.
	 */
	public interface RegistrationCallback {
		/**
		 * Called when registration is complete.
		 *
		 * @param authorized {@code true} if the device registered successfully, or {@code false} if not
		 * @param sentPreferences if {@code authorized} is {@code true}, this indicates whether initial properties were pushed
		 */
		void onRegistrationResult(boolean authorized, boolean sentPreferences);
	}


// Fields

	/**
	 * Device identifier (i.e., serial number).
	 */
	private final String identifier;

	/**
	 * The service to which the device will be registered.
	 */
	private final InstallationInfo service;

	/**
	 * Creates the connection to the registered device.
	 */
	private final ConnectionCreator aylaConnector;

	/**
	 * Queue on which the registration action is run.
	 */
	private final ActionQueue sessionManager;

	/**
	 * Callback receiving the registration result.
	 */
	private RegistrationCallback callback;

	/**
	 * Connection to the registered device, once ready.
	 */
	private BoilerController connection;

	/**
	 * Pushes the initial properties once the connection is ready.
	 */
	private class ConnectionHandler implements ConnectionCreator.ConnectionListener {
		@Override
		public void onFailed(ErrorCode error) {
			// Registration already succeeded by the time a connection is attempted, so a failure
			// here reports authorized=true, sentPreferences=false.
			AppLog.warnMessage("DeviceRegistrar", String.format("Failed to create connection because %s", error));
			if(callback != null) {
				callback.onRegistrationResult(true, false);
			}
		}

		@Override
		public void onConnected(BoilerController controller, ActiveIdSet[] sets, AylaDevice device) {
			AppLog.info("DeviceRegistrar", "Connection is ready, pushing properties...");

			// Create an empty contact.

			Contact descriptor = new Contact(null, null, null);

			// Push initial properties.

			connection = controller;

			// Only the first set is used, so sets must hold at least one entry. clearParameters()
			// comes first so earlier contents of the set are not pushed. Slots 0–2 share one empty
			// contact.
			ActiveIdSet ids = sets[0];
			ids.clearParameters();
			ids.setInstallationInfo(service);
			ids.setServiceContact(descriptor, 0);
			ids.setServiceContact(descriptor, 1);
			ids.setServiceContact(descriptor, 2);
			ids.activate(405);
			ids.activate(400);
			ids.activate(401);
			ids.activate(402);

			// The user contact is set, and its id activated, only when a user is signed in.
			if (SerfApplication.currentUser != null) {
				String email = SerfApplication.currentUser.getEmail();
				String firstName = SerfApplication.currentUser.getFirstname() == null ? "" : SerfApplication.currentUser.getFirstname();
				String phone = SerfApplication.currentUser.getPhone();
				// Missing name parts become empty. First "Ann" with no last name gives "Ann"; no
				// first name with last "Lee" gives " Lee".
				String fullName = new StringBuilder(firstName).append(SerfApplication.currentUser.getLastname() == null ? "" : new StringBuilder(" ").append(SerfApplication.currentUser.getLastname()).toString()).toString();

				ids.setServiceManagerContact(new Contact(email, fullName, new Contact.Tag(phone, false)));
				ids.activate(404);
			}

			// The outcome is reported through pushListener, which closes the connection either
			// way.
			controller.createTask(pushListener, ids);
		}
	}

	/**
	 * Starts the connection once the device is registered.
	 */
	private RegisterDeviceAction.RegisterCallback registerListener = new RegisterDeviceAction.RegisterCallback() {
		@Override
		public void onComplete(ErrorCode error, AylaDevice sdkDevice) {
			if (error == ErrorCode.SUCCESS) {
				AppLog.info("DeviceRegistrar", String.format("Successfully registered device with DSN %s", sdkDevice.getDsn()));
				// No callback fires here on success. The result comes later from ConnectionHandler
				// or pushListener.
				aylaConnector.start(sdkDevice, SerfApplication.currentUser);
			} else {
				AppLog.warnMessage("DeviceRegistrar", String.format("Failed to register device because %s", error));
				if (callback != null) {
					callback.onRegistrationResult(false, false);
				}
			}
		}
	};

	/**
	 * Reports the result of pushing the initial properties.
	 */
	private BoilerController.ErrorListener2 pushListener = new BoilerController.ErrorListener2() {
		@Override
		public void onSuccess(String description) {
			AppLog.info("DeviceRegistrar", "Successfully pushed properties");
			AppLog.info("DeviceRegistrar", "Device registration complete");

			if(connection != null) {
				connection.start();
			}

			if(callback != null) {
				callback.onRegistrationResult(true, true);
			}
		}

		@Override
		public void onError(ErrorCode error) {
			AppLog.warnMessage("DeviceRegistrar", String.format("Failed to push properties because %s", error));

			if(connection != null) {
				connection.start();
			}

			if(callback != null) {
				callback.onRegistrationResult(true, false);
			}
		}
	};


// Constructor

	/**
	 * Creates a new instance.
	 *
	 * @param identifier the identifier of the device to be registered (i.e., serial number)
	 * @param service the service with which the device should be registered
	 */
	public DeviceRegistrar(String identifier, InstallationInfo service) {
		this.identifier = identifier;
		this.service = service;
		// The connector and the registration queue share the same ActionQueue instance.
		this.aylaConnector = new ConnectionCreator(ActionQueue.getInstance(), 1);
		this.sessionManager = ActionQueue.getInstance();

		aylaConnector.addListener(new ConnectionHandler());
	}


// Methods

	/**
	 * Attempts to register the device.
	 *
	 * @param callback the callback to use
	 */
	public void register(RegistrationCallback callback) {
		// Each call replaces the callback, so results still pending from an earlier call go to the
		// newest one.
		this.callback = callback;

		sessionManager.enqueue(new RegisterDeviceAction(identifier, registerListener));
	}
}
