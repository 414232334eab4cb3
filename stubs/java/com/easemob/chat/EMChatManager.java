// Stand-in for the Easemob chat SDK's chat manager: a local chat service without network; receiveMessage pushes an incoming message to the listeners.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
	private final List<EMMessage> sentMessages = new ArrayList<EMMessage>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void login(String userName, String password, EMCallBack callBack) {
		currentUser = userName;
		if (callBack != null) {
			callBack.onSuccess();
		}
	}

	public void logout(EMCallBack callBack) {
		currentUser = null;
		if (callBack != null) {
			callBack.onSuccess();
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void registerEventListener(EMEventListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	public void sendMessage(EMMessage message, EMCallBack callBack) {
		synchronized (sentMessages) {
			sentMessages.add(message);
		}
		if (callBack != null) {
			callBack.onSuccess();
		}
	}

	/** The messages sent so far, oldest first (a copy). */
	public List<EMMessage> getSentMessages() {
		synchronized (sentMessages) {
			return new ArrayList<EMMessage>(sentMessages);
		}
	}

	/** Delivers a text message from the given user to the logged-in user, on the caller's thread. */
	public void receiveMessage(String from, String text) {
		receiveMessage(from, new TextMessageBody(text));
	}

	/** Delivers a message with this body (an image or voice one, say) from the given user, on the caller's thread. */
	public void receiveMessage(String from, MessageBody body) {
		EMMessage message = new EMMessage(from, currentUser, body);
		EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
		for (EMEventListener listener : listeners) {
			listener.onEvent(event);
		}
	}
}
