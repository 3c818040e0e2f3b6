/*
 * Static access point to the session held by the running EQService. getCore fetches the live
 * EqCore through a relay, which subscribes itself to each new core it sees. The nested helpers
 * read connection state, contacts, unread counts and stored login values from that core or from
 * SPUtil. Listeners register with a list of AppSession codes; the relay maps EqCore connection and
 * contact events onto those codes and forwards each one only to the listeners that listed it. A
 * contact version counter rises with each new core and each contact event.
 */
package com.c35.eq.core;

import android.xutil.PropertyListener;

import com.c35.eq.BaseConfig;
import com.c35.eq.EqEvents;
import com.c35.eq.XObserver;
import com.c35.eq.model.ContactInfo;
import com.c35.eq.modules.EqCore;
import com.c35.eq.modules.db.MsgSummaryDTO;
import com.c35.eq.services.EQService;
import com.c35.eq.utils.HanziToPinyinUtil;
import com.c35.eq.utils.SPUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 会话入口。这里不另开会话：它读写正在运行的 EQService 里的 EqCore、
 * 通讯录和消息模块，以及 SPUtil 里的登录信息；EqCore 的事件转给登记的 PropertyListener。
 */
public class AppSession {

	/** 连接状态变化（EqCore 事件 4） */
	public static final int CONNECTION_CHANGED = 1002;
	/** 通讯录已从数据库载入（EqCore 事件 1） */
	public static final int CONTACTS_LOADED = 1010;
	/** 通讯录已与服务器同步（EqCore 事件 5） */
	public static final int CONTACTS_UPDATED = 1005;

	/**
	 * The instance only carries lastUpdatedTime; every other member is static.
	 */
	private static final AppSession instance = new AppSession();

	/**
	 * Kept in memory only, starting empty for each new process.
	 */
	private String lastUpdatedTime = "";

	public static AppSession getInstance() {
		return instance;
	}

	public final String getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public final void setLastUpdatedTime(String time) {
		lastUpdatedTime = time;
	}

	/**
	 * Shared by Connection and ContactManager and used by every core lookup, so one listener map
	 * serves both.
	 */
	private static final Relay relay = new Relay();
	private static final Connection connection = new Connection();
	private static final ContactManager contactManager = new ContactManager();
	private static final NameConverter nameConverter = new NameConverter();
	private static final UserConfig userConfig = new UserConfig();
	private static final MessageManager messageManager = new MessageManager();
	private static final ContactUtil contactUtil = new ContactUtil();
	private static final VideoCallManager videoCallManager = new VideoCallManager();

	/**
	 * 正在运行的 EqCore；EQService 未运行或未登录时为 null
	 */
	public static EqCore getCore() {
		return relay.core();
	}

	public static Connection getConnection() {
		return connection;
	}

	public static ContactManager getContactManager() {
		return contactManager;
	}

	public static NameConverter getNameConverter() {
		return nameConverter;
	}

	public static UserConfig getUserConfig() {
		return userConfig;
	}

	public static MessageManager getMessageManager() {
		return messageManager;
	}

	public static ContactUtil getContactUtil() {
		return contactUtil;
	}

	public static VideoCallManager getVideoCallManager() {
		return videoCallManager;
	}

	/**
	 * Empty string when no employee ID has been stored.
	 */
	public static String getCurrentUserId() {
		return SPUtil.getString(BaseConfig.SP_MY_EMPLOYEE_ID, "");
	}

	public static class Connection {
		public boolean isConnected() {
			EqCore core = getCore();
			// A missing core counts as disconnected.
			return core != null && core.isConnected();
		}

		public void addListener(PropertyListener l, int... events) {
			// Registers on the same relay as ContactManager; registering the same listener again
			// replaces its list of codes.
			relay.add(l, events);
		}

		public void removeListener(PropertyListener l) {
			// Removes the listener together with every code it listed.
			relay.listeners.remove(l);
		}
	}

	public static class ContactManager {
		public void addListener(PropertyListener l, int... events) {
			relay.add(l, events);
		}

		public void removeListener(PropertyListener l) {
			relay.listeners.remove(l);
		}

		/**
		 * 向服务器同步通讯录；结果以 CONTACTS_UPDATED 通知
		 */
		public void refreshContact(ContactInfo contact) {
			EqCore core = getCore();
			// Without a running core nothing is requested and no event follows.
			if (core != null) {
				core.mEnterpriseInfoModule.syncEnterpriseInfo();
			}
		}

		/**
		 * 通讯录每变一次加一，用来判断手上的联系人是否过时
		 */
		public int getVersion() {
			// Read from the volatile field, so callers on other threads see the latest count.
			return relay.version;
		}
	}

	public static class NameConverter {
		/**
		 * 名字的拼音索引；第二个参数保留调用者的写法，这里不起作用
		 */
		public String convert(String name, boolean index) {
			return HanziToPinyinUtil.toPinyin(name);
		}
	}

	public static class UserConfig {
		public boolean isLoggedIn() {
			return SPUtil.getBoolean(BaseConfig.SP_USER_SUCC_LOGIN, false);
		}

		public String getUsername() {
			return SPUtil.getString(BaseConfig.SP_LOGIN_ACCOUNT, "");
		}

		public String getPassword() {
			return SPUtil.getString(BaseConfig.SP_LOGIN_PASSWORD, "");
		}
	}

	public static class MessageManager {
		/**
		 * 各会话未读数之和，与消息页的未读总数相同；没有 EqCore 或数据库时为 0
		 */
		public Integer getUnreadCount() {
			EqCore core = getCore();
			int total = 0;
			// A missing core or database gives 0.
			if (core != null && core.mDbHelper != null) {
				for (MsgSummaryDTO summary : core.mDbHelper.getLatestMsgSummaryList()) {
					// For example, conversations with 3 and 2 unread messages give 5.
					total += summary.getUnreadMsgNum();
				}
			}
			return total;
		}
	}

	/**
	 * 把正在运行的 EqCore 的事件转给登记的 PropertyListener
	 */
	private static class Relay implements XObserver {
		/**
		 * A concurrent map lets listeners be added or removed while fire is iterating.
		 */
		final Map<PropertyListener, int[]> listeners = new ConcurrentHashMap<PropertyListener, int[]>();
		/**
		 * Rises when the relay attaches to a new core and on each contact event.
		 */
		volatile int version = 0;
		/**
		 * The last core seen, so the relay subscribes to each core only once.
		 */
		private EqCore observed;

		/**
		 * Synchronized, so two threads that see the same new core do not both subscribe to it.
		 */
		synchronized EqCore core() {
			EqCore core = EQService.getRunningCore();
			// Identity check: a new core gets the relay attached and bumps the version, so
			// contacts held from the old core look stale; a null core only clears observed.
			if (core != observed) {
				observed = core;
				if (core != null) {
					core.mListeners.add(this);
					version++;
				}
			}
			return core;
		}

		void add(PropertyListener l, int... events) {
			listeners.put(l, events);
			// Attaches the relay to the current core right away, so a new listener can receive
			// events without waiting for another getCore call.
			core();
		}

		@Override
		public boolean onEvent(int eventID, Object arg) {
			// Connection events become CONNECTION_CHANGED (1002); a DB load becomes
			// CONTACTS_LOADED (1010) and a sync becomes CONTACTS_UPDATED (1005); any other event
			// is ignored.
			if (eventID == EqEvents.CONNECTION_STATE_CHANGED) {
				fire(CONNECTION_CHANGED, arg);
			} else if (eventID == EqEvents.GET_DATA_FROM_DB || eventID == EqEvents.SYNCHRONIZATION_ENTERPRISE_INFORMATION) {
				version++;
				fire(eventID == EqEvents.GET_DATA_FROM_DB ? CONTACTS_LOADED : CONTACTS_UPDATED, arg);
			}
			return false;
		}

		private void fire(int property, Object value) {
			for (Map.Entry<PropertyListener, int[]> e : listeners.entrySet()) {
				for (int event : e.getValue()) {
					if (event == property) {
						e.getKey().onPropertyChanged(property, value);
						// The break means a listener that listed a code twice is still called only
						// once per event.
						break;
					}
				}
			}
		}
	}
}
