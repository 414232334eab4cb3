// Stand-in for the Easemob chat SDK's message: sender, receiver and body.
package com.easemob.chat;

public class EMMessage {

	private final String from;
	private final String to;
	private final MessageBody body;

	EMMessage(String from, String to, MessageBody body) {
		this.from = from;
		this.to = to;
		this.body = body;
	}

	/** A text message from the logged-in user to the given user. */
	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(EMChatManager.getInstance().getCurrentUser(), to, new TextMessageBody(text));
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public MessageBody getBody() {
		return body;
	}
}
