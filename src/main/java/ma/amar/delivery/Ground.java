package ma.amar.delivery;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Scrolling ground and background; both stay still until start() sets a negative speed.
 */
public class Ground {

    float bgx=0f;// infinite background image x position
    float x=0f;// ground x position
    float speed=0.0f;

    Texture groundTx;
    Texture backgroundImg;

    public Ground(float floor){
        x=floor;
        groundTx = new Texture(Gdx.files.internal("ground.png"));
        backgroundImg=new Texture(Gdx.files.internal("bg.png"));
    }

    public void render(SpriteBatch batch,float coefSpeed){

        // todo : makes sure enemies walks on ground too ?)
        // todo : have a second bg of trees at foreground speed for more awesomeness

        // foreground ground layer
        x += ((Gdx.graphics.getDeltaTime()*speed*coefSpeed)*0.9);
        // Wrapping by exactly one texture width keeps the tiles seamless; the draws below cover
        // from x minus one width to x plus five widths.
        if (x<-groundTx.getWidth())x+=groundTx.getWidth();
        // keeping infinite path work by bringing image right if it gets on left (not pretty)
        // but at least no more mapping stress

        // at speed 0.1 of foreground for background layer
        bgx += ((Gdx.graphics.getDeltaTime()*speed*coefSpeed)*0.1);
        // The background moves at 0.1 against the ground's 0.9: at speed -100 and coefficient 1,
        // that is 10 units per second against 90.
        if (bgx<-backgroundImg.getWidth())bgx+=backgroundImg.getWidth();

        batch.draw(backgroundImg, bgx, 0);
        // A second copy fills the space to the right after the wrap.
        batch.draw(backgroundImg, bgx+backgroundImg.getWidth(), 0);

        // infinite path drawing
        batch.draw(groundTx, x, 0);
        batch.draw(groundTx, x-groundTx.getWidth(), 0);
        batch.draw(groundTx, x+groundTx.getWidth(), 0);
        batch.draw(groundTx, x+groundTx.getWidth()*2, 0);
        batch.draw(groundTx, x+groundTx.getWidth()*3, 0);
        batch.draw(groundTx, x+groundTx.getWidth()*4, 0);

    }

    public void reset(){
        speed=0.0f;
    }

    // for speed menu and game, since set outside start and reset
    public void start(){
        speed=-100.0f;
    }

    public void stop(){
        speed=0.0f;
    }

}
