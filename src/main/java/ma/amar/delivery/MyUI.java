/*
 * Drives the app's main screen: a central logo that opens a ring of six buttons, each leading to a
 * content screen, with screens swapped by resize animations. The constructor builds the screen
 * helpers, the click sound, every animator set and the touch and click listeners. Logo gestures,
 * button clicks and goBack all end in show, which sends ACCOUNT to LOGIN when no session is
 * connected. swap then animates the old and new views and chooses which ring buttons stay visible.
 * The shared state is current, isOpen and logoPressed, which links the logo gesture to the button
 * listeners.
 */
package ma.amar.delivery;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static ma.amar.delivery.SCREEN.*;

/**
 * The constructor looks every view up by id, so the activity's layout holding those ids must
 * already be set; otherwise the fields stay null and wiring the listeners fails.
 */
class MyUI {
    /**
     * Root view of each screen, filled in the constructor for all ten SCREEN values that swap can
     * receive; swap reads both ends of a transition from here.
     */
    Map<SCREEN, View> views = new HashMap<>();
    /**
     * Screen on view now; show reassigns it only after swap has used the old value as the "from"
     * side.
     */
    SCREEN current = SCREEN.MENU;
    /**
     * True while the ring buttons are unfolded around the logo; openMenu sets it, and closeMenu
     * and a swap back to MENU clear it.
     */
    boolean isOpen = false;
    /**
     * Written only by the prepared listener; until it is true, playSound stays silent.
     */
    public boolean playerReady = false;
    /**
     * True from the logo's first ACTION_DOWN until ACTION_UP or ACTION_CANCEL; it stops repeated
     * down handling and is read by every ring button listener.
     */
    boolean logoPressed = false;
    /**
     * Time of the accepted logo press, used on release to measure how long the finger was held.
     */
    long logoPressTime = 0;
    private MainActivity context;
    LoginScreen mLoginScreen;
    RegisterScreen mRegisterScreen;
    AccountScreen mAccountScreen;
    OptionScreen mOptionScreen;
    MedecinScreen mMedecinScreen;
    MealScreen mMealScreen;
    MailScreen mMailScreen;
    OrdersScreen mOrdersScreen;
    DetailsScreen mDetailsScreen;
    public final MediaPlayer player;
    /**
     * Screen size in pixels from the default display; only height is used, to compute the resize
     * targets in swap.
     */
    int width;
    int height;
    private ProgressBar refreshBtn;
    ImageButton logoBtn;
    ImageButton mailBtn;
    ImageButton medecinBtn;
    ImageButton mealBtn;
    ImageButton preferencesBtn;
    ImageButton ordersBtn;
    ImageButton accountBtn;
    Button logBtn;
    private ImageView startImage;
    AnimatorSet click_anim;
    AnimatorSet loading_start_anim;
    AnimatorSet loading_stop_anim;
    AnimatorSet start_start_anim;
    AnimatorSet start_stop_anim;
    AnimatorSet mail_open_anim;
    AnimatorSet mail_close_anim;
    AnimatorSet medecin_open_anim;
    AnimatorSet medecin_close_anim;
    AnimatorSet meal_open_anim;
    AnimatorSet meal_close_anim;
    AnimatorSet preferences_open_anim;
    AnimatorSet preferences_close_anim;
    AnimatorSet orders_open_anim;
    AnimatorSet orders_close_anim;
    AnimatorSet account_open_anim;
    AnimatorSet account_close_anim;

    public MyUI(MainActivity mainActivity) {
        context = mainActivity;
        mLoginScreen = new LoginScreen(context);
        mRegisterScreen = new RegisterScreen(context);
        mAccountScreen = new AccountScreen(context);
        mOptionScreen = new OptionScreen(context);
        mMedecinScreen = new MedecinScreen(context);
        mMealScreen = new MealScreen(context);
        mMailScreen = new MailScreen(context);
        mOrdersScreen = new OrdersScreen(context);
        mDetailsScreen = new DetailsScreen(context);
        // One player for the click sound, shared by every playSound call and released only on the
        // exit path of goBack.
        player = MediaPlayer.create(context.getActivity(), R.raw.pong);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playerReady = true;
            }
        });
        // Display.getSize fills the Point with the usable width and height of the default display.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        // Registers each screen's root view under its SCREEN key so swap can resize views by key
        // alone.
        views.put(SCREEN.MENU, context.findViewById(R.id.menuView));
        views.put(SCREEN.MAIL, context.findViewById(R.id.mailView));
        views.put(SCREEN.MEDECIN, context.findViewById(R.id.medecinView));
        views.put(SCREEN.MEAL, context.findViewById(R.id.mealView));
        views.put(SCREEN.LOGIN, context.findViewById(R.id.loginView));
        views.put(SCREEN.REGISTER, context.findViewById(R.id.registerView));
        views.put(SCREEN.ACCOUNT, context.findViewById(R.id.accountView));
        views.put(SCREEN.ORDERS, context.findViewById(R.id.ordersView));
        views.put(SCREEN.DETAILS, context.findViewById(R.id.detailsView));
        views.put(SCREEN.PREFERENCES, context.findViewById(R.id.preferencesView));

        current = SCREEN.MENU;

        refreshBtn = (ProgressBar) context.findViewById(R.id.refreshBtn);
        logoBtn = (ImageButton) context.findViewById(R.id.imageButton);
        mailBtn = (ImageButton) context.findViewById(R.id.mailBtn);
        medecinBtn = (ImageButton) context.findViewById(R.id.medecinBtn);
        mealBtn = (ImageButton) context.findViewById(R.id.mealBtn);
        preferencesBtn = (ImageButton) context.findViewById(R.id.preferencesBtn);
        ordersBtn = (ImageButton) context.findViewById(R.id.ordersBtn);
        accountBtn = (ImageButton) context.findViewById(R.id.accountBtn);
        logBtn = (Button) context.findViewById(R.id.logBtn);
        startImage = (ImageView) context.findViewById(R.id.startImage);

        // click_anim is shared by the logo and all ring buttons; each use cancels it and retargets
        // it, so a new click cuts short the one still playing.
        click_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.click_anim);

        // The loading pair animates the refresh indicator; RefreshOverlay starts one or the other.
        loading_start_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.loading_start_anim);
        loading_start_anim.setTarget(refreshBtn);
        loading_start_anim.setStartDelay(0);

        loading_stop_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.loading_stop_anim);
        loading_stop_anim.setTarget(refreshBtn);
        loading_stop_anim.setStartDelay(0);


        // The start pair animates the start image: start_start runs when the closed menu is home,
        // start_stop when the ring opens or a screen is entered.
        start_start_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.start_start_anim);
        start_start_anim.setTarget(startImage);
        start_start_anim.setStartDelay(0);

        start_stop_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.start_stop_anim);
        start_stop_anim.setTarget(startImage);
        start_stop_anim.setStartDelay(0);




        // The ring's open delays climb 0, 50, 100, 200, 200, 250 ms so the buttons unfold in a
        // cascade; each close animator shares one close resource and keeps its button's delay.
        mail_open_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.courrier_open_anim);
        mail_open_anim.setTarget(mailBtn);
        mail_open_anim.setStartDelay(0);


        mail_close_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.button_close_anim);
        mail_close_anim.setTarget(mailBtn);
        mail_close_anim.setStartDelay(0);


        medecin_open_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.pharmacie_open_anim);
        medecin_open_anim.setTarget(medecinBtn);
        medecin_open_anim.setStartDelay(50);


        medecin_close_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.button_close_anim);
        medecin_close_anim.setTarget(medecinBtn);
        medecin_close_anim.setStartDelay(50);


        meal_open_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.manger_open_anim);
        meal_open_anim.setTarget(mealBtn);
        meal_open_anim.setStartDelay(100);


        meal_close_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.button_close_anim);
        meal_close_anim.setTarget(mealBtn);
        meal_close_anim.setStartDelay(100);


        preferences_open_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.option_open_anim);
        preferences_open_anim.setTarget(preferencesBtn);
        preferences_open_anim.setStartDelay(200);


        preferences_close_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.button_close_anim);
        preferences_close_anim.setTarget(preferencesBtn);
        preferences_close_anim.setStartDelay(200);


        orders_open_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.orders_open_anim);
        orders_open_anim.setTarget(ordersBtn);
        orders_open_anim.setStartDelay(200);


        orders_close_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.button_close_anim);
        orders_close_anim.setTarget(ordersBtn);
        orders_close_anim.setStartDelay(200);

        account_open_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.account_open_anim);
        account_open_anim.setTarget(accountBtn);
        account_open_anim.setStartDelay(250);


        account_close_anim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.button_close_anim);
        account_close_anim.setTarget(accountBtn);
        account_close_anim.setStartDelay(250);



        // Initial state: start image shown and loading indicator stopped; the opposite animator of
        // each pair is cancelled so the two never fight over the same view.
        start_start_anim.start();
        start_stop_anim.cancel();

        loading_start_anim.cancel();
        loading_stop_anim.start();

        // The logo handles a tap, which toggles the ring or navigates back, and a drag, where
        // releasing beyond the logo's edge clicks the ring button in that direction.
        logoBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked strips the pointer index so multi-touch events still match the
                // plain action constants.
                int action = MotionEventCompat.getActionMasked(event);
                long currentTime;
                long elapsedTime;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Only the first ACTION_DOWN of a gesture is handled; later downs before
                        // UP or CANCEL are ignored.
                        if (!logoPressed) {
                            logoPressTime = System.currentTimeMillis();
                            // hideKeyboard always runs first; if a keyboard was up, it is hidden
                            // and the tap does nothing more, except on DETAILS, where the tap
                            // still navigates.
                            if (hideKeyboard()== false||current==DETAILS)
                            {
                                playSound();
                                click_anim.cancel();
                                click_anim.setTarget(logoBtn);
                                click_anim.start();

                                // On the menu the tap toggles the ring; on any other screen it
                                // leaves that screen.
                                if (current == MENU)
                                {
                                    if (isOpen)
                                    {
                                        closeMenu();
                                    }
                                    else
                                    {
                                        openMenu();

                                    }

                                }
                                else
                                {
                                    // DETAILS goes back one level to ORDERS instead of to the
                                    // menu; show(ORDERS) runs first, then the details screen is
                                    // hidden.
                                    if(current == DETAILS)
                                    {
                                        show(ORDERS);
                                        mDetailsScreen.hide();
                                    }
                                    else
                                    {
                                        show(MENU);
                                    }


                                }

                            }

                            // Set even when the tap only dismissed the keyboard, so ACTION_UP
                            // still reads the release direction.
                            logoPressed = true;

                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    // A cancelled gesture clears the press flag so the next ACTION_DOWN is
                    // accepted again.
                    case MotionEvent.ACTION_CANCEL:
                        logoPressed = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing the finger outside the logo clicks the button lying in that direction
                        currentTime = System.currentTimeMillis();
                        // Hold duration in milliseconds, compared below against 300.
                        elapsedTime = currentTime-logoPressTime;
                        if(logoPressed)
                        {    logoPressed = false;
                            // Offsets are measured from the logo's centre. With a 200×200 logo and
                            // a release at x=350, y=-50: mRight = 350-100 = 250 and mUP =
                            // -(-50-100) = 150.
                            float mRight = event.getX() - logoBtn.getWidth()/2;
                            // On inverse l'évènement en Y (Y = leftMargin/TopMargin), du fait que l'axe OY va vers le haut.
                            float mUP = -(event.getY() - logoBtn.getHeight()/2);
                            int moveUD = 0, moveLR = 0;
                            // A direction counts only past half the logo's size, which is outside
                            // its edge; in the example 150 > 100 gives moveUD=1 and 250 > 100
                            // gives moveLR=1, so the meal button is clicked.
                            if(mUP > logoBtn.getHeight()/2)
                            {
                                moveUD = 1;
                            } else if(mUP < -logoBtn.getHeight()/2)
                            {
                                moveUD = -1;
                            }

                            if(mRight > logoBtn.getWidth()/2)
                            {
                                moveLR = 1;
                            } else if(mRight < -logoBtn.getWidth()/2)
                            {
                                moveLR = -1;
                            }

                            // Direction clicks happen only after a hold over 300 ms or while the
                            // ring is closed at release; a quick tap that just opened the ring
                            // clicks nothing.
                            if (elapsedTime > 300 || !isOpen)
                            {
                                // Upper row maps left/centre/right to mail, medecin and meal;
                                // lower row to account, orders and preferences. Releasing at the
                                // logo's height (moveUD 0) clicks nothing.
                                if (moveUD == 1)
                                {
                                    if (moveLR == 0) medecinBtn.performClick();
                                    else if (moveLR == 1) mealBtn.performClick();
                                    else if (moveLR ==-1) mailBtn.performClick();
                                }
                                else if (moveUD ==-1)
                                {
                                    if (moveLR == 0)      ordersBtn.performClick();
                                    else if (moveLR == 1) preferencesBtn.performClick();
                                    else if (moveLR ==-1) accountBtn.performClick();
                                }
                            }



                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the logo's own touch handling
                // still runs after this listener.
                return false;
            }
        });

        // Writes the device log to a timestamped file in external storage and, after a short
        // delay, hands that file to the session.
        logBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.w("before", "Logcat save");
                try {
                    // The pattern gives twelve digits: day, month, two-digit year, 12-hour hour,
                    // minutes and seconds.
                    SimpleDateFormat simpleDate = new SimpleDateFormat("ddMMyyhhmmss");
                    String Datefile = simpleDate.format(new Date());
                    String filename =  "Amar_"+Datefile+".txt";

                    Log.d("Files", "Path: " + Environment.getExternalStorageDirectory());

                    // The root listing is only logged; if listFiles returns null, reading its
                    // length throws, and the catch below skips the rest, so no file is sent.
                    File f = Environment.getExternalStorageDirectory();
                    File[] files = f.listFiles();
                    Log.d("Files", "Size: "+ files.length);
                    for (int i = 0; i < files.length; i++)
                    {
                        Log.d("Files", "FileName:" + files[i].getName());
                    }
                    File outputFile = new File(Environment.getExternalStorageDirectory(), filename);

                    // A one-shot dump of the log buffer runs as its own process; the delayed
                    // runnable destroys it together with the writer.
                    final Process dump = Runtime.getRuntime().exec("logcat -d");

                    // logcat -f keeps writing to the file in the background; the 1000 ms delay
                    // gives it time before both are ended and the file is handed to the session.
                    final Process writer = Runtime.getRuntime().exec("logcat -f "+outputFile.getAbsolutePath());

                    // Overlay(true) is called before the delayed send is scheduled.
                    context.Overlay(true);
                    // A Handler made with no arguments binds to the calling thread's looper, the
                    // UI thread for a click, so the runnable runs there after 1000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dump.destroy();
                            writer.destroy();
                            context.mSession.sendLog(outputFile);
                        }
                    }, 1000);

                } catch (Exception e) {
                    // Any failure above is only printed; nothing is shown to the user.
                    e.printStackTrace();
                }

            }
        });

        // Each ring button shares one pattern: dismiss the keyboard, play the click feedback, then
        // open its screen only from the menu.
        mailBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // hideKeyboard runs on every click. A click goes through when no keyboard was up
                // or the logo is not held; clicks from the logo's ACTION_UP pass because
                // logoPressed was cleared just before performClick.
                if(!hideKeyboard() || !logoPressed)
                {
                    playSound();
                    click_anim.cancel();
                    click_anim.setTarget(mailBtn);
                    click_anim.start();

                    Log.d("tagg", "mailBtn");
                    // Outside the menu the click still gives sound and animation but does not
                    // change screens.
                    if (current == MENU) {
                        show(MAIL);
                    }

                }
            }
        });
        mealBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(!hideKeyboard() || !logoPressed)
                {
                    playSound();
                    click_anim.cancel();
                    click_anim.setTarget(mealBtn);
                    click_anim.start();

                    Log.d("tagg", "mealBtn");
                    if (current == MENU) {
                        show(MEAL);
                    }
                }

            }
        });
        medecinBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(!hideKeyboard() || !logoPressed)
                {
                    playSound();
                    click_anim.cancel();
                    click_anim.setTarget(medecinBtn);
                    click_anim.start();

                    Log.d("tagg", "medecinBtn");
                    if (current == MENU) {
                        show(MEDECIN);
                    }
                }

            }
        });
        accountBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(!hideKeyboard() || !logoPressed)
                {
                    playSound();
                    click_anim.cancel();
                    click_anim.setTarget(accountBtn);
                    click_anim.start();

                    if (current == MENU) {
                        show(ACCOUNT);
                    }
                }
            }
        });
        ordersBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(!hideKeyboard() || !logoPressed)
                {
                    playSound();
                    click_anim.cancel();
                    click_anim.setTarget(ordersBtn);
                    click_anim.start();

                    if (current == MENU) {
                        show(ORDERS);
                    }
                }

            }
        });
        preferencesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(!hideKeyboard() || !logoPressed)
                {
                    playSound();
                    click_anim.cancel();
                    click_anim.setTarget(preferencesBtn);
                    click_anim.start();

                    // Unlike the other ring buttons, preferences opens from any screen, not just
                    // the menu.
                    show(PREFERENCES);
                }

            }
        });


    }
    /**
     * Pushes new storage data to six screen helpers; login, options and details get none.
     */
    public void refresh(AmarStorage storage)
    {
        mRegisterScreen.refresh(storage);
        mAccountScreen.refresh(storage);
        mOrdersScreen.refresh(storage);
        mMedecinScreen.refresh(storage);
        mMealScreen.refresh(storage);
        mMailScreen.refresh(storage);

    }
    /**
     * Hands the order to the details screen; showing it is done separately through show(DETAILS).
     */
    public void setOrder(AmarOrder order)
    {
        mDetailsScreen.setOrder(order);
    }
    /**
     * Resets four screens; register, orders, options, login and details are left as they are.
     */
    public void clear()
    {

        mAccountScreen.clear();
        mMealScreen.clear();
        mMailScreen.clear();
        mMedecinScreen.clear();


    }

    /**
     * Single entry point for changing screens: it redirects, prepares details, animates, then
     * records the new current screen.
     */
    public void show(SCREEN screen) {
        Log.d("tagg", "current:"+current.name());
        Log.d("tagg", "cc:"+screen.name());
        hideKeyboard();

        // Asking for ACCOUNT without a connected session lands on LOGIN, and current becomes
        // LOGIN.
        if(screen == ACCOUNT&&context.mSession.IsConnected()==false)
        {
            screen = LOGIN;

        }
        // Details content is shown before the swap so it is ready when its view grows in.
        if(screen == DETAILS)
        {
            mDetailsScreen.show();

        }

        // swap must receive the old current, so current is assigned only afterwards.
        swap(current,screen);
        current = screen;
    }

    /**
     * Three cases: leaving the menu, returning to it, or moving between two non-menu screens; MENU
     * to MENU does nothing.
     */
    public void swap(final SCREEN from, final SCREEN to) {


        if (from == MENU || to == MENU) {
            if (from != to) {

                if (from == MENU) {
                    Log.d("tagg", "from menu");
                    // Resize values come from screen height; for height 1920, 0.2 gives 384 and
                    // 0.8 gives 1536, cast to int by truncation.
                    ResizeAnimation fromAnimation = new ResizeAnimation(views.get(from), (int) (height * 0.2), height);
                    fromAnimation.setDuration(500);
                    fromAnimation.setFillEnabled(true);
                    fromAnimation.setFillAfter(true);
                    views.get(from).startAnimation(fromAnimation);
                    Log.d("tagg", "from menu" + views.get(from).getId());
                    ResizeAnimation toAnimation = new ResizeAnimation(views.get(to), (int) (height * 0.8), 0);
                    toAnimation.setDuration(500);
                    toAnimation.setFillEnabled(true);
                    toAnimation.setFillAfter(true);
                    views.get(to).startAnimation(toAnimation);
                    Log.d("tagg", "to menu" + views.get(to).getId());

                    // Leaving the menu swaps the start image to its stop animation.
                    start_start_anim.cancel();
                    start_stop_anim.start();



                    // hideAll fades out every ring button and the logo; showSelector then brings
                    // back only the button tied to the target screen.
                    hideAll();
                    showSelector(to);

                } else {
                    if (to == MENU) {

                        // Returning to the menu always leaves the ring closed.
                        isOpen = false;
                        ResizeAnimation fromAnimation = new ResizeAnimation(views.get(from), 0, (int) (height * 0.8));
                        fromAnimation.setDuration(500);
                        fromAnimation.setFillAfter(true);
                        fromAnimation.setFillEnabled(true);
                        views.get(from).startAnimation(fromAnimation);
                        ResizeAnimation toAnimation = new ResizeAnimation(views.get(to), height, (int) (height * 0.2));
                        toAnimation.setDuration(500);
                        views.get(to).startAnimation(toAnimation);

                        start_start_anim.start();
                        start_stop_anim.cancel();

                        // All ring buttons and the logo fade back in.
                        showAll();
                        showLogo();

                    }
                }
            }
        } else {
            // Between two non-menu screens, the same resize values as leaving the menu are applied
            // to both views.
            ResizeAnimation fromAnimation = new ResizeAnimation(views.get(from), 0, (int) (height * 0.8));
            fromAnimation.setDuration(500);
            fromAnimation.setFillEnabled(true);
            fromAnimation.setFillAfter(true);
            views.get(from).startAnimation(fromAnimation);
            ResizeAnimation toAnimation = new ResizeAnimation(views.get(to), (int) (height * 0.8), 0);
            toAnimation.setDuration(500);
            toAnimation.setFillEnabled(true);
            toAnimation.setFillAfter(true);
            views.get(to).startAnimation(toAnimation);

            hideAll();

            showSelector(to);
        }


    }
    /**
     * Chooses the one ring button that stays visible for a screen: DETAILS shares the orders
     * button, and LOGIN, REGISTER and ACCOUNT share the account button. MENU has no case, so
     * nothing is shown.
     */
    void showSelector(SCREEN screen)
    {
        switch (screen)
        {
            case MAIL:
                showCourier();
                break;
            case MEAL:
                showManger();
                break;
            case MEDECIN:
                showPharmacie();
                break;
            case ORDERS:
                showOrders();
                break;
            case DETAILS:
                showOrders();
                break;
            case LOGIN:
                showAccount();
                break;
            case REGISTER:
                showAccount();
                break;
            case ACCOUNT:
                showAccount();
                break;
            case PREFERENCES:
                showOptions();
                break;
        }

    }

    /**
     * Starts all six open animators at once; their staggered start delays produce the cascade.
     */
    void openMenu() {


        mail_open_anim.start();
        medecin_open_anim.start();
        meal_open_anim.start();
        orders_open_anim.start();
        account_open_anim.start();
        preferences_open_anim.start();

        start_start_anim.cancel();
        start_stop_anim.start();


        isOpen = true;
    }
    /**
     * Mirror of openMenu with the shared close animation and the same delays.
     */
    void closeMenu()
    {

        mail_close_anim.start();
        medecin_close_anim.start();
        meal_close_anim.start();
        orders_close_anim.start();
        account_close_anim.start();
        preferences_close_anim.start();

        start_start_anim.start();
        start_stop_anim.cancel();

        isOpen = false;
    }
    /**
     * Armed by a back press on the closed menu; a second press while it is set exits the app.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Back handling: leave a screen for the menu, close an open ring, or arm and confirm exit.
     */
    void goBack()
    {

        playSound();



        // The exit path releases the player, finishes the activity, then System.exit ends the
        // process, so nothing below runs.
        if (doubleBackToExitPressedOnce) {
            player.release();
            context.finish();
            System.exit(0);

        }

        // From any screen, back returns to the menu and also starts the ring's close animations.
        if (current != MENU) {

            show(MENU);
            closeMenu();
        } else {
            if (isOpen) {
                closeMenu();
            } else {
                // First press on the closed menu: arm the exit flag and show the exit hint.
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(context, context.getResources().getString(R.string.exitApp), Toast.LENGTH_SHORT).show();
            }
        }
        // Every press schedules a reset 2000 ms later, so a second press must come within that
        // window to exit.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);



    }
    /**
     * Used when a screen opens; the logo is hidden too, unlike in showSelector.
     */
    void hideAll() {

        hideCourier();
        hideManger();
        hidePharmacie();
        hideOrders();
        hideOptions();
        hideAccount();
        hideLogo();
    }

    /**
     * Restores all six ring buttons and the logo when returning to the menu.
     */
    void showAll() {

        showCourier();
        showManger();
        showPharmacie();
        showLogo();
        showOptions();
        showOrders();
        showAccount();
    }

    /**
     * Hiding a ring button fades it out and also starts its close animation, so it returns to the
     * collapsed position.
     */
    void hideCourier() {

        mailBtn.animate().alpha(0);
        mail_close_anim.start();
    }

    void showCourier() {

        mailBtn.animate().alpha(1);
    }


    void hideManger() {

        mealBtn.animate().alpha(0);

        meal_close_anim.start();


    }

    /**
     * Like showPharmacie, this fades the button in and also replays its close animation, keeping
     * it in the collapsed spot.
     */
    void showManger() {

        mealBtn.animate().alpha(1);
        meal_close_anim.start();
    }


    void hidePharmacie() {

        medecinBtn.animate().alpha(0);

        medecin_close_anim.start();

    }

    void showPharmacie() {

        medecinBtn.animate().alpha(1);

        medecin_close_anim.start();
    }


    void hideOptions() {

        preferencesBtn.animate().alpha(0);

        preferences_close_anim.start();

    }
    void hideOrders() {

        ordersBtn.animate().alpha(0);

        orders_close_anim.start();

    }
    void hideAccount() {

        accountBtn.animate().alpha(0);

        account_close_anim.start();

    }
    /**
     * Only fades in; the courier, orders and account show helpers also run no close animation.
     */
    void showOptions() {

        preferencesBtn.animate().alpha(1);

    }

    void showAccount() {

        accountBtn.animate().alpha(1);

    }


    void showOrders() {

        ordersBtn.animate().alpha(1);

    }


    /**
     * ViewPropertyAnimator fades the logo; the view stays in the layout and only its alpha
     * changes.
     */
    void hideLogo() {

        logoBtn.animate().alpha(0);

    }

    void showLogo() {

        logoBtn.animate().alpha(1);

    }

    /**
     * Sound plays only when the activity is attached, the player has reported ready and the user's
     * sound option is on.
     */
    public void playSound() {
        if (context.getActivity() != null && playerReady == true&&context.soundOption==true)
            player.start();

    }
    /**
     * true starts the loading-start animation on the refresh indicator, false the loading-stop
     * one; neither cancels the other.
     */
    public void RefreshOverlay(boolean start)
    {
        if(start == true)
        {
            loading_start_anim.start();

        }
        else
        {
            loading_stop_anim.start();
        }
    }
    /**
     * Returns true when a keyboard was taking input, after hiding it; callers use true to treat
     * the touch as a keyboard dismissal.
     */
    boolean hideKeyboard()
    {
        boolean result = false;
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isAcceptingText reports whether the input method is connected to an editor.
        if(imm.isAcceptingText()) {
            // Without a focused view there is no window token to pass, so hiding is skipped.
            if (context.getCurrentFocus() != null) {

                imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
                context.getCurrentFocus().clearFocus();
            }
            // true is returned whenever text input was being accepted, even if no focused view was
            // there to hide from.
            result = true;
        }

        return result;
    }





}
