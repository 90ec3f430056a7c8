package ma.amar.delivery;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Holds the order details view: address, contact and command texts, five step icons, and the game
 * fragment shown below them.
 */
public class DetailsScreen {

    private MainActivity context;

    /**
     * Set from the order's done value in setOrder; show() plays the game only while it is below 6,
     * otherwise it shows noGame.
     */
    int orderstatus=0;// first load screen if none status is set first show instructions

    public TextView to;
    public TextView from;
    public TextView info;
    public TextView command;

    /**
     * Index 0 is the list icon and setOrder never changes it; indexes 1 to 4 show progress.
     */
    ImageView[] step = new ImageView[5];
    Drawable stepRessource0;
    Drawable stepRessource1;


    public LinearLayout toPanel;
    public LinearLayout fromPanel;
    GameFragment fragment;

    public FrameLayout overlayGame;
    public FrameLayout noGame;
    private final Handler handler = new Handler();


    public DetailsScreen(MainActivity context){

        this.context=context;

        // steps_e is the unlit step image and steps the lit one, as setOrder uses them.
        stepRessource0= ContextCompat.getDrawable(context, R.drawable.steps_e);
        stepRessource1= ContextCompat.getDrawable(context, R.drawable.steps);

        step[0]=(ImageView) (context.findViewById(R.id.step0Details));
        step[1]=(ImageView) (context.findViewById(R.id.step1Details));
        step[2]=(ImageView) (context.findViewById(R.id.step2Details));
        step[3]=(ImageView) (context.findViewById(R.id.step3Details));
        step[4]=(ImageView) (context.findViewById(R.id.step4Details));

        command = (TextView) (context.findViewById(R.id.commandDetailstxt));

        // adding event to bottom clickable layer to pass click to game
        // seems clean to just call game, easily understood

        ImageView clickableLayer = (ImageView)context.findViewById(R.id.clickableLayer);
        // Always returns true so the layer takes the whole gesture; a false return on ACTION_DOWN
        // would keep the later ACTION_UP from reaching this listener.
        clickableLayer.setOnTouchListener(
                new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touches that arrive while noGame is visible, or before the delayed load
                        // has created the fragment, are consumed and not forwarded.
                        if( noGame.getVisibility()!=View.VISIBLE && fragment!=null ) { // only pass clicks while a game is loaded
                            final int action = MotionEventCompat.getActionMasked(event);
                            Log.d("tagg", "event:" + event);
                            switch (action) {
                                case MotionEvent.ACTION_DOWN: {
                                    fragment.clickDown();
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    fragment.clickUp();
                                    break;
                                }
                            }
                        }
                        return true;
                    }
                }
        );


        ImageView facebookBtn = (ImageView)context.findViewById(R.id.facebookBtn);
        facebookBtn.setOnTouchListener(
                new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        final int action = MotionEventCompat.getActionMasked(event);
                        Log.d("tagg", "event:" + event);
                        switch (action) {
                            // Acts only on ACTION_UP, so one tap starts one browser activity.
                            case MotionEvent.ACTION_UP:
                                {
                                Uri uriUrl = Uri.parse("https://www.facebook.com/ExampleShop/");
                                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                                context.startActivity(launchBrowser);
                                break;
                            }
                        }
                        return true;
                    }
                }
        );


        info=(TextView) (context.findViewById(R.id.infoDetailstxt));
        to=(TextView) (context.findViewById(R.id.toDetailstxt));
        from=(TextView) (context.findViewById(R.id.fromDetailstxt));
        fromPanel =(LinearLayout) (context.findViewById(R.id.fromDetailsPanel));
        toPanel =(LinearLayout) (context.findViewById(R.id.toDetailsPanel));

        orderstatus=0;

        // the little layer with message please wait when loading game
        overlayGame = (FrameLayout)(context.findViewById(R.id.overlayView2));
        // shown instead of the game when the order is done
        noGame = (FrameLayout)(context.findViewById(R.id.noGameView));

    }

    public void show(){


        if(orderstatus<6) // order done allready no game to play
        {
            // if fragment is allready loaded no waiting sign, just resume game state

            if(fragment==null) {
                overlayGame.setVisibility(View.VISIBLE);
            }

            // Loading game fragment after a delay
            // Runs 3000 ms later on the main thread; hide() cancels it. A second show() before it
            // runs queues a second load that resumes the fragment the first one created.
            handler.postDelayed(new Runnable() {
                public void run() {
                // Actions to do after 3 seconds

                    if (fragment == null) {
                        fragment = new GameFragment();
                    } else {
                        fragment.resumeGame();
                    }
                    FragmentTransaction trans = context.getSupportFragmentManager().beginTransaction();
                    trans.replace(R.id.fragment1, fragment);
                    trans.commit();

                    overlayGame.setVisibility(View.GONE);
                }
            }, 3000);


        }else{
            noGame.setVisibility(View.VISIBLE);
        }
    }


    public void hide() {

        handler.removeCallbacksAndMessages(null);
        // Dropping the reference makes the next show() build a new GameFragment behind the
        // overlay.
        if(fragment!=null){
            FragmentTransaction trans = context.getSupportFragmentManager().beginTransaction();
            trans.detach(fragment);
            trans.remove(fragment);
            trans.commit();
            fragment=null;
        }

        // in case it was not removed in show() for some reason (order done ? )
        noGame.setVisibility(View.GONE);
        // Left visible so the next show() starts with the waiting layer until the delayed load
        // hides it.
        overlayGame.setVisibility(View.VISIBLE); // make sure its initially there when coming back in (todo do some code safety here)

    }

    public void clear(){
        to.setText("");
        from.setText("");
        info.setText("");
        command.setText("");
    }


    // set order its delivery status address
    public void setOrder(AmarOrder order){

        // The from panel starts hidden and appears only when a stored or typed from address is
        // found.
        from.setText("");
        fromPanel.setVisibility(View.GONE);

        orderstatus=order.getDone();

        // TODO : use hashmap of addresses instead of storage ? on load only need to read addresses
        ArrayList<AmarAddress> addresses = context.mSession.UserStorage.getData().getAllAddresses();
        boolean found_from =false;
        boolean found_to=false;
        // Every address is scanned with no break; when several share an id, the last match wins.
        for( AmarAddress address : addresses){

            if(address.getAddressid()==order.getToaddress_id()){
                to.setText(address.getName()+", "+address.getAddress());
                found_to=true;
            }
            if(address.getAddressid()==order.getFromaddress_id()){
                fromPanel.setVisibility(View.VISIBLE);
                from.setText(address.getName()+", "+address.getAddress());
                found_from=true;
            }
        }

        // The typed text is used only when no stored address matched the id.
        if(!found_to&&!"".equals(order.getToaddress_txt()))to.setText(order.getToaddress_txt());

        if(!found_from&&!"".equals(order.getFromaddress_txt())){fromPanel.setVisibility(View.VISIBLE);from.setText(order.getFromaddress_txt());}

        info.setText(order.getName()+" <"+order.getPhone()+"> "+order.getCreationtime());
        command.setText(order.getCommand());

        // Step icons: 1 to 4 are first reset to unlit, then steps 1 through orderstatus-2 are lit.
        // With orderstatus 4, steps 1 and 2 light; with 2 or lower, none do; with 6, all four do.
        int i;
         for(i=1;i<step.length;i++){// 0 for list icon
             step[i].setImageDrawable(stepRessource0);
         }

         for(i=1;i<orderstatus-1;i++){// status to step on
             step[i].setImageDrawable(stepRessource1);
         }
    }

}
