package com.lorradex.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the UI tree, found by its id.
 */
public class UiNode {

	private final String id;
	private final UiNode parent;
	private final List<UiNode> children = new ArrayList<>();

	public UiNode(String id, UiNode parent) {
		this.id = id;
		this.parent = parent;
		if (parent != null)
			parent.children.add(this);
	}

	/** The topmost ancestor of node, or node itself when it has no parent. */
	public UiNode findRoot(UiNode node) {
		UiNode current = node;
		while (current != null && current.parent != null)
			current = current.parent;
		return current;
	}

	/** This node or the first descendant, depth first, with the id; null when none has it. */
	public UiNode findById(String id) {
		if (id.equals(this.id))
			return this;
		for (UiNode child : children) {
			UiNode found = child.findById(id);
			if (found != null)
				return found;
		}
		return null;
	}
}
