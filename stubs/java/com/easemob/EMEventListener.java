// Stand-in for the Easemob chat SDK's event listener, told about incoming messages.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
