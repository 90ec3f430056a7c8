/*
 * Wires the login form: the submit button ignores clicks that come less than a second after the
 * last accepted one. It then validates the email and password fields, passes their text to the
 * session's login, and empties the password field. The register button switches the UI to the
 * registration screen.
 */
package ma.amar.delivery;

import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

public class LoginScreen {

    public EditText Login;
    public EditText Password;

    public ImageButton RegisterSubmit;
    public ImageButton LoginSubmit;

    /**
     * Starts at 0, so the first click is accepted unless it comes within a second of device boot.
     */
    private long mLastClickTime = 0;

    private MainActivity context;

    public LoginScreen(final MainActivity context){

        this.context=context;

        this.Login=(EditText)(context.findViewById(R.id.emailLoginTxt));
        this.Password=(EditText)(context.findViewById(R.id.passLoginTxt));
        this.LoginSubmit=(ImageButton)(context.findViewById(R.id.goLoginBtn));
        this.RegisterSubmit=(ImageButton)(context.findViewById(R.id.RegisterLoginBtn));

        LoginSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if(validate()){
                    context.mSession.login(Login.getText().toString(),Password.getText().toString());
                    // The password is cleared only after a valid attempt; invalid input stays for
                    // correction.
                    Password.setText("");
                }
            }
        });

        RegisterSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                context.mUI.show(SCREEN.REGISTER);
            }
        });

    }

    /**
     * Both checks run even when the first fails, so both fields are tested on each submit.
     */
    public boolean validate() {
        boolean valid = true;

        if (!Validation.Email(Login)) {valid = false;}
        if (!Validation.Password(Password)) {valid = false;}
        return valid;
    }
}
