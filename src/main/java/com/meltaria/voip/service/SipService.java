/*
 * Runs the SIP engine inside this service and mirrors the provider's active accounts into it.
 * onCreate starts the engine and a receiver. Each start command and each restart broadcast calls
 * registerAccounts, which adds the accounts the maps don't hold yet. Calls arrive through the
 * binder's makeCall and go out on the row id's engine account, and each call-state callback
 * refreshes that call's session. Every access to the three maps is synchronized on the service.
 */
package com.meltaria.voip.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.meltaria.voip.api.SipCallSession;
import com.meltaria.voip.api.SipProfile;
import com.meltaria.voip.api.SipServiceBinder;
import com.meltaria.voip.service.impl.SipCallSessionImpl;
import com.meltaria.voip.utils.AppLog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.pjsip.pjsua.Callback;
import org.pjsip.pjsua.pjsip_cred_info;
import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_acc_config;
import org.pjsip.pjsua.pjsua_call_info;

/**
 * The SIP service: started by the home screen, bound by the dialer. It keeps the active accounts
 * of the provider's accounts table registered with the SIP engine, places calls on them and keeps
 * each call's state.
 */
public class SipService extends Service {
	private static final String TAG = "SipService";
	/**
	 * The restart broadcast drops every engine account and re-reads the table, so changed rows
	 * take effect.
	 */
	public static final String ACTION_SIP_REQUEST_RESTART = "com.meltaria.voip.service.ACTION_SIP_REQUEST_RESTART";
	/**
	 * The unregister broadcast drops the accounts and stops the service.
	 */
	public static final String ACTION_OUTGOING_UNREGISTER = "com.meltaria.voip.service.ACTION_OUTGOING_UNREGISTER";

	/** The screen that started the service (extra "outgoing_activity"). */
	ComponentName outgoingActivity;

	/** Row id of each registered account to its id in the engine. */
	private final Map<Long, Integer> engineAccounts = new LinkedHashMap<Long, Integer>();
	/** Row id of each registered account to its address. */
	private final Map<Long, String> accountUris = new LinkedHashMap<Long, String>();
	/**
	 * Sessions by engine call id; entries are never removed, so getCalls lists every call since
	 * the service started.
	 */
	private final Map<Integer, SipCallSessionImpl> calls = new LinkedHashMap<Integer, SipCallSessionImpl>();

	private final SipServiceBinder binder = new SipServiceBinder() {
		@Override
		public void makeCall(String callee, int accountId, Bundle options) throws RemoteException {
			// The int account id widens to the long row id that keys the maps.
			placeCall(callee, accountId);
		}
	};

	private final Callback engineCallback = new Callback() {
		@Override
		public void on_call_state(int callId, pjsip_event e) {
			// Each state change re-reads the whole call info instead of using the event.
			updateCall(callId);
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_SIP_REQUEST_RESTART.equals(intent.getAction())) {
				AppLog.debug(TAG, "restart requested");
				dropAccounts();
				registerAccounts();
			} else if (ACTION_OUTGOING_UNREGISTER.equals(intent.getAction())) {
				AppLog.debug(TAG, "unregister requested by " + intent.getParcelableExtra("outgoing_activity"));
				dropAccounts();
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		pjsua.create();
		pjsua.setCallbackObject(engineCallback);
		pjsua.start();
		IntentFilter filter = new IntentFilter(ACTION_SIP_REQUEST_RESTART);
		filter.addAction(ACTION_OUTGOING_UNREGISTER);
		// From API 33 the export flag can be passed, and RECEIVER_NOT_EXPORTED keeps out
		// broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An intent without the extra, or the null intent of a sticky restart, keeps the screen
		// already stored.
		if (intent != null && intent.getParcelableExtra("outgoing_activity") != null) {
			outgoingActivity = intent.getParcelableExtra("outgoing_activity");
		}
		AppLog.debug(TAG, "started for " + outgoingActivity);
		registerAccounts();
		// START_STICKY has the system recreate the service after it is killed, which runs
		// registerAccounts again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// The receiver goes first so no broadcast re-adds accounts during teardown, and the
		// accounts are deleted before the engine that holds them is destroyed.
		unregisterReceiver(receiver);
		dropAccounts();
		pjsua.destroy();
		super.onDestroy();
	}

	/** The calls placed since the service started, with their last known state. */
	public synchronized SipCallSession[] getCalls() {
		// Returns a snapshot array, but later state changes update the same session objects.
		return calls.values().toArray(new SipCallSession[calls.size()]);
	}

	/** Adds to the engine each active account of the table that it does not hold yet. */
	synchronized void registerAccounts() {
		// Before sign-up unpacks the database, opening the provider would make an empty one.
		if (!getDatabasePath("meltaria.db").exists()) {
			return;
		}
		Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { "id", "acc_id", "reg_uri",
				"reg_timeout", "realm", "scheme", "username", "datatype", "data" }, "active=1", null, "priority ASC");
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				long id = c.getLong(0);
				// Rows already held are skipped, so repeated calls only add new or previously
				// refused accounts.
				if (engineAccounts.containsKey(id)) {
					continue;
				}
				pjsua_acc_config cfg = new pjsua_acc_config();
				// Starts from the engine defaults and overrides only the id, the registrar, the
				// timeout and one credential.
				pjsua.acc_config_default(cfg);
				cfg.setId(pjsua.pj_str_copy(c.getString(1)));
				cfg.setReg_uri(pjsua.pj_str_copy(c.getString(2)));
				cfg.setReg_timeout(c.getInt(3));
				cfg.setCred_count(1);
				pjsip_cred_info cred = cfg.getCred_info();
				cred.setRealm(pjsua.pj_str_copy(c.getString(4)));
				cred.setScheme(pjsua.pj_str_copy(c.getString(5)));
				cred.setUsername(pjsua.pj_str_copy(c.getString(6)));
				cred.setData_type(c.getInt(7));
				cred.setData(pjsua.pj_str_copy(c.getString(8)));
				int[] engineId = new int[1];
				// The first account added successfully becomes the engine default; if it is
				// refused, the next row is again offered as the default.
				int status = pjsua.acc_add(cfg, engineAccounts.isEmpty() ? 1 : 0, engineId);
				if (status == pjsuaConstants.PJ_SUCCESS) {
					engineAccounts.put(id, engineId[0]);
					// Both maps are written together and only on success, so every row id in
					// engineAccounts also has its registrar here.
					accountUris.put(id, c.getString(2));
					AppLog.debug(TAG, "account " + id + " registered as " + engineId[0]);
				} else {
					AppLog.error(TAG, "account " + id + " refused: " + status);
				}
			}
		} finally {
			c.close();
		}
	}

	synchronized void dropAccounts() {
		// Deletes all engine accounts and clears both maps, so the next registerAccounts adds
		// every active row again.
		for (int engineId : engineAccounts.values()) {
			pjsua.acc_del(engineId);
		}
		engineAccounts.clear();
		accountUris.clear();
	}

	/** Calls "sip:callee@registrar" through the account; a "#" in the callee is escaped. */
	void placeCall(String callee, long accountId) throws RemoteException {
		Integer engineId;
		String registrar;
		// Lookup and lazy registration run under the lock; the engine call below runs outside it.
		synchronized (this) {
			if (!engineAccounts.containsKey(accountId)) {
				// An account added to the table after start is registered on its first call.
				registerAccounts();
			}
			engineId = engineAccounts.get(accountId);
			registrar = accountUris.get(accountId);
		}
		if (engineId == null) {
			throw new RemoteException("no account " + accountId);
		}
		// Callee "12#3" on registrar "sips:host" gives "sip:12%233@host"; the scheme is always
		// plain sip.
		String uri = "sip:" + callee.replace("#", "%23") + "@" + registrar.replaceFirst("^sips?:", "");
		int[] callId = new int[1];
		int status = pjsua.call_make_call(engineId, pjsua.pj_str_copy(uri), 0, null, null, callId);
		AppLog.debug(TAG, "makeCall " + uri + " on account " + accountId + ": " + status);
		if (status != pjsuaConstants.PJ_SUCCESS) {
			throw new RemoteException("call refused: " + status);
		}
		// Records the new call's session right away instead of waiting for the first state
		// callback.
		updateCall(callId[0]);
	}

	/** Copies the engine's record of the call into its session. */
	synchronized void updateCall(int callId) {
		pjsua_call_info info = new pjsua_call_info();
		// An id the engine no longer knows leaves the session as it was.
		if (pjsua.call_get_info(callId, info) != pjsuaConstants.PJ_SUCCESS) {
			return;
		}
		SipCallSessionImpl call = calls.get(callId);
		if (call == null) {
			call = new SipCallSessionImpl();
			call.setCallId(Integer.toString(callId));
			// The start time is when the service first sees the call, on this device's clock.
			call.setStartTime(System.currentTimeMillis());
			calls.put(callId, call);
		}
		call.setLocalUri(info.getLocal_info().getPtr());
		call.setPeerName(info.getRemote_info().getPtr());
		call.setState(info.getState().swigValue());
		// The connected test keeps the first connect time when the engine reports the confirmed
		// state again.
		if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED && !call.connected) {
			call.markConnected();
			call.setConnectTime(System.currentTimeMillis());
		}
	}
}
