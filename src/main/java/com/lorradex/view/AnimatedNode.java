/*
 * A UiNode that fades its view from opaque to transparent when dismissed. The one animator is
 * created in the constructor, so listeners added to it accumulate and each dismiss replays it.
 */
package com.lorradex.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.lorradex.ui.UiNode;

/**
 * A node whose view fades out when it is dismissed.
 */
public class AnimatedNode extends UiNode {

	private final ObjectAnimator dismissAnimator;

	public AnimatedNode(String id, UiNode parent, View view) {
		super(id, parent);
		dismissAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
	}

	public void dismiss() {
		dismissAnimator.start();
	}

	public void addAnimatorListener(Animator.AnimatorListener listener) {
		dismissAnimator.addListener(listener);
	}
}
