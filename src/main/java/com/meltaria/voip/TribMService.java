/*
 * Android service that owns one XMPP connection and exposes it to clients through an IXmppFacade
 * binder. onCreate must run first: it registers a connectivity receiver, reads the login and
 * hashed password from default preferences and builds the connection configuration. It then
 * registers smack providers and creates the XmppConnectionAdapter and the XmppFacade that wraps
 * it. Each start request triggers an asynchronous connect. onDestroy resets the stored presence
 * and disconnects when authenticated on a live network. The service also posts new-message
 * notifications keyed by sender and cancels them in bulk.
 */
package com.meltaria.voip;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.meltaria.voip.im.service.XmppConnectionAdapter;
import com.meltaria.voip.im.service.XmppFacade;
import com.meltaria.voip.im.service.aidl.IXmppFacade;
import com.meltaria.voip.im.ui.ContactList;
import com.meltaria.voip.im.utils.TribMBroadcastReceiver;
import com.meltaria.voip.im.utils.TribMConnectivity;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.toolbox.TLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.proxy.ProxyInfo;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.provider.DelayInfoProvider;

public class TribMService extends Service {

	private final static String LOGTAG = "TribMService";

	private final static String IM_SERVER = TribConfig.IM_SERVER;
	
	/**
	 * These values are stored under TribApp.IM_STATUS_KEY, and resetPresence writes
	 * PRESENCE_AVAILABLE (0).
	 */
	public static final int PRESENCE_AVAILABLE = 0;
	public static final int PRESENCE_BUSY = 1;

	private XmppConnectionAdapter imConnection;
	private IXmppFacade.Stub imBind;
	private NotificationManager notificationManager;
	/**
	 * Holds the ids posted by newMsgNotification, which are sender hash codes, so a repeated
	 * sender adds nothing new. The wrapper synchronizes single calls, but iteration still needs
	 * the explicit lock taken in deleteNewMsgNotifs.
	 */
	private final Set<Integer> newMsgIds = Collections.synchronizedSet(new HashSet<Integer>());

	final int NEWMSG_ID = 1;

	/**
	 * These stay empty until initConfig fills them, and the adapter receives whatever they hold
	 * during onCreate.
	 */
	private String imLogin = "";
	private String imPassword = "";
	private ConnectionConfiguration imConnectionConfiguration;

	private SharedPreferences sharedPreferences;

	/**
	 * Must run before the adapter is built, because it produces the configuration, login and
	 * password handed to it. It also sets sharedPreferences, which resetPresence and
	 * getServicePreference rely on later.
	 */
	private void initConfig() {
		TLog.v(LOGTAG, "+initConfig");
		
		TLog.d(LOGTAG, "stage 1");
		// Pre-resolve the IM host; a failure is only logged
		try {
			InetAddress.getByName("im.messaging.example");
		} catch (UnknownHostException e) {
			TLog.e(LOGTAG, "can't resolve DNS");
			e.printStackTrace();
		}

		TLog.d(LOGTAG, "stage 2");
		// No proxy is used, the debugger follows TEST_MODE, and TLS trust comes from the BKS
		// truststore at the system path below.
		imConnectionConfiguration = new ConnectionConfiguration(IM_SERVER, ProxyInfo.forNoProxy());

		TLog.d(LOGTAG, "stage 3");

		imConnectionConfiguration.setDebuggerEnabled(TribConfig.TEST_MODE);
		imConnectionConfiguration.setSendPresence(true);
		imConnectionConfiguration.setTruststoreType("BKS");
		imConnectionConfiguration.setTruststorePath("/system/etc/security/cacerts.bks");

		sharedPreferences =
			PreferenceManager.getDefaultSharedPreferences(this);

		// A missing username gives an empty login. The stored password is passed through
		// PasswordHasher.hash and upper-cased, so the adapter gets the transformed value rather
		// than the raw preference.
		imLogin =
			sharedPreferences.getString("username",
					"");
		imPassword =
			PasswordHasher.hash(sharedPreferences.getString(
						"password",
						"")).toUpperCase();

		TLog.d(LOGTAG, "-initConfig");
	}

	@Override
		public IBinder onBind(Intent intent) {
			TLog.v(LOGTAG, "+onBind");
			// Every client receives the same facade, the one created in onCreate.
			return imBind;
		}

	@Override
		public boolean onUnbind(Intent intent) {
			TLog.v(LOGTAG,"+onUnbind");
			// Stops the service when the underlying connection is not connected. Returning true
			// makes Android call onRebind instead of onBind for later clients.
			if (!imConnection.getAdaptee().isConnected()) {
				TLog.d(LOGTAG, "was cnx, stopping");
				this.stopSelf();
				TLog.d(LOGTAG, "stopped");
			} else{
				TLog.d(LOGTAG, "was not cnx");
			}

			return true;
		}

	@Override
		public void onCreate() {
			TLog.v(LOGTAG, "+onCreate");
			super.onCreate();
			final IntentFilter intentFilter =
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			// Registered first here and unregistered in onDestroy, so the two calls must stay
			// paired.
			this.registerReceiver(imReceiver, intentFilter);

			this.initConfig();
			TLog.d(LOGTAG, "login: " + this.imLogin
					+ ", server: " + TribMService.IM_SERVER);

			// Providers are added to the shared ProviderManager before any connection exists, so
			// incoming privacy, delay and chat-state elements can be parsed.
			configure(ProviderManager.getInstance());

			this.notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			this.imConnection =
				new XmppConnectionAdapter(this.imConnectionConfiguration,
						this.imLogin, this.imPassword, this);

			// Sets the default for rosters created afterwards, so every subscription request is
			// accepted.
			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);

			this.imBind = new XmppFacade(imConnection);
			TLog.v(LOGTAG, "-onCreate");
		}

	@Override
		public void onDestroy() {
			TLog.v(LOGTAG, "+onDestroy");
			super.onDestroy();

			// Depends on sharedPreferences, which only initConfig sets.
			this.resetPresence();
			this.unregisterReceiver(this.imReceiver);

			// Disconnects only when authenticated and the device has a network; otherwise the
			// connection is left as it is.
			if (this.imConnection.isAuthentificated()
					&& TribMConnectivity.isConnected(this)) {
				this.imConnection.disconnect();
				TLog.d(LOGTAG, "was cnx, disco");
			} else {
				TLog.d(LOGTAG, "was no cnx");
			}

			TLog.v(LOGTAG, "-onDestroy");
		}

	@Override
		public void onStart(Intent intent, int startId) {
			TLog.v(LOGTAG, "+onstart");
			super.onStart(intent, startId);
			try {
				// Runs on each start request. A RemoteException is only logged, so the service
				// stays up without a connection.
				this.imConnection.connectAsync();
			} catch (RemoteException e) {
				TLog.e(LOGTAG, "async cnx failed");
				e.printStackTrace();
			}
			TLog.v(LOGTAG, "-onstart()");
		}

	public void sendNotification(int msgId, Notification notification) {
		TLog.v(LOGTAG, "+sendNotification");
		// Adds default lights and the system notification sound to the caller's notification, then
		// posts it under the caller's id, replacing any earlier one with that id.
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
		this.notificationManager.notify(msgId, notification);
		TLog.v(LOGTAG, "-sendNotification");
	}

	public void newMsgNotification(String user) {
		TLog.v(LOGTAG, "+notifMessage " + user);
		// StringUtils.parseName keeps the name before the @, so a sender "bob@host/res" shows as
		// "bob".
		String tickerText =
			getResources().getString(R.string.newmsgfrom) + " "
			+ StringUtils.parseName(user);

		long when = System.currentTimeMillis();
		Notification notification =
			new Notification(R.drawable.presence_online, tickerText, when);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= 8;
		notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;

		CharSequence contentTitle = TribConfig.IM_NAME;
		Intent notificationIntent = new Intent(this, ContactList.class);
		// Tapping the notification opens ContactList.
		PendingIntent contentIntent =
			PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(getApplicationContext(),
				contentTitle, tickerText, contentIntent);

		// The sender's hash code is both the tracked id and the notify id, so a second message
		// from the same sender replaces the earlier notification instead of adding another.
		this.newMsgIds.add(user.hashCode());
		this.notificationManager.notify(user.hashCode(), notification);
		TLog.v(LOGTAG, "-notifMessage");
	}

	public void deleteNotification(int msgId) {
		TLog.v(LOGTAG, "+deleteNotification " + Integer.toString(msgId));
		this.notificationManager.cancel(msgId);
		TLog.v(LOGTAG, "-deleteNotification");
	}

	public void deleteNewMsgNotifs() {
		TLog.v(LOGTAG, "+deleteNewMsgNotifs");
		// Id 1 (NEWMSG_ID) is cancelled separately, then every tracked sender id. Holding the
		// set's lock while iterating keeps newMsgNotification from changing it mid-loop.
		this.notificationManager.cancel(this.NEWMSG_ID);
		synchronized (this.newMsgIds) {
			for (Integer id : this.newMsgIds) {
				this.notificationManager.cancel(id);
			}
			this.newMsgIds.clear();
		}
		TLog.v(LOGTAG, "-deleteNewMsgNotifs");
	}

	private final TribMBroadcastReceiver imReceiver = new TribMBroadcastReceiver();

	public void resetPresence() {
		TLog.v(LOGTAG, "+resetStatus");
		SharedPreferences.Editor editor = this.sharedPreferences.edit();
		// Marks the stored status as available (0) whatever it was before, and commit writes it
		// synchronously.
		editor.putInt(TribApp.IM_STATUS_KEY, TribMService.PRESENCE_AVAILABLE);
		editor.commit();
		TLog.v(LOGTAG, "-resetStatus");
	}

	public IXmppFacade getBind() {
		TLog.v(LOGTAG, "+getBind");
		return this.imBind;
	}

	public SharedPreferences getServicePreference() {
		TLog.v(LOGTAG, "+getServicePreference");
		return this.sharedPreferences;
	}

	public NotificationManager getNotificationManager() {
		TLog.v(LOGTAG, "+getNotificationManager");
		return this.notificationManager;
	}

	// Registers the privacy, delay and chat state providers with smack
	private void configure(ProviderManager pm) {
		TLog.v(LOGTAG, "+configure");
		pm.addIQProvider("query","jabber:iq:privacy", new PrivacyProvider());
		pm.addExtensionProvider("delay","urn:xmpp:delay", new DelayInfoProvider());
		// One provider instance serves all five chat-state element names under the same namespace.
		ChatStateExtension.Provider chatState=new ChatStateExtension.Provider();
		pm.addExtensionProvider("active",
				"http://jabber.org/protocol/chatstates", chatState);
		pm.addExtensionProvider("composing",
				"http://jabber.org/protocol/chatstates", chatState);
		pm.addExtensionProvider("paused",
				"http://jabber.org/protocol/chatstates", chatState);
		pm.addExtensionProvider("inactive",
				"http://jabber.org/protocol/chatstates", chatState);
		pm.addExtensionProvider("gone",
				"http://jabber.org/protocol/chatstates", chatState);
		TLog.v(LOGTAG, "-configure");
	}
}
