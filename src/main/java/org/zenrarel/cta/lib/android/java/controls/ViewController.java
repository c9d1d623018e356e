package org.zenrarel.cta.lib.android.java.controls;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of views shown as one content view: the root controller makes the container,
 * the controllers pushed on it show their view on top of it.
 */
public class ViewController {

	/** called when this controller is on top again after a pop */
	public final List<Runnable> navigateTo = new ArrayList<Runnable>();
	private final View view;
	private ViewController previous;
	private FrameLayout viewStack;
	private List<ViewController> stack;

	public ViewController(View view) {
		this.view = view;
	}

	public FrameLayout getViewStack() {
		if (viewStack == null) {
			viewStack = new FrameLayout(view.getContext());
			viewStack.addView(view);
			stack = new ArrayList<ViewController>();
			stack.add(this);
		}
		return viewStack;
	}

	public void pushViewController(ViewController c, boolean animated) {
		ViewController top = getTopViewController();
		top.view.setVisibility(View.GONE);
		c.previous = top;
		c.viewStack = getViewStack();
		c.stack = stack;
		stack.add(c);
		viewStack.addView(c.view);
	}

	public void popViewController(boolean animated) {
		while (getTopViewController() != this) {
			viewStack.removeView(stack.remove(stack.size() - 1).view);
		}
		view.setVisibility(View.VISIBLE);
		for (Runnable listener : navigateTo) {
			listener.run();
		}
	}

	public ViewController getTopViewController() {
		getViewStack();
		return stack.get(stack.size() - 1);
	}

	public ViewController getPrevious() {
		return previous;
	}
}
