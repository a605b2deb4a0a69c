/*
 * Gives an EditText focus and puts the caret after any existing text. The second method also asks
 * the input method service to show the soft keyboard.
 */
package app.valdero.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextHelper {

	public static void focusEditText(EditText editText) {

		Editable editableText = editText.getText();
		boolean isEmpty = editableText == null || TextUtils.isEmpty(editableText.toString());

		editText.requestFocus();

		if (!isEmpty) {
			// Setting the selection to the text length places the caret after the last character;
			// for example, "hello" gives position 5.
			editText.setSelection(editableText.toString().length());
		}

	}

	public static void focusEditTextAndShowKeyboard(EditText editText) {

		Editable editableText = editText.getText();
		boolean isEmpty = editableText == null || TextUtils.isEmpty(editableText.toString());

		editText.requestFocus();

		if (!isEmpty) {
			editText.setSelection(editableText.toString().length());
		}

		Context context = editText.getContext();
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput toggles the keyboard rather than only showing it, so calling this while
		// the keyboard is already visible can hide it.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

	}
}
