/*
 * Static checks for EditText form input. Each reads the field's text, sets a string-resource error
 * message on the field when the text fails or clears the error when it passes, and returns whether
 * it passed. The static context must be assigned before any check runs, since it supplies the
 * resources for the messages.
 */
package ma.amar.delivery;

import android.util.Patterns;
import android.widget.EditText;

public class Validation {
    
    /**
     * Used only to look up the error strings; must be set before any check is called.
     */
    public static MainActivity context;

    static public boolean Address(EditText et) {
        String s = et.getText().toString();
        boolean val;

        // Accepts 4 to 500 characters; the isEmpty test is already covered by the length check.
        // "abc" fails, "abcd" passes.
        if (s.isEmpty() || s.length() < 4 || s.length() > 500) {
            et.setError(context.getResources().getString(R.string.addressValidation));
            val = false;
        } else {
            et.setError(null);
            val = true;
        }
        return val;
    }

    static public boolean Email(EditText et) {
        String s = et.getText().toString();
        boolean val;

        // Android's EMAIL_ADDRESS pattern must match the whole text, not just part of it.
        if (s.isEmpty()
                || !Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
            et.setError(context.getResources().getString(R.string.emailValidation));
            val = false;
        } else {
            et.setError(null);
            val = true;
        }
        return val;
    }

    static public boolean Password(EditText et) {
        String s = et.getText().toString();
        boolean val;

        // Accepts 4 to 10 characters, so an 11-character password fails.
        if (s.isEmpty() || s.length() < 4 || s.length() > 10) {
            et.setError(context.getResources().getString(R.string.passwordValidation));
            val = false;
        } else {
            et.setError(null);
            val = true;
        }
        return val;
    }

    static public boolean Phone(EditText et) {
        String s = et.getText().toString();
        boolean val;

        // Exactly 10 characters are required; the characters themselves are not checked, so
        // "abcdefghij" passes.
        if (s.isEmpty() || s.length() < 10 || s.length() > 10) {
            et.setError(context.getResources().getString(R.string.phoneValidation));
            val = false;
        } else {
            et.setError(null);
            val = true;
        }
        return val;
    }

    static public boolean Command(EditText et) {
        String s = et.getText().toString();
        boolean val;

        // Accepts 4 to 400 characters.
        if (s.isEmpty() || s.length() < 4 || s.length() > 400) {
            et.setError(context.getResources().getString(R.string.commandValidation));
            val = false;
        } else {
            et.setError(null);
            val = true;
        }
        return val;
    }

    static public boolean Name(EditText et) {
        String s = et.getText().toString();
        boolean val;

        // Accepts 4 to 20 characters, so a three-letter name fails.
        if (s.isEmpty() || s.length() < 4 || s.length() > 20) {
            et.setError(context.getResources().getString(R.string.nameValidation));
            val = false;
        } else {
            et.setError(null);
            val = true;
        }
        return val;
    }

}
