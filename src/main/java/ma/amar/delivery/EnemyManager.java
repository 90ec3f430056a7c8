package ma.amar.delivery;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;

// todo :add delay on reusing the same object with speed increasing

public class EnemyManager {

    Enemy[] enemies;// enemy objects

    ArrayList<Enemy> currentEnemies = new ArrayList<Enemy>(); // current enemy objects being shown
    ArrayList<Enemy> deleteEnemies = new ArrayList<Enemy>();// last enemies deleted to recycle them
    ArrayList<Enemy> scoredEnemies = new ArrayList<Enemy>();// enemies crossed the player by to add score


    float speedx=0.0f;
    float Maxspeedx=-150.0f;
    float speedcoef=1.0f;// increasing speed coef

    boolean  stopped=false; // for reseting enemy when paused or game stoped but yeah reseting

    float spawnGap=0;

    public EnemyManager(float x,float yground,float gameHeight){
        spawnGap=gameHeight*0.1f;

        enemies=new Enemy[12];

        // the 12 enemies on three rows, starting at x and moving into the screen
        enemies[0] = new Enemy(x,yground,"enemy1.png",1.0f);
        enemies[1] = new Enemy(x,yground,"enemy2.png",1.0f);
        enemies[2] = new Enemy(x,yground,"enemy3.png",1.0f);
        enemies[3] = new Enemy(x,yground,"enemy4.png",1.0f);

        enemies[4] = new Enemy(x,gameHeight/2.0f,"enemy1.png",1.0f);
        enemies[5] = new Enemy(x,gameHeight/2.0f,"enemy2.png",1.0f);
        enemies[6] = new Enemy(x,gameHeight/2.0f,"enemy3.png",1.0f);
        enemies[7] = new Enemy(x,gameHeight/2.0f,"enemy4.png",1.0f);

        enemies[8] = new Enemy(x,gameHeight/3.0f,"enemy1.png",1.0f);
        enemies[9] = new Enemy(x,gameHeight/3.0f,"enemy2.png",1.0f);
        enemies[10] = new Enemy(x,gameHeight/3.0f,"enemy3.png",1.0f);
        enemies[11] = new Enemy(x,gameHeight/3.0f,"enemy4.png",1.0f);

    }


    /**
     * Each frame raises the speed coefficient by 1% per second, compounded, until it passes 2.0
     * (about 70 s). It may then spawn one enemy, moves and scores the active ones, and removes
     * those past the left edge.
     */
    public void render(SpriteBatch batch,AmarGame game){


        // speed coefficient the game gets faster from 1.0 to 2.0

        if(speedcoef<2.0f)speedcoef+=speedcoef*0.01f*Gdx.graphics.getDeltaTime();

        // adding random new enemys and getting rid of offscreen ones

        boolean addNewenemy=false;

        // A new enemy is allowed only when every active one has moved left of
        // spawnGap/speedcoef, so the gap shrinks as the game speeds up. With gameHeight 800,
        // spawnGap is 80, and at coefficient 2.0 the limit is 40.
        if(!stopped)
        if(currentEnemies.size()==0)
        {
            addNewenemy=true;
        } else {
            // if space is enough add new enemy
            addNewenemy=true;
            for (Enemy e : currentEnemies){
                if(e.x>spawnGap/speedcoef){
                    addNewenemy=false;
                    break;
                }
            }
        }


        if(addNewenemy&&currentEnemies.size()<6&&!stopped){// max of 6 on screen

            // selecting a new enemy from list ; could be gotten using level

            int random = (int) (Math.random() * (enemies.length));

            // Rerolls until it hits an enemy that is not active; at most 5 of the 12 are active
            // here, so a free one always exists.
            while(currentEnemies.contains(enemies[random])){
                random = (int) (Math.random() * (enemies.length));
            }


            Log.d("tagg","radom:"+speedcoef);

            // Puts the chosen enemy back at its start x, since deleted ones were parked past the
            // right edge.
            enemies[random].reset();// reseting the x position of chosen enemy
            currentEnemies.add(enemies[random]);// adding to list
        }


        // rendering enemies and updating their score

        for (Enemy e : currentEnemies) {
            // The step per frame is speedx times delta times coefficient: -150 at 60 fps with
            // coefficient 1.0 moves 2.5 units left.
            e.render(batch,speedx*Gdx.graphics.getDeltaTime()*speedcoef);

            // if of screen add to delete list
            if(e.x+40<0){
                // Removal is deferred to deleteEnemies because removing from currentEnemies inside
                // this loop would throw ConcurrentModificationException.
                e.reset();
                deleteEnemies.add(e);
            }

            // if left of player add score once
            if(game.gamestate==1)// playing game
                if(e.x<game.player.x)
                if(!scoredEnemies.contains(e)){
                    // Scores at most once per pass, and only while gamestate is 1; the entry is
                    // dropped when the enemy leaves, so it can score again after reuse.
                    scoredEnemies.add(e);// adding to score enemies
                    game.score.currentScore+=100;// +100 score for left behind enemies

                }



        }


        // if enemy being deleted reset score, got to right of screen and remove

        for (Enemy e : deleteEnemies) {
            e.x=Gdx.graphics.getWidth()*1.2f;// pushing the deleted enemy to right of screen

            // removing from current list
            currentEnemies.remove(e);
            // also removing from score list
            scoredEnemies.remove(e);
        }

        deleteEnemies.clear();

    }


    public void render(ShapeRenderer shapeRenderer) {
        for (Enemy e : currentEnemies) {
            e.render(shapeRenderer);
        }

    }

    /**
     * Clears all lists and sets stopped, so nothing spawns until start(); a speedx of 0 freezes
     * movement.
     */
    public void reset() {

        for (Enemy e : enemies) {
            e.reset();
        }

        currentEnemies.clear();
        deleteEnemies.clear();

        scoredEnemies.clear();
        speedx=0.0f;

        speedcoef=1.0f;
        stopped=true;
    }

    /**
     * Positions are not reset here; a recycled enemy gets its start x when it is chosen to spawn.
     */
    public void start(){
        currentEnemies.clear();
        deleteEnemies.clear();
        scoredEnemies.clear();
        speedx=Maxspeedx;


        speedcoef=1.0f;
        stopped=false;
    }

    public void stop(){
        // in case update called on stopped state
        stopped=true;
    }

    public boolean collision(Rectangle rect){

        for (Enemy e : currentEnemies) {
            if(rect.overlaps(e.getBounds())){
                return true;
            }
        }

        return false;
    }

    public void dispose(){
        for (Enemy e : enemies) e.dispose();
    }




}
