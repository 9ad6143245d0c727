/*
 * Wraps a UPnP service of type X_DS_ClientConnectionManager as a client-side proxy with two
 * actions, ConnectTo and GetConnectionInfo. The constructor installs a do-nothing event handler on
 * the service and builds the action helpers through RefreshActions. LoadSCPD later loads the
 * service description asynchronously, reruns RefreshActions and then tells the caller's
 * LoadedSCPDHandler. Each helper's Invoke packs its arguments into name/value pairs, sends them
 * through GenericInvoke and turns the reply into an InvokeHandler callback. The nested
 * variableInfo classes copy allowed values and numeric ranges of the matching ARG_ state variables
 * out of the loaded description.
 */
package kr.braberen.driveslite;

import java.util.jar.Attributes;

import opentools.upnp.GenericInvokeHandler;
import opentools.upnp.UPnPService;
import opentools.upnp.UPnPServiceEventHandler;
import opentools.upnp.UPnPService_FinishedParsingSCPD;
import opentools.upnp.UPnPStateVariable;

import org.apache.http.message.BasicNameValuePair;

public class CpX_DS_ClientConnectionManager {
	private UPnPService mService;
	/**
	 * Service type URN that identifies the kind of service this proxy wraps.
	 */
	public static String ServiceType = "urn:schemas-upnp-org:service:X_DS_ClientConnectionManager:1";
	/**
	 * Starts as null; EventHandler declares no methods and nothing here calls through this field.
	 */
	public EventHandler EventCallback;

	public CpX_DS_ClientConnectionManager(UPnPService TheService) {
		mService = TheService;
		// Evented parameters from the service go to mEventHandler, which ignores them.
		mService.EventedParametersCallback = mEventHandler;
		EventCallback = null;

		// No SCPD load has been attempted on a fresh service, so both helpers are created here
		// without checking the description.
		RefreshActions();
	}

	/**
	 * A helper is kept when no SCPD load has been attempted yet, or when the loaded description
	 * lists the action; otherwise the field becomes null. For example, after a load whose
	 * description lacks GetConnectionInfo, action_GetConnectionInfo is null, so callers must
	 * null-check both fields after LoadSCPD. Each call builds new helper objects, whose
	 * constructors reread the variable info.
	 */
	public void RefreshActions() {
		action_ConnectTo = ((!mService.isScpdLoadAttempted())
				|| mService.HasAction("ConnectTo") ? new actionHelper_ConnectTo()
				: null);
		action_GetConnectionInfo = ((!mService.isScpdLoadAttempted())
				|| mService.HasAction("GetConnectionInfo") ? new actionHelper_GetConnectionInfo()
				: null);
	}

	/**
	 * Events that arrive after subscribing are handed to mEventHandler.
	 */
	public void SubscribeEvents() {
		mService.SubscribeForEvents();
	}

	/**
	 * The proxy, the caller's object and the caller's callback travel as one Object[] state, and
	 * the callback below unpacks them by index 0, 1 and 2, so the order here must match it.
	 */
	public void LoadSCPD(Object userObject, LoadedSCPDHandler userCallback) {
		// state passed through: this, user object, user callback
		mService.LoadAndProcessSCPD(new Object[] { this, userObject, userCallback },
				new UPnPService_FinishedParsingSCPD() {
					@Override
					public void OnFinishedParsingSCPD(UPnPService sender,
							boolean status, Object userState) {
						CpX_DS_ClientConnectionManager meObject = (CpX_DS_ClientConnectionManager) ((Object[]) userState)[0];
						Object userObject = ((Object[]) userState)[1];
						LoadedSCPDHandler userCallback = (LoadedSCPDHandler) ((Object[]) userState)[2];

						// Runs before the caller is notified, so the callback already sees helpers
						// that match the newly parsed description; it runs whether status is true
						// or false.
						meObject.RefreshActions();

						// The callback is optional, and status is passed on unchanged.
						if (userCallback != null) {
							userCallback.OnCpX_DS_ClientConnectionManager_LoadedSCPD(
									meObject, status, userObject);
						}
					}
				});
	}

	/**
	 * Called once when a LoadSCPD request has finished parsing, whatever its status.
	 */
	public interface LoadedSCPDHandler {
		void OnCpX_DS_ClientConnectionManager_LoadedSCPD(
				CpX_DS_ClientConnectionManager sender, boolean status,
				Object userObject);
	}

	/**
	 * One method per action; errorCode 0 means success and userState is the value the caller gave
	 * to Invoke.
	 */
	public interface InvokeHandler {
		void OnConnectTo(int errorCode, Object userState);

		void OnGetConnectionInfo(int errorCode, String DeviceID,
				String IPAddress, short Port, String DefaultUser,
				String DriveLetter, Object userState);
	}

	/**
	 * Null after RefreshActions when an attempted SCPD load does not list ConnectTo.
	 */
	public actionHelper_ConnectTo action_ConnectTo;

	/**
	 * Sends the ConnectTo action; the arg_ fields hold metadata for its six input arguments.
	 */
	class actionHelper_ConnectTo {
		public variableInfo_DeviceID arg_DeviceID;
		public variableInfo_IPAddress arg_IPAddress;
		public variableInfo_Port arg_Port;
		public variableInfo_User arg_User;
		public variableInfo_Password arg_Password;
		public variableInfo_DriveLetter arg_DriveLetter;

		/**
		 * Before an SCPD load attempt every arg_ field stays null, because there is no description
		 * to read from yet.
		 */
		public actionHelper_ConnectTo() {
			if (mService.isScpdLoadAttempted()) {
				arg_DeviceID = new variableInfo_DeviceID();
				arg_IPAddress = new variableInfo_IPAddress();
				arg_Port = new variableInfo_Port();
				arg_User = new variableInfo_User();
				arg_Password = new variableInfo_Password();
				arg_DriveLetter = new variableInfo_DriveLetter();
			}
		}

		/**
		 * Rebuilds all six metadata objects from the service's current state variables; does
		 * nothing before an SCPD load attempt.
		 */
		public void refreshVariableInfo() {
			if (mService.isScpdLoadAttempted()) {
				arg_DeviceID = new variableInfo_DeviceID();
				arg_IPAddress = new variableInfo_IPAddress();
				arg_Port = new variableInfo_Port();
				arg_User = new variableInfo_User();
				arg_Password = new variableInfo_Password();
				arg_DriveLetter = new variableInfo_DriveLetter();
			}
		}

		class variableInfo_DeviceID {
			public String[] AllowedValues;

			/**
			 * AllowedValues stays null when the description has no such state variable or it lists
			 * no allowed values.
			 */
			variableInfo_DeviceID() {
				UPnPStateVariable V = mService
						.getStateVariable("ARG_DeviceID");
				if (V != null)
					AllowedValues = V.GetAllowedValues();
			}
		}

		class variableInfo_IPAddress {
			public String[] AllowedValues;

			variableInfo_IPAddress() {
				UPnPStateVariable V = mService
						.getStateVariable("ARG_IPAddress");
				if (V != null)
					AllowedValues = V.GetAllowedValues();
			}
		}

		class variableInfo_Port {
			public String[] AllowedValues;
			public RangeInfo Range;

			/**
			 * Range is created only when both bounds are present, because RangeInfo parses them
			 * without a null check.
			 */
			variableInfo_Port() {
				UPnPStateVariable V = mService.getStateVariable("ARG_Port");
				if (V != null) {
					AllowedValues = V.GetAllowedValues();
					if ((V.getMinRange() != null) && V.getMaxRange() != null) {
						Range = new RangeInfo();
					}
				}
			}

			/**
			 * Each field looks ARG_Port up again and parses its text with Short.valueOf; a value
			 * outside -32768..32767 or not numeric throws NumberFormatException out of the
			 * variableInfo_Port constructor. Example: minimum "1", maximum "100" and no step give
			 * minimum 1, maximum 100 and step 0.
			 */
			class RangeInfo {
				public short minimum = Short.valueOf(mService.getStateVariable(
						"ARG_Port").getMinRange());
				public short maximum = Short.valueOf(mService.getStateVariable(
						"ARG_Port").getMaxRange());
				/**
				 * A step of 0 stands for a description that gives no step.
				 */
				public short step = (short) (mService
						.getStateVariable("ARG_Port").getStep() == null ? 0
						: Short.valueOf(mService.getStateVariable("ARG_Port")
								.getStep()));
			}
		}

		class variableInfo_User {
			public String[] AllowedValues;

			variableInfo_User() {
				UPnPStateVariable V = mService.getStateVariable("ARG_User");
				if (V != null)
					AllowedValues = V.GetAllowedValues();
			}
		}

		class variableInfo_Password {
			public String[] AllowedValues;

			variableInfo_Password() {
				UPnPStateVariable V = mService.getStateVariable("ARG_Password");
				if (V != null)
					AllowedValues = V.GetAllowedValues();
			}
		}

		class variableInfo_DriveLetter {
			public String[] AllowedValues;

			variableInfo_DriveLetter() {
				UPnPStateVariable V = mService
						.getStateVariable("ARG_DriveLetter");
				if (V != null)
					AllowedValues = V.GetAllowedValues();
			}
		}

		/**
		 * Port is sent as decimal text, so 8080 becomes "8080". The completion handler casts its
		 * userState back to InvokeHandler, so userCallback is passed in that slot and the caller's
		 * userState is passed as the value it receives as State.
		 */
		public void Invoke(String DeviceID, String IPAddress, short Port,
				String User, String Password, String DriveLetter,
				Object userState,
				CpX_DS_ClientConnectionManager.InvokeHandler userCallback) {
			// Six inputs in a fixed order; null strings are placed in the pairs as given.
			BasicNameValuePair[] inParam = new BasicNameValuePair[6];
			inParam[0] = new BasicNameValuePair("DeviceID", DeviceID);
			inParam[1] = new BasicNameValuePair("IPAddress", IPAddress);
			inParam[2] = new BasicNameValuePair("Port", String.valueOf(Port));
			inParam[3] = new BasicNameValuePair("User", User);
			inParam[4] = new BasicNameValuePair("Password", Password);
			inParam[5] = new BasicNameValuePair("DriveLetter", DriveLetter);
			mService.GenericInvoke("ConnectTo", inParam, userCallback,
					userState, new GenericInvokeHandler() {
						@Override
						public void OnGenericInvoke(String methodName,
								int errorCode, Attributes parameters,
								Object userState, Object State) {
							CpX_DS_ClientConnectionManager.InvokeHandler InvokeCallback = (CpX_DS_ClientConnectionManager.InvokeHandler) userState;

							// ConnectTo returns no output values, so success and failure both
							// report only the error code and the reply parameters are never read.
							if (errorCode != 0) {
								if (InvokeCallback != null)
									InvokeCallback.OnConnectTo(errorCode, State);
								return;
							}

							if (InvokeCallback != null)
								InvokeCallback.OnConnectTo(errorCode, State);
						}
					});
		}
	}

	/**
	 * Null after RefreshActions when an attempted SCPD load does not list GetConnectionInfo.
	 */
	public actionHelper_GetConnectionInfo action_GetConnectionInfo;

	/**
	 * Sends GetConnectionInfo; the arg_ fields cover its four Client inputs and the five values it
	 * returns.
	 */
	class actionHelper_GetConnectionInfo {
		public variableInfo_ClientComputerName arg_ClientComputerName;
		public variableInfo_ClientUserName arg_ClientUserName;
		public variableInfo_ClientIPAddress arg_ClientIPAddress;
		public variableInfo_ClientID arg_ClientID;
		public variableInfo_DeviceID arg_DeviceID;
		public variableInfo_IPAddress arg_IPAddress;
		public variableInfo_Port arg_Port;
		public variableInfo_DefaultUser arg_DefaultUser;
		public variableInfo_DriveLetter arg_DriveLetter;

		/**
		 * Before an SCPD load attempt every arg_ field stays null.
		 */
		public actionHelper_GetConnectionInfo() {
			if (mService.isScpdLoadAttempted()) {
				arg_ClientComputerName = new variableInfo_ClientComputerName();
				arg_ClientUserName = new variableInfo_ClientUserName();
				arg_ClientIPAddress = new variableInfo_ClientIPAddress();
				arg_ClientID = new variableInfo_ClientID();
				arg_DeviceID = new variableInfo_DeviceID();
				arg_IPAddress = new variableInfo_IPAddress();
				arg_Port = new variableInfo_Port();
				arg_DefaultUser = new variableInfo_DefaultUser();
				arg_DriveLetter = new variableInfo_DriveLetter();
			}
		}

		/**
		 * Rebuilds all nine metadata objects; does nothing before an SCPD load attempt.
		 */
		public void refreshVariableInfo() {
			if (mService.isScpdLoadAttempted()) {
				arg_ClientComputerName = new variableInfo_ClientComputerName();
				arg_ClientUserName = new variableInfo_ClientUserName();
				arg_ClientIPAddress = new variableInfo_ClientIPAddress();
				arg_ClientID = new variableInfo_ClientID();
				arg_DeviceID = new variableInfo_DeviceID();
				arg_IPAddress = new variableInfo_IPAddress();
				arg_Port = new variableInfo_Port();
				arg_DefaultUser = new variableInfo_DefaultUser();
				arg_DriveLetter = new variableInfo_DriveLetter();
			}
		}

		class variableInfo_ClientComputerName {
			public String[] AllowedValues;

			variableInfo_ClientComputerName() {
				UPnPStateVariable V = mService
						.getStateVariable("ARG_ClientComputerName");
				if (V != null)
					AllowedValues = V.GetAllowedValues();
			}
		}

		class variableInfo_ClientUserName {
			public String[] AllowedValues;

			variableInfo_ClientUserName() {
				UPnPStateVariable V = mService
						.getStateVariable("ARG_ClientUserName");
				if (V != null)
					AllowedValues = V.GetAllowedValues();
			}
		}

		class variableInfo_ClientIPAddress {
			public String[] AllowedValues;

			variableInfo_ClientIPAddress() {
				UPnPStateVariable V = mService
						.getStateVariable("ARG_ClientIPAddress");
				if (V != null)
					AllowedValues = V.GetAllowedValues();
			}
		}

		class variableInfo_ClientID {
			public String[] AllowedValues;

			variableInfo_ClientID() {
				UPnPStateVariable V = mService.getStateVariable("ARG_ClientID");
				if (V != null)
					AllowedValues = V.GetAllowedValues();
			}
		}

		class variableInfo_DeviceID {
			public String[] AllowedValues;

			variableInfo_DeviceID() {
				UPnPStateVariable V = mService
						.getStateVariable("ARG_DeviceID");
				if (V != null)
					AllowedValues = V.GetAllowedValues();
			}
		}

		class variableInfo_IPAddress {
			public String[] AllowedValues;

			variableInfo_IPAddress() {
				UPnPStateVariable V = mService
						.getStateVariable("ARG_IPAddress");
				if (V != null)
					AllowedValues = V.GetAllowedValues();
			}
		}

		class variableInfo_Port {
			public String[] AllowedValues;
			public RangeInfo Range;

			/**
			 * Range is created only when both bounds are present, because RangeInfo parses them
			 * without a null check.
			 */
			variableInfo_Port() {
				UPnPStateVariable V = mService.getStateVariable("ARG_Port");
				if (V != null) {
					AllowedValues = V.GetAllowedValues();
					if ((V.getMinRange() != null) && V.getMaxRange() != null) {
						Range = new RangeInfo();
					}
				}
			}

			/**
			 * Same parsing as the ConnectTo port range: each field looks ARG_Port up again, step
			 * falls back to 0, and text outside the short range throws NumberFormatException.
			 */
			class RangeInfo {
				public short minimum = Short.valueOf(mService.getStateVariable(
						"ARG_Port").getMinRange());
				public short maximum = Short.valueOf(mService.getStateVariable(
						"ARG_Port").getMaxRange());
				public short step = (short) (mService
						.getStateVariable("ARG_Port").getStep() == null ? 0
						: Short.valueOf(mService.getStateVariable("ARG_Port")
								.getStep()));
			}
		}

		class variableInfo_DefaultUser {
			public String[] AllowedValues;

			/**
			 * Reads its allowed values from the ARG_User state variable.
			 */
			variableInfo_DefaultUser() {
				UPnPStateVariable V = mService.getStateVariable("ARG_User");
				if (V != null)
					AllowedValues = V.GetAllowedValues();
			}
		}

		class variableInfo_DriveLetter {
			public String[] AllowedValues;

			variableInfo_DriveLetter() {
				UPnPStateVariable V = mService
						.getStateVariable("ARG_DriveLetter");
				if (V != null)
					AllowedValues = V.GetAllowedValues();
			}
		}

		/**
		 * Only the four Client values are sent; the five results come back through
		 * OnGetConnectionInfo.
		 */
		public void Invoke(String ClientComputerName, String ClientUserName,
				String ClientIPAddress, String ClientID, Object userState,
				CpX_DS_ClientConnectionManager.InvokeHandler userCallback) {
			BasicNameValuePair[] inParam = new BasicNameValuePair[4];
			inParam[0] = new BasicNameValuePair("ClientComputerName",
					ClientComputerName);
			inParam[1] = new BasicNameValuePair("ClientUserName",
					ClientUserName);
			inParam[2] = new BasicNameValuePair("ClientIPAddress",
					ClientIPAddress);
			inParam[3] = new BasicNameValuePair("ClientID", ClientID);
			mService.GenericInvoke("GetConnectionInfo", inParam, userCallback,
					userState, new GenericInvokeHandler() {
						@Override
						public void OnGenericInvoke(String methodName,
								int errorCode, Attributes parameters,
								Object userState, Object State) {
							CpX_DS_ClientConnectionManager.InvokeHandler InvokeCallback = (CpX_DS_ClientConnectionManager.InvokeHandler) userState;

							// On failure the callback gets "Unknown" for every string and 0 for
							// the port instead of reply values.
							if (errorCode != 0) {
								if (InvokeCallback != null)
									InvokeCallback.OnGetConnectionInfo(
											errorCode, "Unknown", "Unknown",
											(short) 0, "Unknown", "Unknown",
											State);
								return;
							}

							// On success each value is read by name from the reply; Port text is
							// parsed with Short.valueOf, so "8080" becomes 8080, while a missing
							// or non-numeric Port throws NumberFormatException inside this handler
							// and the callback is not reached.
							if (InvokeCallback != null)
								InvokeCallback.OnGetConnectionInfo(errorCode,
										parameters.getValue("DeviceID"),
										parameters.getValue("IPAddress"),
										Short.valueOf(parameters
												.getValue("Port")),
										parameters.getValue("DefaultUser"),
										parameters.getValue("DriveLetter"),
										State);
						}
					});
		}
	}

	/**
	 * Declares no methods, so no evented values are passed on through it.
	 */
	public interface EventHandler {
	}

	/**
	 * Each hasStateVariable_ method asks the wrapped service directly on every call; no answer is
	 * cached here.
	 */
	public boolean hasStateVariable_ARG_User() {
		return mService.HasStateVariable("ARG_User");
	}

	public boolean hasStateVariable_ARG_ClientComputerName() {
		return mService.HasStateVariable("ARG_ClientComputerName");
	}

	public boolean hasStateVariable_ARG_Port() {
		return mService.HasStateVariable("ARG_Port");
	}

	public boolean hasStateVariable_ARG_IPAddress() {
		return mService.HasStateVariable("ARG_IPAddress");
	}

	public boolean hasStateVariable_ARG_ClientIPAddress() {
		return mService.HasStateVariable("ARG_ClientIPAddress");
	}

	public boolean hasStateVariable_ARG_ClientUserName() {
		return mService.HasStateVariable("ARG_ClientUserName");
	}

	public boolean hasStateVariable_ARG_DriveLetter() {
		return mService.HasStateVariable("ARG_DriveLetter");
	}

	public boolean hasStateVariable_ARG_Password() {
		return mService.HasStateVariable("ARG_Password");
	}

	public boolean hasStateVariable_ARG_DeviceID() {
		return mService.HasStateVariable("ARG_DeviceID");
	}

	public boolean hasStateVariable_ARG_ClientID() {
		return mService.HasStateVariable("ARG_ClientID");
	}

	/**
	 * Installed by the constructor; it receives every evented update and discards it.
	 */
	private UPnPServiceEventHandler mEventHandler = new UPnPServiceEventHandler() {
		@Override
		public void OnUPnPEvent(UPnPService sender, Attributes eventedParameters) {
		}
	};
}
