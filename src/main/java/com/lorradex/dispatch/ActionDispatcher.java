package com.lorradex.dispatch;

public final class ActionDispatcher {

	/** Told when an action has completed. */
	public interface Callback {
		void onComplete(String actionId);
	}

	private ActionDispatcher() {
	}
}
