/*
 * Dismisses a node by id when dismissById runs: it reads "id" from the action's params, finds the
 * root from the owning node, and looks up the node with that id there. If that node is an
 * AnimatedNode, it starts the dismissal and reports completion once the animation ends. Every
 * other path returns without calling notifyComplete.
 */
package com.lorradex.dismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;

import com.lorradex.action.BaseAction;
import com.lorradex.annotation.ActionType;
import com.lorradex.dispatch.ActionDispatcher;
import com.lorradex.ui.UiNode;
import com.lorradex.view.AnimatedNode;

import java.util.Map;

/**
 * Item Dismiss Action
 */
@ActionType(codes = {0, 1, 1014, 7})
public class ItemDismissAction extends BaseAction {

	public ItemDismissAction(UiNode node, String id, ActionDispatcher.Callback callback) {
		super(node, id, callback);
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void dismissById() {
		Map<String, Object> params = this.params;
		if(params != null && !params.isEmpty()) {
			Object idObj = this.params.get("id");
			if(idObj == null)
				return;
			// Non-string ids are turned into text, so a numeric 7 is looked up as "7".
			String id = String.valueOf(idObj);
			if(TextUtils.isEmpty(id))
				return;
			// 先找root
			UiNode owner = this.ownerNode;
			UiNode root = owner.findRoot(owner);
			if(root == null)
				return;
			UiNode uiNode = root.findById(id);
			if (uiNode instanceof AnimatedNode) { // 视图需要消失
				AnimatedNode node = (AnimatedNode) uiNode;
				node.dismiss();
				// Completion is reported from the animation's end callback, not right after
				// dismiss() returns.
				node.addAnimatorListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// 动画完成
						notifyComplete();
					}
				});
			}

		}
	}
	
}
