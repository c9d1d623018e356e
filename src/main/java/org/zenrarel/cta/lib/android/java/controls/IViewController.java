package org.zenrarel.cta.lib.android.java.controls;

/** The navigation that a view asks of the screen that shows its ViewController stack. */
public interface IViewController {

	void pushViewController(ViewController c, boolean animated);

	void popTopViewController(boolean animated);
}
