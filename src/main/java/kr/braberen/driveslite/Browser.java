/*
 * Lists devices found on the local network and lets the user pick one to connect to. It uses one
 * of three discovery methods, chosen by static flags on ServerActivity: a UPnP control point, a
 * JmDNS (Bonjour) lookup, or a UDP broadcast with a reply listener. Every method fills the shared
 * addresses list that backs the ArrayAdapter, and each posts notifyDataSetChanged through a
 * Handler. Tapping a UPnP entry sends a ConnectTo action with the stored credentials. The bottom
 * bar opens the other screens and starts or stops DriveSService, and a return from the settings
 * screen restarts that service when a setting changed.
 */
package kr.braberen.driveslite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belvatra.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import opentools.upnp.UPnPControlPoint;
import opentools.upnp.UPnPDevice;
import opentools.upnp.UPnPDeviceHandler;
import opentools.upnp.UPnPService;

/**
 * The discovery callbacks and threads share the fields below with the UI thread: addresses holds
 * the display text, hosts holds the port and address of broadcast or Bonjour hits, and upnpDevices
 * holds UPnP devices.
 */
public class Browser extends Activity{
	// browse service
	public static final String ServiceType = "_smartshare-wait._tcp.local.";
	private Location loc;
	private LocationManager locm;
	/**
	 * Both runners are created on first use, either in StartUPnP or from the refresh menu item,
	 * and are kept for later refreshes.
	 */
	BonjourRun br = null;
	DriveSBroadcastRun dbr = null;
	RelativeLayout relativeLayout1;
	RelativeLayout relativeLayout2;
	RelativeLayout relativeLayout3;
	RelativeLayout relativeLayout4;
	RelativeLayout relativeLayout5;
	RelativeLayout relativeLayout6;
	ImageView imageView1;
	ImageView imageView2;
	ImageView imageView3;
	ImageView imageView4;
	ImageView imageView5;
	ImageView imageView6;
	SharedPreferences pref;
	private String bestProvider;
	static final String TAG = "Browser-";
	// socket 
	DatagramSocket socket = null;
	// list
	ArrayList<String> addresses = new ArrayList<String>();
	ArrayList<HostInfo> hosts = new ArrayList<HostInfo>();
	/**
	 * The UPnP handler adds to this list and removes from it at the same index as addresses, so a
	 * list position maps to its device in mComListClickListener.
	 */
	ArrayList<UPnPDevice> upnpDevices = new ArrayList<UPnPDevice>();
	ArrayAdapter<String> aa;

	ImageView deviceImage;
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, SEARCH_BONJOUR, Menu.NONE, R.string.refresh);

		return true;
	}

	/**
	 * Item id for the single refresh entry added in onCreateOptionsMenu.
	 */
	private static final int SEARCH_BONJOUR = Menu.FIRST + 9;
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);
		boolean result = false;

		switch(item.getItemId()){
			case SEARCH_BONJOUR :
				Toast.makeText(this, R.string.browse_bonjour, Toast.LENGTH_SHORT).show();
				// The flags are checked in this order: upnp wins over bonjour, and if neither is
				// set the UDP broadcast runs.
				if (ServerActivity.upnp == true) {
					mCP1.Refresh();
				} else if (ServerActivity.bonjour == true){
					if (br == null){
						br = new BonjourRun();
					}
					br.start();
				} else {
					if (dbr == null){
						dbr = new DriveSBroadcastRun();
					}
					if(dbr.isAlive()) {
						dbr.interrupt();
					}					
					// Here dbr is wrapped as a Runnable in a new Thread, so this path works even
					// after dbr itself has already been started once.
					new Thread(dbr).start();
				}
				result = true;
				break;
			default :
				break;
		}

		return result; 
	}
	
	public InetAddress MakeBroadcastIP(){
		InetAddress result = null;
		byte bcastByte[] = new byte[4];

		try{
			WifiManager mWifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			mWifi.getConnectionInfo();
			if (mWifi.isWifiEnabled()) {
				String tmp[] = ServerActivity.getLocalIpAddress().split("\\.");
				String bcastIP = tmp[0]+"."+
						tmp[1]+"."+
						tmp[2]+"."+
						255;
				result = InetAddress.getByName(bcastIP);
			}else{
				result = InetAddress.getByAddress(bcastByte);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Closing the socket makes a blocked receive() in the broadcast listener throw, which ends
		// its loop.
		if(socket != null){
			socket.close();
		}
		Log.e(TAG, "Stop mCP1");
	      if (mCP1 != null)
	      {
	          mCP1.Stop();
	          mCP1 = null;
	      }	
	}

	private UPnPControlPoint mCP1 = null;
	/**
	 * This is created during Activity construction, so mHandler is bound to the main looper and
	 * the adapter refresh runs on the UI thread whichever thread calls these methods.
	 */
	private UPnPDeviceHandler mCP1_Handler = new UPnPDeviceHandler() {
		Handler mHandler = new Handler() {
			public void handleMessage(Message m) {
				aa.notifyDataSetChanged();
				Log.d("aa Adapter", aa.toString());
			}
		};

		@Override
		public void OnAddedDevice(UPnPDevice device) {
			// Devices with either of these two model names are never listed.
			if((device.ModelName.equals("XDRS1/Linux")) || (device.ModelName.equals("XDRS1/AYS1"))){
				return;
			}
			Log.d(TAG, "add device 1");
			List<UPnPService> services = device.GetService(CpX_DS_ClientConnectionManager.ServiceType);
			Log.d("Services size", String.valueOf(services.size()));
			// A device is listed only if it offers the connection-manager service, and never twice
			// under the same friendly name.
			if (services.size() > 0) {
				// skip devices already listed
				for(int i = 0; i < addresses.size(); i++) {
					if(addresses.get(i).equals(device.FriendlyName)) {
						Log.d("address friendly setting", addresses.get(i));												
						return;
					}
				}
				// One name and one device are added per matching service, which keeps addresses
				// and upnpDevices the same length.
				for (int i=0; i<services.size(); i++)
				{
					UPnPService service = services.get(i);
					service.userObject = new CpX_DS_ClientConnectionManager(service);
					addresses.add(device.FriendlyName);
					Log.d("address!!!!!!!! tableState ", addresses.toString());
					upnpDevices.add(device);
				}
				mHandler.sendEmptyMessage(0);
			}
		}

		@Override
		public void OnRemovedDevice(UPnPDevice device) {
			Log.d(TAG, "remove device 1");
			
			// Removes the first entry with a matching friendly name from both lists at the same
			// index, so they stay aligned.
			for(int i = 0; i < addresses.size(); i++) {
				if(addresses.get(i).equals(device.FriendlyName)) {
					Log.d(TAG, "before remove device "+addresses.toString());
					addresses.remove(i);
					upnpDevices.remove(i);
					Log.d(TAG, "after remove device "+addresses.toString());
					mHandler.sendEmptyMessage(0);
					break;
				}
			}
					
		}
	};

	/**
	 * Results of the ConnectTo call made in mComListClickListener arrive here; OnConnectTo ignores
	 * them.
	 */
	CpX_DS_ClientConnectionManager.InvokeHandler mHandler_ClientManager = new CpX_DS_ClientConnectionManager.InvokeHandler() {
		@Override
		public void OnConnectTo(int ErrorCode, Object userState) {
		}

		@Override
		public void OnGetConnectionInfo(int ErrorCode, String DeviceID, String IPAddress, short Port, 
				String DefaultUser, String DriveLetter, Object userState){
			Log.d("Browser getConnection IP", IPAddress);
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle icicle){
		super.onCreate(icicle);
		if (!BuildConfig.DEBUG)
			FlurryAgent.logEvent("Browser");  

		setContentView(R.layout.browser);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		ListView listView = (ListView)findViewById(R.id.list_com);
		
		// Image
		deviceImage = (ImageView)findViewById(R.id.deviceImage);
		
		// Show Device List
		aa = new ArrayAdapter<String>(this,
				R.layout.comlist_layout, R.id.com_name, addresses);
		
		// The adapter reads addresses directly, so the discovery threads change its data in place.
		listView.setAdapter(aa);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(mComListClickListener);

		Toast.makeText(this, R.string.browse_bonjour, Toast.LENGTH_SHORT).show();
		// This must come after aa is created, because the UPnP branch calls
		// aa.notifyDataSetChanged().
		StartUPnP();
		locm = (LocationManager) getSystemService(LOCATION_SERVICE);
		@SuppressWarnings("unused")
		List<String> providers = locm.getAllProviders();
		Criteria criteria = new Criteria();
		// With empty Criteria and enabledOnly false, the chosen provider may be disabled, and its
		// last known location may be null.
		bestProvider = locm.getBestProvider(criteria, false);
		loc = locm.getLastKnownLocation(bestProvider);
        relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
        relativeLayout2 = (RelativeLayout)findViewById(R.id.relativeLayout2);
        relativeLayout3 = (RelativeLayout)findViewById(R.id.relativeLayout3);
        relativeLayout4 = (RelativeLayout)findViewById(R.id.relativeLayout4);
        relativeLayout5 = (RelativeLayout)findViewById(R.id.relativeLayout5);
        relativeLayout6 = (RelativeLayout)findViewById(R.id.relativeLayout6);
        //server screen
        
        relativeLayout1.setOnClickListener(imageViewClickListener);
        //list
        relativeLayout2.setOnClickListener(imageViewClickListener);
        //start button
        relativeLayout3.setOnClickListener(imageViewClickListener);
        //setting
        relativeLayout4.setOnClickListener(imageViewClickListener);
        //info
        relativeLayout5.setOnClickListener(imageViewClickListener);
        // search
        relativeLayout6.setOnClickListener(imageViewClickListener);

        imageView1 = (ImageView)findViewById(R.id.imageView1);
        imageView2 = (ImageView)findViewById(R.id.imageView2);
        imageView3 = (ImageView)findViewById(R.id.imageView3);
        imageView4 = (ImageView)findViewById(R.id.imageView4);
        imageView5 = (ImageView)findViewById(R.id.imageView5);
        imageView6 = (ImageView)findViewById(R.id.imageView6);
        
        // The toggle icon shows whether the server was running when this screen was created.
        if(ServerActivity.startService == true) {
            imageView3.setImageResource(R.drawable.bottom_togle_icon_click);        	
        }
        
        // The search icon starts highlighted because this screen is the search tab.
        imageView6.setImageResource(R.drawable.bottom_search_icon_click);        
        imageView1.setOnClickListener(imageViewClickListener);
        imageView2.setOnClickListener(imageViewClickListener);
        imageView3.setOnClickListener(imageViewClickListener);
        imageView4.setOnClickListener(imageViewClickListener);
        imageView5.setOnClickListener(imageViewClickListener);
        imageView6.setOnClickListener(imageViewClickListener);        
	}
	
	/**
	 * The UPnP control point is created only once and then reused. The Bonjour and broadcast
	 * runners are started as threads directly. The method always returns true.
	 */
	private boolean StartUPnP(){
		if(ServerActivity.upnp == true){
			if(mCP1 == null)
			{
				mCP1 = new UPnPControlPoint(CpX_DS_ClientConnectionManager.ServiceType, mCP1_Handler);
				aa.notifyDataSetChanged();
			}	
		}else if (ServerActivity.bonjour == true){
			if (br == null){
				br = new BonjourRun();
			}
			br.start();
		}else{
			if (dbr == null){
				dbr = new DriveSBroadcastRun();
			}
			if(dbr.isAlive()) {
				Log.d(TAG, "DBR alive");
				dbr.interrupt();
			}
			// If dbr was already interrupted and started, start() is called again on the same
			// Thread object.
			dbr.start();
		}
		return true;
	}

	/**
	 * One listener serves all six bottom buttons; each button is an image and its surrounding
	 * layout, and both map to the same action.
	 */
	View.OnClickListener imageViewClickListener = new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  
	    	if(v.equals(imageView1)||v.equals(relativeLayout1)) {
	    		Intent i = new Intent(v.getContext(), ServerActivity.class);
	    		// These flags bring an existing ServerActivity forward instead of stacking a new
	    		// copy.
	    		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    		startActivity(i);
	    	} else if(v.equals(imageView2)||v.equals(relativeLayout2)) {
	    		Intent intent = new Intent(v.getContext(), ClientList.class);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    		startActivity(intent);
	    	} else if((v.equals(imageView3)||v.equals(relativeLayout3)) ) {
	    		// toggle image change
				if(ServerActivity.startService == true) {
		    		// The service Intent is built lazily and shared through ServerActivity, so the
		    		// stop branch and the start branch use the same Intent.
		    		if (ServerActivity.service == null){
		    			ServerActivity.service = new Intent(getApplicationContext(), DriveSService.class);
		    		}
					ServerActivity.delayHideDialog(Browser.this, false, 5000);
					Log.d(TAG, "stop Service");
					ServerActivity.stopServer();					
					stopService(ServerActivity.service);
					imageView3.setImageResource(R.drawable.bottom_toggle_icon);
				} else {
					Log.d(TAG, "start Service");
					ServerActivity.delayHideDialog(Browser.this, true, 3000);
	    			if (ServerActivity.service == null){
		    			ServerActivity.service = new Intent(getApplicationContext(), DriveSService.class);
	    			}
					// startService returns null when no matching service is found, so the icon
					// switches to active only when it returns a component.
					ServerActivity.comp = startService(ServerActivity.service);
					if (ServerActivity.comp != null){
						imageView3.setImageResource(R.drawable.bottom_togle_icon_click);
					}
				}
	    		
			} else if((v.equals(imageView4)||v.equals(relativeLayout4)) ) {
					Intent intent = new Intent(v.getContext(), Setting.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// Request code 12 is handled in onActivityResult; code 14 for the info screen
					// has no handling there.
					startActivityForResult(intent, 12);
	    	} else if((v.equals(imageView5)||v.equals(relativeLayout5)) ) {
	    			Intent intent = new Intent(v.getContext(), Info.class);
	    			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    			startActivityForResult(intent, 14);
	    	} else if((v.equals(imageView6)||v.equals(relativeLayout6)) ) {
	    		Toast.makeText(v.getContext(), R.string.browse_bonjour, Toast.LENGTH_SHORT).show();
				// The search button refreshes only through the UPnP control point, whatever
				// discovery mode is set.
				mCP1.Refresh();
	    	}
		}
	};
	
	AdapterView.OnItemClickListener mComListClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView parent, View v, int position, long id){
			UPnPDevice device;

			// The position indexes upnpDevices, which only UPnP discovery fills.
			device = upnpDevices.get(position);
			// Only model XDRS1/PC receives ConnectTo; any other model gets an alert asking for a
			// PC update.
			if (device.ModelName.equals("XDRS1/PC")) {
				List<UPnPService> services = device.GetService(CpX_DS_ClientConnectionManager.ServiceType);
				if (services.size() > 0) {
					UPnPService service;
					service = services.get(0);
					// A fresh manager replaces any one stored on the service by OnAddedDevice.
					service.userObject = new CpX_DS_ClientConnectionManager(service);
					SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					String AdminPW = setting.getString("admin_pw", "");

					// The call sends the device id, this phone's IP, the port, the admin id and
					// the SHA-1 text of the admin password. The port defaults to "7070" and is
					// cast to short, so 40000 would become -25536. A non-numeric port throws
					// NumberFormatException, which the catch below handles.
					try {
						((CpX_DS_ClientConnectionManager) service.userObject).action_ConnectTo.Invoke(setting.getString("device_id", ""), ServerActivity.getLocalIpAddress(), 
								(short)Integer.parseInt(setting.getString("port", "7070")), setting.getString("admin_id", ""), ProcessWorker.GetSHA1TXT(AdminPW), "", "", mHandler_ClientManager);
						Log.d(TAG, "" + upnpDevices.get(position).FriendlyName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				AlertDialog.Builder deviceUpdateAlert = new AlertDialog.Builder(Browser.this);
				deviceUpdateAlert.setMessage("Please update your PC DriveS").setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = deviceUpdateAlert.create();
				alert.show();
			}
		}
	};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result = false;

		// Back finishes the activity and stops UPnP discovery. Other keys return false, which
		// leaves them unhandled here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			if (mCP1 != null)
			{
				mCP1.Stop();
				mCP1 = null;
			}	

			result = true; 
		}

		return result;
	}

	/**
	 * Port and address of a host found by broadcast or Bonjour discovery.
	 */
	class HostInfo{
		public int port;
		public String addr;

		public HostInfo(int port, String addr){
			this.port = port;
			this.addr = addr;
		}
	}

	public class DriveSBroadcastRun extends Thread {
		/**
		 * t is the listener thread from the first run, r is the receive loop kept for reuse, and
		 * stop ends that loop.
		 */
		Thread t = null;
		Runnable r = null;
		boolean stop = false;
		
		Handler mHandler = new Handler(){
			public void handleMessage(Message m){
				aa.notifyDataSetChanged();
			}
		};

		public void run(){
			try{
				String data = "";
				
				// The list is cleared without notifying the adapter; the refresh comes only when
				// the receive loop ends.
				addresses.clear();
				InetAddress bcastIP = MakeBroadcastIP();
				Log.d(TAG, String.valueOf(bcastIP));
				
				// The 1000 ms timeout makes receive() throw after one quiet second, and that throw
				// is what ends the receive loop.
				if(socket == null){
				socket = new DatagramSocket(8222);
				socket.setBroadcast(true);
				socket.setSoTimeout(1000);
				}
				if (bcastIP != null) {
					data = "SMBSHello " + ServerActivity.getLocalIpAddress() + " " + socket.getLocalPort() + " #";
					byte[] buf = data.getBytes();
					DatagramPacket packet = new DatagramPacket(buf, buf.length, bcastIP, 8221);
					socket.send(packet);
				}
				
				if (r==null) {
					r = new Runnable() {
					public void run() {
						// The one-byte buffer truncates every reply, so a reply counts as a host
						// when its first byte is '#'.
						byte buf[] = new byte[1];
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						String data1 = new String();
						String addr = new String();
						
						// The loop runs until receive() fails, whether by timeout or by a closed
						// socket; only then is the adapter refreshed and stop set.
						while (!stop) {
							try{
								socket.receive(packet);
							}catch(Exception e){
								e.printStackTrace();
								mHandler.sendEmptyMessage(0);
								stop = true;
								break;
							}
							data1 = new String(packet.getData());
							Log.d(TAG, data1 + "\n");
							if(data1.equals("#")){
								addr = packet.getAddress().getHostAddress();
								// Replies are deduplicated by sender address, and a HostInfo is
								// added only for a new address.
								if (!addresses.contains(addr)){
									
									HostInfo host = new HostInfo(packet.getPort(), addr);
									hosts.add(host);			
									addresses.add(addr);	
									Log.d(TAG, addr + "\n");
								}
							
							}
						};												
					}
				};
				t = new Thread(r);
				t.start();
			} else {
					// A loop that is still running gets one second to see stop before the flag is
					// cleared.
					if (!stop) {
						stop = true;
						sleep(1000);
						stop = false;
					}
					stop = false; // a receive loop that timed out left it set
					// On later runs the receive loop runs on the current thread instead of a new
					// one.
					r.run();
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists the service type through JmDNS with a 1000 ms wait and adds one entry per IPv4 address
	 * of each result. The adapter refresh is posted whether the lookup succeeds or throws an
	 * IOException.
	 */
	public class BonjourRun extends Thread{
		Handler mHandler = new Handler(){
			public void handleMessage(Message m){
				aa.notifyDataSetChanged();
			}
		};

		public void run(){
			try{
				addresses.clear();
				ServiceInfo[] serviceInfos;
				JmDNS jm = JmDNS.create();
				serviceInfos = jm.list(ServiceType,1000);
				for(ServiceInfo serviceInfo : serviceInfos){
					for(Inet4Address addr : serviceInfo.getInet4Addresses()){
						HostInfo host = new HostInfo(serviceInfo.getPort(), addr.getHostAddress());
						hosts.add(host);			
						addresses.add(addr.getHostAddress());
						Log.d(TAG, addr.getHostAddress());
					}
				}
				mHandler.sendEmptyMessage(0);
			}catch(IOException e){
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
			}
		}        
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try { 
		// Only the settings screen (request 12) is handled. Its values are compared with
		// ServerActivity's cached copies to decide whether the service needs a restart.
		if (requestCode == 12) {
			String tmpDeviceName = ServerActivity.setting.getString("device_name", "");
			String tmpAdminID = ServerActivity.setting.getString("admin_id", "");
			String tmpAdminPassword = ServerActivity.setting.getString("admin_pw", "");
			String tmpport = ServerActivity.setting.getString("port", "");
			boolean tmpserviceMode = ServerActivity.setting.getBoolean("service_mode", true);
			boolean result = false;
			
			
			// Each check runs only while result is still false, so the first difference found sets
			// it and the rest are skipped.
			if ((!result)&&(!tmpDeviceName.equals(ServerActivity.mDeviceName))) {
				result = true;
			}

			if ((!result)&&(!tmpAdminID.equals(ServerActivity.mAdminID))) {
				result = true;
			}
			
			if ((!result)&&(!tmpAdminPassword.equals(ServerActivity.mAdminPassword))) {
				result = true;
			}

			if ((!result)&&(!tmpport.equals(ServerActivity.port))) {
				result = true;
			}

			if ((!result)&&(tmpserviceMode != ServerActivity.serviceMode)) {
				result = true;
			}
			
			// The cache is refreshed whether or not anything changed, so the next comparison
			// starts from the saved values.
			ServerActivity.mDeviceName = ServerActivity.setting.getString("device_name", "");
			ServerActivity.mAdminID = ServerActivity.setting.getString("admin_id", "");
			ServerActivity.mAdminPassword = ServerActivity.setting.getString("admin_pw", "");
			ServerActivity.port = ServerActivity.setting.getString("port", "");
			ServerActivity.serviceMode = ServerActivity.setting.getBoolean("service_mode", true);

			// A running service is restarted if anything changed. A stopped service is started
			// only when service_mode is on and something changed.
			if(ServerActivity.startService == true) {
				if (result) {
					Log.d(TAG, "Service is running. Restart");
					imageView3.setImageResource(R.drawable.bottom_toggle_icon);					
					ServerActivity.stopServer();
	    			ServerActivity.comp = startService(ServerActivity.service);
	    			imageView3.setImageResource(R.drawable.bottom_togle_icon_click);
				}  
			} else if (ServerActivity.setting.getBoolean("service_mode", false) == true) {
				if (result) {
					Log.d(TAG, "Service is not running. Start");
					imageView3.setImageResource(R.drawable.bottom_toggle_icon);					
					ServerActivity.stopServer();	    			
	    			// Blocks the UI thread for 500 ms between stopping the server and starting the
	    			// service.
	    			Thread.sleep(500);
	    			ServerActivity.comp = startService(ServerActivity.service);
	    			imageView3.setImageResource(R.drawable.bottom_togle_icon_click);
				}
       } 
      ServerActivity.mAppName.setText(ServerActivity.setting.getString("device_name", "")+" ("+ServerActivity.getLocalIpAddress()+")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
