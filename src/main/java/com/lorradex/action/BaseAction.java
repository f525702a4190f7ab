package com.lorradex.action;

import com.lorradex.dispatch.ActionDispatcher;
import com.lorradex.ui.UiNode;

import java.util.Map;

/**
 * An action run on a node of the UI tree, with its parameters.
 */
public abstract class BaseAction {

	public Map<String, Object> params;
	protected final UiNode ownerNode;
	protected final String id;
	private final ActionDispatcher.Callback callback;

	public BaseAction(UiNode node, String id, ActionDispatcher.Callback callback) {
		this.ownerNode = node;
		this.id = id;
		this.callback = callback;
	}

	public abstract void onFinish();

	public abstract void dismissById();

	/** Finishes the action and reports it to the callback. */
	protected void notifyComplete() {
		onFinish();
		if (callback != null)
			callback.onComplete(id);
	}
}
