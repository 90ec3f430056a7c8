/*
 * Animates a sprite cut from "pizza.png" and moves it up and down with a jump. The constructor
 * builds idle, walk, jump and dead animations; jump, start, stop and reset choose the current one.
 * render must run once per frame with a begun batch to apply gravity, detect landing, advance the
 * animation and move the collision bounds.
 */
package ma.amar.delivery;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

public class Animator {

    private static final int     FRAME_COLS = 6;
    private static final int     FRAME_ROWS = 2;


    /**
     * Landing height, set to the start y; gravity is applied per second to vy, while vy is added
     * to y once per frame.
     */
    float yground=50;
    float gravity=-9;
    float jumpforce=3.5f;

    float x=50;
    float y=50;
    float vy=0;
    boolean jump=false;
    boolean doublejump=false;
    boolean stopped=false;
    Texture walkSheet;
    TextureRegion[]              deadFrames;
    TextureRegion[]              walkFrames;
    TextureRegion[]              idleFrames;
    TextureRegion[]              jumpFrames;
    Animation deadAnimation;
    Animation                walkAnimation;
    Animation idleAnimation;
    Animation jumpAnimation;
    float                    stateTime;
    TextureRegion currentFrame;
    Animation currentAnimation;
    Rectangle bounds;

    public Animator(float xx,float yy){
        x=xx;
        y=yy;
        yground=yy;
        walkSheet = new Texture(Gdx.files.internal("pizza.png"));
        // Splits the sheet into 2 rows of 6 equal cells, e.g. 600x200 gives 100x100 cells; row 1
        // holds dead then five walk frames, row 0 two idle then four jump frames.
        TextureRegion[][] tmp = TextureRegion.split(walkSheet, walkSheet.getWidth() / FRAME_COLS, walkSheet.getHeight() / FRAME_ROWS);
        deadFrames = new TextureRegion[1];
        walkFrames = new TextureRegion[5];
        idleFrames = new TextureRegion[2];
        jumpFrames = new TextureRegion[4];
                deadFrames[0]=tmp[1][0];
                walkFrames[0]=tmp[1][1];
                walkFrames[1]=tmp[1][2];
                walkFrames[2]=tmp[1][3];
                walkFrames[3]=tmp[1][4];
                walkFrames[4]=tmp[1][5];
                idleFrames[0]=tmp[0][0];
                idleFrames[1]=tmp[0][1];
                jumpFrames[0]=tmp[0][2];
                jumpFrames[1]=tmp[0][3];
                jumpFrames[2]=tmp[0][4];
                jumpFrames[3]=tmp[0][5];

        deadAnimation = new Animation(0.2f, deadFrames);
        walkAnimation = new Animation(0.2f, walkFrames);
        idleAnimation = new Animation(0.5f, idleFrames);
        jumpAnimation = new Animation(0.2f, jumpFrames);
        jumpAnimation.setPlayMode(Animation.PlayMode.NORMAL);
        walkAnimation.setPlayMode(Animation.PlayMode.LOOP);
        idleAnimation.setPlayMode(Animation.PlayMode.LOOP_RANDOM);
        stateTime = 0f;
        currentAnimation=idleAnimation;

        // An eighth of the sheet wide and 80% of a row high, e.g. 75 by 80 for 600x200; render
        // keeps it 10 units right of and above the sprite.
        bounds = new Rectangle((int) x, (int) y, walkSheet.getWidth()/8, (walkSheet.getHeight() / FRAME_ROWS)*0.8f);
    }
    public Rectangle getBounds(){
        return bounds;
    }
    /**
     * Accepted on the ground and once more in the air; further calls are ignored until landing
     * clears both flags.
     */
    public void jump(){
        if (!jump||!doublejump) {
            currentAnimation=jumpAnimation;
            stateTime=0;
            vy = jumpforce;
            if (jump)
            {
                doublejump = true;

                stateTime=0;
            }
            jump = true;

        }
    }

    public void render(SpriteBatch batch){

        if (jump) {
            vy+=gravity * Gdx.graphics.getDeltaTime();
            y+=vy;
        }
        // Landing snaps to yground; walking resumes unless stop was called.
        if (y<yground && jump) {
            y=yground;
            vy=0;
            jump=false;
            doublejump=false;
            if(!stopped){
            currentAnimation=walkAnimation;
            stateTime=0;
            }
        }
        stateTime += Gdx.graphics.getDeltaTime();
        currentFrame = currentAnimation.getKeyFrame(stateTime);

        batch.draw(currentFrame, x, y, currentFrame.getRegionWidth(), currentFrame.getRegionHeight());
        bounds.y=y+10;
        bounds.x=x+10;
    }
    public void render(ShapeRenderer shapeRenderer){
        shapeRenderer.setColor(1, 0, 0, 1);
        shapeRenderer.rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void reset(){
        currentAnimation=idleAnimation;
        stateTime=0;
        stopped=false;
    }

    public void start(){
        currentAnimation=walkAnimation;
        stateTime=0;
        stopped=false;
    }
    /**
     * stopped keeps a later landing from switching back to walking.
     */
    public void stop(){

        currentAnimation=deadAnimation;
        stateTime=0;
        stopped=true;
    }
    public void dispose(){
        walkSheet.dispose();
    }
}
