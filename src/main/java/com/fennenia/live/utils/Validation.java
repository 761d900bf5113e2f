package com.fennenia.live.utils;

import android.widget.EditText;

/**
 * Checks form fields and shows the error on the field itself.
 */
public class Validation {

    /**
     * Returns whether the field holds an e-mail address; an empty field is valid unless required.
     */
    public static boolean isEmailAddress(EditText editText, boolean required) {
        // Trimmed first, so a field holding only spaces counts as empty.
        String text = editText.getText().toString().trim();
        // Any earlier error is cleared first, so a field that is now valid shows no error.
        editText.setError(null);
        if (text.isEmpty()) {
            if (required) {
                editText.setError("required");
            }
            // An empty field is valid exactly when it is not required.
            return !required;
        }
        if (!Utils.isEmailValid(text)) {
            editText.setError("invalid email");
            return false;
        }
        return true;
    }
}
