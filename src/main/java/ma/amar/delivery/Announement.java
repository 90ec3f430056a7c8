/*
 * Draws a texture at a fixed spot, centred horizontally on the given x, unless hidden.
 */
package ma.amar.delivery;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Announement {
boolean visible=true;
    float scale=1;
    float y;
    float x;
    Texture textureTx;
public Announement(float xx,float yy,Texture src){
textureTx=src;
y=yy;
// Halving is integer, e.g. width 101 shifts x by 50; a later scale change does not re-centre.
x=xx-((textureTx.getWidth()/2)*scale);
}
    public void render(SpriteBatch batch){

        if(visible)batch.draw(textureTx, x, y, textureTx.getWidth()*scale,textureTx.getHeight()*scale);
    }
    public void show(){
        visible=true;
    }
    public void hide(){
        visible=false;
    }
}
