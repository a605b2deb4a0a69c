/*
 * Two ways to advance a target: a single step, or straight to its end.
 */
package app.ui.control;

/**
 * Something that can be moved on by one step or straight to its end, as event listeners ask.
 */
interface ForwardTarget {

	void forwardToEnd();

	void forwardToStep();

}
