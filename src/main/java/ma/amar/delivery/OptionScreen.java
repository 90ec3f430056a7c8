/*
 * Binds the settings screen, which holds sound and notification radio groups and a language
 * spinner, to option fields on the activity. A radio change is written to the activity and saved
 * at once. The language choice is recorded on selection but applied as a locale only in
 * updateLanguage or refresh. The constructor fills the controls from the activity's current
 * options and applies the locale. Save applies everything, stores it, returns to the menu and
 * restarts the service.
 */
package ma.amar.delivery;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.Locale;

public class OptionScreen {
  private MainActivity context;
  public ImageButton SaveSubmit;
  /**
   * Spinner labels; index i here pairs with locale i in languagesLan, and that index is what
   * languageOption holds.
   */
  public String languages[] = {"العربية", "ⵜⴰⵎⴰⵣⵉⵖⵜ", "English", "Français"};
  public Locale languagesLan[] = {new Locale("ar", "MA"), new Locale("shi", "MA"), Locale.ENGLISH, Locale.FRENCH};

  public RadioGroup notificationsGroup;
  public RadioGroup soundGroup;
  public Spinner languageOptions;

  public OptionScreen(MainActivity cc) {
    context = cc;
    notificationsGroup = (RadioGroup) context.findViewById(R.id.notificationsRd);
    soundGroup = (RadioGroup) context.findViewById(R.id.soundRd);
    SaveSubmit = (ImageButton) context.findViewById(R.id.saveOptionBtn);

    // Sound and notification changes are stored immediately, without pressing Save.
    soundGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        updateSound();
        context.savePref();
      }
    });
    notificationsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        updateNotifications();
        context.savePref();
      }
    });
    // Save applies all three settings including the locale, stores them, shows the menu, and then
    // stops the service and starts it again with 1.
    SaveSubmit.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        updateSound();
        updateNotifications();
        updateLanguage();
        context.savePref();
        context.mUI.show(SCREEN.MENU);
        context.stopNewService();
        context.startNewService(1);
      }
    });

    languageOptions = (Spinner) context.findViewById(R.id.languageOptions);
    languageOptions.setPrompt(context.getResources().getString(R.string.languageSelectorOptions));
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, languages);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    languageOptions.setAdapter(adapter);
    languageOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Only records the position; the locale changes later, in updateLanguage or refresh.
        context.languageOption = position;
      }

      @Override
      public void onNothingSelected(AdapterView parent) {

      }
    });

    // The radio listeners are attached above, so checking a different button here can fire them
    // and save preferences during construction. The adapter must already be set so setSelection
    // has items.
    refresh(context.notificationsOption, context.soundOption, context.languageOption);
    // Reads back the position refresh just selected and applies its locale again.
    updateLanguage();

  }

  public void updateSound() {
    int selectedSound = soundGroup.getCheckedRadioButtonId();
    switch (selectedSound) {

      case R.id.soundButton1:
        context.soundOption = true;
        break;
      case R.id.soundButton2:
        context.soundOption = false;
        break;
      // With no button checked (id -1), the current value is kept.
      default:
        break;
    }
  }

  public void updateNotifications() {
    int selectedNotifications = notificationsGroup.getCheckedRadioButtonId();
    switch (selectedNotifications) {
      // Buttons 1 to 3 map to 0 to 2; for example, the second button stores 1.
      case R.id.notificationsButton1:
        context.notificationsOption = 0;
        break;
      case R.id.notificationsButton2:
        context.notificationsOption = 1;
        break;
      case R.id.notificationsButton3:
        context.notificationsOption = 2;
        break;
      default:
        break;
    }
  }

  public void updateLanguage() {
    // The spinner position is used directly as an index into languagesLan, so the spinner items
    // must stay in the same order as that array.
    context.languageOption = languageOptions.getSelectedItemPosition();

    context.setLocale(languagesLan[context.languageOption]);


  }


  /**
   * A notification value outside 0 to 2 checks no button. language must be a valid index into
   * languagesLan.
   */
  public void refresh(int notifications, boolean sound, int language) {
    RadioButton rn;
    switch (notifications) {
      case 0:
        rn = (RadioButton) context.findViewById(R.id.notificationsButton1);
        rn.setChecked(true);
        break;
      case 1:
        rn = (RadioButton) context.findViewById(R.id.notificationsButton2);
        rn.setChecked(true);
        break;
      case 2:
        rn = (RadioButton) context.findViewById(R.id.notificationsButton3);
        rn.setChecked(true);
        break;
      default:
        break;
    }
    // true checks the first sound button, the same button that updateSound maps to true.
    if (sound) {
      rn = (RadioButton) context.findViewById(R.id.soundButton1);
      rn.setChecked(true);
    } else {
      rn = (RadioButton) context.findViewById(R.id.soundButton2);
      rn.setChecked(true);
    }
    languageOptions.setSelection(language);
    context.setLocale(languagesLan[language]);

  }

}
