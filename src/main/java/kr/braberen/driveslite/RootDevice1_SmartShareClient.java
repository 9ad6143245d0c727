/*
 * Builds a UPnP root device of type SmartShareClient with one X_DS_ClientConnectionManager service
 * that exposes two actions, ConnectTo and GetConnectionInfo. The constructor declares the
 * service's typed state variables, then each action's arguments, and binds each action to a
 * private dispatcher class. When a remote call arrives, the dispatcher reads the named string
 * inputs, converts them, and forwards them to whatever handler is stored in
 * X_DS_ClientConnectionManager_InvokeCallback. Start and Stop then run or halt the device's
 * server.
 */
package kr.braberen.driveslite;

import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;

import opentools.ILib.RefParameter;
import opentools.upnp.ArgumentDirection;
import opentools.upnp.GenericRemoteInvokeHandler;
import opentools.upnp.UPnPAction;
import opentools.upnp.UPnPArgument;
import opentools.upnp.UPnPDevice;
import opentools.upnp.UPnPInvokeException;
import opentools.upnp.UPnPService;
import opentools.upnp.UPnPStateVariable;

import org.apache.http.message.BasicNameValuePair;

public class RootDevice1_SmartShareClient
{
	private UPnPDevice mDevice1;
	
	
		/**
		 * Unpacks the six ConnectTo inputs by the argument names declared in the constructor and
		 * passes them to the handler; nothing is written to outParams.
		 */
		private class X_DS_ClientConnectionManager_ConnectTo_Dispatcher implements GenericRemoteInvokeHandler
		{
			public X_DS_ClientConnectionManager_ConnectTo_Dispatcher()
			{
			}

			public void OnGenericRemoteInvoke(UPnPAction sender, Attributes inParams, List<BasicNameValuePair> outParams) throws UPnPInvokeException
			{
				// The handler is read at call time, so it may be assigned after Start, but any
				// call that arrives before then is rejected with code 501.
				if (X_DS_ClientConnectionManager_InvokeCallback == null) throw new UPnPInvokeException(501, "ConnectTo Handler Not Specified");

				String DeviceID = inParams.getValue("DeviceID");
				String IPAddress = inParams.getValue("IPAddress");
				// Port arrives as text and is parsed into a signed 16-bit short, matching the i2
				// state variable; text outside -32768..32767, such as "40000", or non-numeric text
				// makes valueOf throw NumberFormatException.
				short Port = Short.valueOf( inParams.getValue("Port") );
				String User = inParams.getValue("User");
				String Password = inParams.getValue("Password");
				String DriveLetter = inParams.getValue("DriveLetter");
				X_DS_ClientConnectionManager_InvokeCallback.ConnectTo(DeviceID, IPAddress, Port, User, Password, DriveLetter);
	
			}
		}
		/**
		 * Passes the four client inputs plus five empty RefParameter holders to the handler, which
		 * fills them in; the filled values are then returned as the action's outputs.
		 */
		private class X_DS_ClientConnectionManager_GetConnectionInfo_Dispatcher implements GenericRemoteInvokeHandler
		{
			public X_DS_ClientConnectionManager_GetConnectionInfo_Dispatcher()
			{
			}

			public void OnGenericRemoteInvoke(UPnPAction sender, Attributes inParams, List<BasicNameValuePair> outParams) throws UPnPInvokeException
			{
				if (X_DS_ClientConnectionManager_InvokeCallback == null) throw new UPnPInvokeException(501, "GetConnectionInfo Handler Not Specified");

				String ClientComputerName = inParams.getValue("ClientComputerName");
				String ClientUserName = inParams.getValue("ClientUserName");
				String ClientIPAddress = inParams.getValue("ClientIPAddress");
				String ClientID = inParams.getValue("ClientID");
				RefParameter<String> DeviceID = new RefParameter<String>();
				RefParameter<String> IPAddress = new RefParameter<String>();
				RefParameter<Short> Port = new RefParameter<Short>();
				RefParameter<String> DefaultUser = new RefParameter<String>();
				RefParameter<String> DriveLetter = new RefParameter<String>();
				
				X_DS_ClientConnectionManager_InvokeCallback.GetConnectionInfo(ClientComputerName, ClientUserName, ClientIPAddress, ClientID, DeviceID, IPAddress, Port, DefaultUser, DriveLetter);
				
				// Outputs are added in the same order as the OUT arguments declared for
				// GetConnectionInfo; the handler must set Port.value, because a null there fails
				// at toString.
				outParams.add(new BasicNameValuePair("DeviceID", DeviceID.value) );
				outParams.add(new BasicNameValuePair("IPAddress", IPAddress.value) );
				outParams.add(new BasicNameValuePair("Port", Port.value.toString()) );
				outParams.add(new BasicNameValuePair("DefaultUser", DefaultUser.value) );
				outParams.add(new BasicNameValuePair("DriveLetter", DriveLetter.value) );
	
			}
		}
		
	

	/** Constructor **/
	public RootDevice1_SmartShareClient(String udn, String friendlyName)
	{
		// One list is reused for both actions and cleared before each action's arguments are
		// added.
		List<UPnPArgument> inParams = new ArrayList<UPnPArgument>();

		// The URN declares the SmartShareClient device type, version 1.
		UPnPDevice D1 = new UPnPDevice(udn, friendlyName, "urn:schemas-upnp-org:device:SmartShareClient:1");
		D1.Manufacturer = "PlutoSolution Co. Ltd.";
		D1.ManufacturerURL = "http://www.yourdrives.net";
		D1.ModelDescription = "X-Drive Remote Storage";
		D1.ModelName = "XDRS1/AYS1";
		D1.ModelNumber = "ays1.0";
		D1.ModelURL ="";
		D1.SerialNumber = "";

		// The first string is the service type URN and the second is the service id under which
		// the actions are published.
		UPnPService S1 = new UPnPService("urn:schemas-upnp-org:service:X_DS_ClientConnectionManager:1", "urn:upnp-org:serviceId:X_DS_ClientConnectionManager");

		//Intializing all variables for X_DS_ClientConnectionManager
		UPnPStateVariable V = new UPnPStateVariable("ARG_User", "string", false);
		S1.AddStateVariable(V);

		V = new UPnPStateVariable("ARG_ClientComputerName", "string", false);
		S1.AddStateVariable(V);

		// i2 is the UPnP signed 16-bit type, which is why Port travels as a Java short.
		V = new UPnPStateVariable("ARG_Port", "i2", false);
		S1.AddStateVariable(V);

		V = new UPnPStateVariable("ARG_IPAddress", "string", false);
		S1.AddStateVariable(V);

		V = new UPnPStateVariable("ARG_ClientIPAddress", "string", false);
		S1.AddStateVariable(V);

		V = new UPnPStateVariable("ARG_ClientUserName", "string", false);
		S1.AddStateVariable(V);

		V = new UPnPStateVariable("ARG_DriveLetter", "string", false);
		S1.AddStateVariable(V);

		V = new UPnPStateVariable("ARG_Password", "string", false);
		S1.AddStateVariable(V);

		V = new UPnPStateVariable("ARG_DeviceID", "string", false);
		S1.AddStateVariable(V);

		V = new UPnPStateVariable("ARG_ClientID", "string", false);
		S1.AddStateVariable(V);
		
		

		// ConnectTo takes six IN arguments; their names must match the keys the ConnectTo
		// dispatcher reads from inParams.
		inParams.clear();
		UPnPArgument A = new UPnPArgument("DeviceID", ArgumentDirection.IN, S1.getStateVariable("ARG_DeviceID"));
		inParams.add(A);

		A = new UPnPArgument("IPAddress", ArgumentDirection.IN, S1.getStateVariable("ARG_IPAddress"));
		inParams.add(A);
		
		A = new UPnPArgument("Port", ArgumentDirection.IN, S1.getStateVariable("ARG_Port"));
		inParams.add(A);
		
		A = new UPnPArgument("User", ArgumentDirection.IN, S1.getStateVariable("ARG_User"));
		inParams.add(A);
		
		A = new UPnPArgument("Password", ArgumentDirection.IN, S1.getStateVariable("ARG_Password"));
		inParams.add(A);
		
		A = new UPnPArgument("DriveLetter", ArgumentDirection.IN, S1.getStateVariable("ARG_DriveLetter"));
		inParams.add(A);
		

		// Ties the action name to its dispatcher, so a remote ConnectTo call runs that
		// dispatcher's OnGenericRemoteInvoke.
		UPnPAction AC = new UPnPAction("ConnectTo", inParams, new X_DS_ClientConnectionManager_ConnectTo_Dispatcher());
		S1.AddAction(AC);

		// GetConnectionInfo takes four IN arguments followed by five OUT arguments, all in the
		// same list.
		inParams.clear();
		A = new UPnPArgument("ClientComputerName", ArgumentDirection.IN, S1.getStateVariable("ARG_ClientComputerName"));
		inParams.add(A);
		
		A = new UPnPArgument("ClientUserName", ArgumentDirection.IN, S1.getStateVariable("ARG_ClientUserName"));
		inParams.add(A);
		
		A = new UPnPArgument("ClientIPAddress", ArgumentDirection.IN, S1.getStateVariable("ARG_ClientIPAddress"));
		inParams.add(A);
		
		A = new UPnPArgument("ClientID", ArgumentDirection.IN, S1.getStateVariable("ARG_ClientID"));
		inParams.add(A);
		

		// OUT arguments reuse the state variables already used by ConnectTo, so DeviceID,
		// IPAddress, Port and DriveLetter have the same declared types in both actions.
		A = new UPnPArgument("DeviceID", ArgumentDirection.OUT, S1.getStateVariable("ARG_DeviceID"));
		inParams.add(A);
		
		A = new UPnPArgument("IPAddress", ArgumentDirection.OUT, S1.getStateVariable("ARG_IPAddress"));
		inParams.add(A);
		
		A = new UPnPArgument("Port", ArgumentDirection.OUT, S1.getStateVariable("ARG_Port"));
		inParams.add(A);
		
		// DefaultUser has no state variable of its own and borrows ARG_User for its type.
		A = new UPnPArgument("DefaultUser", ArgumentDirection.OUT, S1.getStateVariable("ARG_User"));
		inParams.add(A);
		
		A = new UPnPArgument("DriveLetter", ArgumentDirection.OUT, S1.getStateVariable("ARG_DriveLetter"));
		inParams.add(A);
		

		AC = new UPnPAction("GetConnectionInfo", inParams, new X_DS_ClientConnectionManager_GetConnectionInfo_Dispatcher());
		S1.AddAction(AC);

		// The service is added to the device only after both actions are registered on it.
		D1.AddService(S1);

		// rootDevice and mDevice1 both refer to the same device built above.
		rootDevice = D1;
		mDevice1 = D1;
	}



	/** Discovery **/
	public void Start(int maxAge, int StartingPort)
	{
		// maxAge and StartingPort are passed unchanged to the device's server.
		rootDevice.StartServer(maxAge, StartingPort);
	}
	public void Stop()
	{
		rootDevice.StopServer();
	}
	public UPnPDevice rootDevice;



	//Event callback function for X_DS_ClientConnectionManager
	public interface X_DS_ClientConnectionManager_InvokeHandler
	{
		void ConnectTo(String DeviceID, String IPAddress, short Port, String User, String Password, String DriveLetter);
		void GetConnectionInfo(String ClientComputerName, String ClientUserName, String ClientIPAddress, String ClientID, RefParameter<String> DeviceID, RefParameter<String> IPAddress, RefParameter<Short> Port, RefParameter<String> DefaultUser, RefParameter<String> DriveLetter);

	}
	 
	/**
	 * Null until assigned; both dispatchers check it on each invocation and throw a 501 error
	 * while it is unset.
	 */
	public X_DS_ClientConnectionManager_InvokeHandler X_DS_ClientConnectionManager_InvokeCallback;


}
