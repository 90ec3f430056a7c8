/*
 * Holds and draws the current and best score for the game. The best score is loaded from the game
 * at construction, and stop writes it back only when the run beat it. render chooses what to draw
 * from game.gamestate. The font scale is shared state: start and reset set it to 1 for the running
 * display, while stop and the game-over branch enlarge it.
 */
package ma.amar.delivery;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Score {

  AmarGame game;

  GlyphLayout layout = new GlyphLayout();
  GlyphLayout layout2 = new GlyphLayout();
  BitmapFont bitmapFont;

  int currentScore = 0;
  int highScore = 0;

  public Score(final AmarGame game) {
    this.game = game;
    bitmapFont = new BitmapFont(Gdx.files.internal("fnt.fnt"), Gdx.files.internal("fnt.png"), false);
    highScore = game.loadScore();
  }

  public void render(SpriteBatch batch) {
      // state 0: welcome, 1: running, 2: game over
      if (game.gamestate == 0) {

      } else if (game.gamestate == 1) {
          bitmapFont.setColor(1, 1, 1, 1);
          layout2.setText(bitmapFont,  "Score: "+currentScore);
          bitmapFont.draw(batch, layout2, 20, AmarGame.h-layout.height);

        layout.setText(bitmapFont,  "Best: "+highScore);
        bitmapFont.draw(batch, layout, AmarGame.w - layout.width - 20, AmarGame.h-layout.height);

      } else if (game.gamestate == 2) {
          bitmapFont.setColor(1, 1, 1, 1);

          // The score is laid out at scale 2, then the best line at 1.5. layout.height is still
          // the taller score's height, so the best line sits lower than the score. The scale stays
          // 1.5 after the frame.
          bitmapFont.getData().setScale(2);
          layout.setText(bitmapFont, ""+currentScore);
        bitmapFont.draw(batch, layout, AmarGame.w/2f-layout.width/2, layout.height+AmarGame.h/2f);
          bitmapFont.getData().setScale(1.5f);
        layout2.setText(bitmapFont,  "Best: "+highScore);
        bitmapFont.draw(batch, layout2, AmarGame.w/2f-layout2.width/2, (layout2.height-layout.height)+AmarGame.h/2f);

      }
  }

  public void reset() {
      currentScore = 0;
    bitmapFont.getData().setScale(1);
  }

  public void start() {
      currentScore = 0;
    bitmapFont.getData().setScale(1);
  }

  public void stop() {
      // Only a strictly higher score is saved; a tie keeps the old best and skips the save.
      if (currentScore>highScore) {
          highScore = currentScore;
          game.saveScore(currentScore);
      }


    // Sets up the larger text for the game-over screen; start or reset must run before play
    // resumes to get back to scale 1.
    bitmapFont.getData().setScale(1.5f);
  }


}
