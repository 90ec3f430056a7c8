/*
 * Drives the registration form. The constructor looks up four text fields and two buttons in
 * MainActivity's current layout and wires their clicks. The register button is debounced and, once
 * validate passes, sends the four values to the session. The login button switches to the login
 * screen. refresh pre-fills phone and name from the stored user, and clear empties all four
 * fields.
 */
package ma.amar.delivery;

import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

public class RegisterScreen {

    public EditText Login;

    public EditText Password;

    public EditText Phone;

    public EditText Name;

    public ImageButton RegisterSubmit;
    public ImageButton LoginSubmit;



    private MainActivity context;


    public RegisterScreen(MainActivity cc) {


        context= cc;



        // The activity's content view must already contain these ids; otherwise findViewById
        // returns null and setOnClickListener below throws.
        Login = (EditText) context.findViewById(R.id.emailRegisterTxt);

        Password = (EditText) context.findViewById(R.id.passRegisterTxt);

        Phone = (EditText) context.findViewById(R.id.phoneRegisterTxt);

        Name = (EditText) context.findViewById(R.id.nameRegisterTxt);

        RegisterSubmit = (ImageButton) context.findViewById(R.id.goRegisterBtn);
        LoginSubmit = (ImageButton) context.findViewById(R.id.loginRegisterBtn);



        RegisterSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // The time is recorded before validation, so a failed attempt also blocks a retry
                // for one second.
                mLastClickTime = SystemClock.elapsedRealtime();

                if (validate()) {
                    context.mSession.register(Login.getText().toString(), Password.getText().toString(), Phone.getText().toString(), Name.getText().toString());
                }

            }
        });

        LoginSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.mUI.show(SCREEN.LOGIN);
            }
        });


    }

    /**
     * Starting at 0 lets the first click through, because elapsedRealtime counts from boot.
     */
    private long mLastClickTime = 0;



    /**
     * Login and password are left as they are.
     */
    public void refresh(AmarStorage userStorage) {
        Phone.setText(userStorage.getUser().getPhone());
        Name.setText(userStorage.getUser().getName());
    }



    /**
     * All four checks run even after one fails, and the result is true only when every check
     * passes.
     */
    public boolean validate() {
        boolean valid = true;

        if (!Validation.Email(Login)) {
            valid = false;
        }

        if (!Validation.Password(Password)) {
            valid = false;
        }

        if (!Validation.Phone(Phone)) {
            valid = false;
        }

        if (!Validation.Name(Name)) {
            valid = false;
        }


        return valid;
    }


    public void clear() {
        Login.setText("");
        Password.setText("");

        Phone.setText("");
        Name.setText("");


    }

}
