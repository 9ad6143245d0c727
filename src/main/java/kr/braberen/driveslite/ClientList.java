/*
 * Lists the server's connected clients as sorted "address - role" labels built from NioServer's
 * session map, and lets a long press disconnect every session from the chosen address once the
 * user confirms. A bottom bar of six icon and layout pairs shares one click listener. Each pair
 * either opens another screen or toggles the server service, reading and writing static state kept
 * on ServerActivity. When the settings screen returns, the stored preferences are compared with
 * ServerActivity's cached copies, and the server is restarted or started if any of them differ.
 */
package kr.braberen.driveslite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ClientList extends Activity{
	static final String TAG = "ClientList";

	/**
	 * Rows shown by the adapter. They are rebuilt by createList, and the long-press dialog maps a
	 * row position back to its label through this list.
	 */
	ArrayList<String> clients =  new ArrayList<String>();
	ArrayAdapter<String> aa;
	/**
	 * Session map keyed by channel. It is replaced by the server's map in createList and by a copy
	 * of it when disconnecting.
	 */
	Map<SocketChannel, DSSession> clientList;

	ImageView imageView1;
	ImageView imageView2;
	ImageView imageView3;
	ImageView imageView4;
	ImageView imageView5;
	ImageView imageView6;

	RelativeLayout relativeLayout1;
	RelativeLayout relativeLayout2;
	RelativeLayout relativeLayout3;
	RelativeLayout relativeLayout4;
	RelativeLayout relativeLayout5;
	RelativeLayout relativeLayout6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.connectedclientlist);
		// Must follow setContentView, because createList looks up listView1 in the inflated
		// layout.
		createList();

		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
		relativeLayout5 = (RelativeLayout) findViewById(R.id.relativeLayout5);
		relativeLayout6 = (RelativeLayout) findViewById(R.id.relativeLayout6);

		relativeLayout1.setOnClickListener(imageViewClickListener);
		relativeLayout2.setOnClickListener(imageViewClickListener);
		relativeLayout3.setOnClickListener(imageViewClickListener);
		relativeLayout4.setOnClickListener(imageViewClickListener);
		relativeLayout5.setOnClickListener(imageViewClickListener);
		relativeLayout6.setOnClickListener(imageViewClickListener);
		
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView4 = (ImageView) findViewById(R.id.imageView4);
		imageView5 = (ImageView) findViewById(R.id.imageView5);
		imageView6 = (ImageView) findViewById(R.id.imageView6);

		// The second tab is highlighted to mark this screen; the third is highlighted only while
		// ServerActivity reports the service as started.
		imageView2.setImageResource(R.drawable.bottom_spread_icon_click);

		imageView1.setOnClickListener(imageViewClickListener);
		imageView2.setOnClickListener(imageViewClickListener);
		imageView3.setOnClickListener(imageViewClickListener);
		imageView4.setOnClickListener(imageViewClickListener);
		imageView5.setOnClickListener(imageViewClickListener);
		imageView6.setOnClickListener(imageViewClickListener);

		if(ServerActivity.startService){
			imageView3.setImageResource(R.drawable.bottom_togle_icon_click);
		}
	}

	public void createList(){
		clientList = NioServer.getSessionList();
		clients.clear();

		// An empty map only adds a toast. The list is still rebuilt as empty, so rows for departed
		// clients disappear.
		if(clientList.size() <= 0){
			Toast.makeText(ClientList.this, R.string.client_nothing, Toast.LENGTH_LONG).show();
		}
		// The analytics event records the session count and the current time formatted in UTC,
		// whatever the device's time zone is.
		HashMap<String,String> hm = new HashMap<String, String>();
		hm.put("clientList", Integer.toString(clientList.size()));
		
		String format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String utcTime = sdf.format(new Date());
		hm.put("DateTime", utcTime); 
		FlurryAgent.logEvent("ClientList", hm);
		
		for (Map.Entry<SocketChannel, DSSession> entry : clientList.entrySet()) {
			DSSession session =  entry.getValue();
			String list_txt = null;

			// If any lookup in this chain throws, list_txt stays null and that session gets no
			// row.
			try{
				if(session.getAdmin()){
					list_txt = session.getSocketChannel().socket().getInetAddress().getHostAddress().toString() + " - " + getResources().getString(R.string.setting_admin);
				}else{
					list_txt = session.getSocketChannel().socket().getInetAddress().getHostAddress().toString() + " - " + getResources().getString(R.string.setting_guest);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Sessions with the same address and role share one row. An admin and a guest from the
			// same address still give two rows.
			if (list_txt != null && !clients.contains(list_txt)) {
				clients.add(list_txt);
			}

		}

		Collections.sort(clients,new Comparator<String>() {
			public int compare(String o1, String o2) {
				String s1 = o1.toLowerCase();
				String s2 = o2.toLowerCase();
				return s1.compareTo(s2);
			}
		});

		ListView listView = (ListView) findViewById(R.id.listView1);
		// A new adapter is created on each call, wrapping the same clients list.
		aa = new ArrayAdapter<String>(this, R.layout.comlist_layout, R.id.com_name, clients);
		listView.setAdapter(aa);
		listView.setOnItemLongClickListener(mFileListLongClickListener);
		
	}

	AdapterView.OnItemLongClickListener mFileListLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView parent, View view, final int position,
				long id) {
			new AlertDialog.Builder(parent.getContext())
			.setTitle(R.string.disconnect)
			.setMessage(R.string.question_disconnect)
			.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The address is the text before the first " - ". The row position was
					// captured when the long press happened.
					String[] text = clients.get(position).split(" - ");

					if (text.length > 0) {
						// The loop runs over a copy, so removing entries from the server's own map
						// does not change the map being iterated.
						clientList = new HashMap<SocketChannel, DSSession>(NioServer.getSessionList());
						for (Map.Entry<SocketChannel, DSSession> entry : clientList.entrySet()) {
							DSSession session =  entry.getValue();
							// Every session matching the address is dropped, so admin and guest
							// sessions from one host are disconnected together.
							if (text[0].equals(session.getSocketChannel().socket().getInetAddress().getHostAddress().toString())) {
								SocketChannel socketChannel = session.getSocketChannel();
								// Only a non-null result is logged; the socket is closed either
								// way.
								DSSession test = NioServer.remove(entry.getKey());

								if (test != null){
									Log.d(TAG, "disconnect " + text[0]);
								}
								try {
									socketChannel.socket().close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Rebuilds the rows from the server's current map, which also logs another
					// analytics event.
					createList();
				}
			})

			.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked Cancel */
				}
			})

			.show();
			// Returning false leaves the long press unconsumed.
			return false;
		}

	};
	
	/**
	 * One listener serves both each icon and its surrounding layout; the equals checks pair them
	 * by index.
	 */
	View.OnClickListener imageViewClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if(v.equals(imageView1) || v.equals(relativeLayout1)){
				Intent intent = new Intent(v.getContext(), ServerActivity.class);
				// Each navigation intent reuses an existing instance of the target, clears
				// activities above it and keeps the target out of history.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}else if(v.equals(imageView2) || v.equals(relativeLayout2)){
				// Already on this screen
            }else if(v.equals(imageView3) || v.equals(relativeLayout3)){
        		// When the service is running, a dialog is shown that hides after 5000 ms, the
        		// server and service are stopped and the flag is cleared. Otherwise the service is
        		// started, and the icon is highlighted only if startService returned a component.
        		if(ServerActivity.startService){
        			ServerActivity.delayHideDialog(ClientList.this, false, 5000);
                	ServerActivity.stopServer();				
    				stopService(ServerActivity.service);
    				ServerActivity.startService = false;				
    			    imageView3.setImageResource(R.drawable.bottom_toggle_icon);
                }else{
                	ServerActivity.delayHideDialog(ClientList.this, true, 3000);
                	ServerActivity.comp = startService(ServerActivity.service);					
					if(ServerActivity.comp !=null){
        			    imageView3.setImageResource(R.drawable.bottom_togle_icon_click);
					}				
                } 	
            }else if(v.equals(imageView4) || v.equals(relativeLayout4)){
				Intent prefIntent = new Intent(v.getContext(), Setting.class );
				prefIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				prefIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				prefIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				prefIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Request codes 12, 14 and 15 tell the screens apart; onActivityResult acts only
				// on 12.
				startActivityForResult(prefIntent, 12);
            }else if(v.equals(imageView5)|| v.equals(relativeLayout5)){
				Intent intent = new Intent(v.getContext(), Info.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, 14);
            }else if(v.equals(imageView6)|| v.equals(relativeLayout6)){
				Intent intent = new Intent(v.getContext(), Browser.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, 15);
            }
		}
	};

	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		try{
			super.onActivityResult(reqCode, resultCode, data);
			// Returning from the settings screen
			if (reqCode == 12) {
				// Once one difference is found, the remaining checks are skipped.
				boolean changed = false;    	
				String tmpDeviceName = ServerActivity.setting.getString("device_name", "");
				String tmpAdminID = ServerActivity.setting.getString("admin_id", "");
				String tmpAdminPassword = ServerActivity.setting.getString("admin_pw", "");
				String tmpport = ServerActivity.setting.getString("port", "");
				boolean tmpserviceMode = ServerActivity.setting.getBoolean("service_mode", true);

				if (!changed && !tmpDeviceName.equals(ServerActivity.mDeviceName)) changed = true;	
				if (!changed && !tmpAdminID.equals(ServerActivity.mAdminID)) changed = true;			
				if (!changed && !tmpAdminPassword.equals(ServerActivity.mAdminPassword)) changed = true;	
				if (!changed && !tmpport.equals(ServerActivity.port)) changed = true;	
				if (!changed && tmpserviceMode != ServerActivity.serviceMode) changed = true;	

				// The cached values are always overwritten with the stored ones, whether or not
				// anything changed.
				ServerActivity.mDeviceName = ServerActivity.setting.getString("device_name", "");
				ServerActivity.mAdminID = ServerActivity.setting.getString("admin_id", "");
				ServerActivity.mAdminPassword = ServerActivity.setting.getString("admin_pw", "");
				ServerActivity.port = ServerActivity.setting.getString("port", "");
				ServerActivity.serviceMode = ServerActivity.setting.getBoolean("service_mode", true);

				// If a setting changed while the service runs and DriveSReceiver reports an SSID,
				// the server is stopped and the service is started again.
				if(ServerActivity.startService && (changed == true) && DriveSReceiver.getSSID() != ""){
					Log.d(TAG, "Service is running. Restart");
				    imageView3.setImageResource(R.drawable.bottom_toggle_icon);
                	ServerActivity.stopServer();
					ServerActivity.comp = startService(ServerActivity.service);
					imageView3.setImageResource(R.drawable.bottom_togle_icon_click);
				}
				else if (ServerActivity.setting.getBoolean("service_mode", false) && (changed == true) && DriveSReceiver.getSSID() != "")
				{
					Log.d(TAG, "Service is not running. Start");
					ServerActivity.stopServer();
					// Pauses the calling UI thread for 500 ms between stopping and starting.
					Thread.sleep(500);
					ServerActivity.comp = startService(ServerActivity.service);		
				    imageView3.setImageResource(R.drawable.bottom_togle_icon_click);
				}

				ServerActivity.mAppName.setText(ServerActivity.setting.getString("device_name", "") + " (" +ServerActivity.getLocalIpAddress() + ")");
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
	}	
	
    /**
     * Back finishes this screen. False is returned for every key, so no key event is reported as
     * handled.
     */
    public boolean onKeyDown(int keyCode , KeyEvent event){
    	if ( keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		finish();
		}
    	return false;
    }

}
