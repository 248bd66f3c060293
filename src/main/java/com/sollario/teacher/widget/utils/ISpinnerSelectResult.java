package com.sollario.teacher.widget.utils;

/**
 * Receives the item chosen in a selection list (CustomDialog, SpinnerSelector, AddreaView): the
 * adapter's getItem for the chosen row.
 */
public interface ISpinnerSelectResult {
	void selectResult(Object object);
}
