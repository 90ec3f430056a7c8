package ma.amar.delivery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

/**
 * Hosts the runner game shown while an order is on its way. The game is made with the fragment,
 * so a tap that comes before the view exists still reaches it.
 */
public class GameFragment extends AndroidFragmentApplication {
    final AmarGame game = new AmarGame(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initializeForView(game);
    }

    public void clickDown() {
        game.clickDown();
    }

    public void clickUp() {
        game.clickUp();
    }

    public void resumeGame() {
        game.resume();
    }

    private Preferences scores() {
        return Gdx.app.getPreferences("AmarGame");
    }

    public void saveScore(int score) {
        scores().putInteger("highScore", score).flush();
    }

    public int loadScore() {
        return scores().getInteger("highScore", 0);
    }
}
