/*
 * Loads a sprite sheet as four equal-width frames side by side and plays them as a looping walk
 * animation. Each render(SpriteBatch) call moves the sprite sideways by the amount it is given and
 * keeps a collision rectangle centred inside the drawn frame. render(ShapeRenderer) outlines that
 * rectangle, and reset returns x to its starting value.
 */
package ma.amar.delivery;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

public class Enemy {



    Texture walkSheet;
    Animation walkAnimation;
    TextureRegion[] walkFrames;
    TextureRegion currentFrame;
    float stateTime;
    float yground=50;

    float xinit=50;
    float x=50;
    float y=50;
    float scale=1.0f;

    float offsetx;
    float offsety;
    /**
     * Share of the drawn size trimmed from the hitbox, half on each side. A 256-pixel-wide sheet
     * at scale 1 gives 64-pixel frames, an offsetx of 12.8 and a bounds width of 38.4.
     */
    float offsetCoef=0.4f;

    Rectangle bounds;

    public Enemy(float x, float yground,String sheet,float scale){

        this.scale=scale;



        this.x=x;
        this.xinit=x;

        this.y=yground;

        this.yground=yground;

        walkSheet = new Texture(Gdx.files.internal(sheet));
        // The frame width is the sheet width divided by 4, so the sheet must hold exactly four
        // frames in one row.
        TextureRegion[][] tmp = TextureRegion.split(walkSheet, walkSheet.getWidth()/4, walkSheet.getHeight());
        walkFrames = new TextureRegion[4];

        walkFrames[0] = tmp[0][0];
        walkFrames[1] = tmp[0][1];
        walkFrames[2] = tmp[0][2];
        walkFrames[3] = tmp[0][3];

        offsetx=walkSheet.getWidth()*scale/4*offsetCoef/2f;
        offsety=walkSheet.getHeight()*scale*offsetCoef/2f;

        bounds=new Rectangle((int)this.x,(int)this.y,walkSheet.getWidth()*scale/4-(offsetx*2.0f),walkSheet.getHeight()*scale-(offsety*2.0f));


        // At 0.10 s per frame, the four frames repeat every 0.4 s.
        walkAnimation = new Animation(0.10f, walkFrames);
        stateTime = 0f;

        setScale(scale);
    }

    public Rectangle getBounds(){
        return bounds;
    }


    /**
     * Recomputes the offsets and bounds size for the new scale; the next render moves the bounds
     * to x plus offset.
     */
    public void setScale(float s){
        scale=s;

        offsetx=walkSheet.getWidth()*scale/4*offsetCoef/2f;
        offsety=walkSheet.getHeight()*scale*offsetCoef/2f;

        bounds.x=(int)this.x;
        bounds.y=(int)this.y;

        bounds.width=walkSheet.getWidth()*scale/4-(offsetx*2.0f);
        bounds.height=walkSheet.getHeight()*scale-(offsety*2.0f);

    }

    public void render(SpriteBatch batch,float speedx){
        stateTime += Gdx.graphics.getDeltaTime();
        currentFrame = walkAnimation.getKeyFrame(stateTime, true);
        // speedx is a distance for this frame, not a rate, so the caller scales it by delta time.
        x+=speedx;
        bounds.setX(x+offsetx);
        bounds.setY(y+offsety);

        batch.draw(currentFrame, x, y,currentFrame.getRegionWidth()*scale,currentFrame.getRegionHeight()*scale);
    }

    public void render(ShapeRenderer shapeRenderer) {
        shapeRenderer.setColor(1, 0, 0, 1);
        shapeRenderer.rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void start(){

    };


    /**
     * Only x is restored; y and the animation time keep their values.
     */
    public void reset(){
        x=xinit;
    }


    /**
     * The frames cut from this texture cannot be drawn after this call.
     */
    public void dispose(){
        walkSheet.dispose();
    }




}
