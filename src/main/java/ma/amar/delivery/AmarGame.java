/*
 * Runs a small libGDX jump-and-avoid game as a three-state machine (0 start, 1 play, 2 game over)
 * stored in gamestate. Each render frame first acts on a fresh press, from touch pointer 0 or the
 * clicked flag set by clickDown/clickUp, then checks for a collision during play. It then draws
 * ground, player, enemies, banners and score in one SpriteBatch through a camera fixed at 160
 * units high. gamereset, gamestart and gameover each switch every component together, and scores
 * are saved and loaded through the owning GameFragment.
 */
package ma.amar.delivery;

import android.util.Log;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class AmarGame extends ApplicationAdapter {

    public static final int VIRTUAL_WIDTH = 480;
    public static final int VIRTUAL_HEIGHT = 160;

    public OrthographicCamera camera; //orthographic = no perspective
    SpriteBatch batch; //batch receive drawing call for texture and send them in one big call for efficiency
    ShapeRenderer shapeRenderer;
    /**
     * Set by pause and cleared by resume; while true, render does nothing at all, not even clear
     * the screen.
     */
    boolean paused = false;
    /**
     * Whether input was held on the previous frame; actions fire only on the frame where input
     * goes from released to pressed.
     */
    boolean touchdown = false;
    /**
     * Set from outside the game loop by clickDown/clickUp and treated exactly like a touch on
     * pointer 0.
     */
    boolean clicked = false;
    // Characters
    Ground ground;
    Animator player;
    EnemyManager enemyManager;
    Announement tutorial;
    Announement gameover;
    Score score;
    // Virtual Window sizes
    static float h;
    static float w;
    // Our GameState
    int gamestate = 0; //0=start 1=play 2=gameover
    GameFragment gameFragment;

    public AmarGame(GameFragment gf) {
        super();
        this.gameFragment = gf;
    }

    @Override
    public void create() {
        h = VIRTUAL_HEIGHT;
        // Screen width scaled to the fixed 160-unit height. A 1920x1080 screen gives
        // 1920 × 160 / 1080 ≈ 284.4.
        w = Gdx.graphics.getWidth() * ((float) VIRTUAL_HEIGHT / Gdx.graphics.getHeight());
        //setup camera
        camera = new OrthographicCamera();
        camera.setToOrtho(false, w, h);
        batch = new SpriteBatch();
        shapeRenderer = new ShapeRenderer();
        //Characters
        ground = new Ground(10.0f);
        // The player starts at a tenth of the width, standing on top of the ground texture.
        player = new Animator(w / 10, ground.groundTx.getHeight());
        tutorial = new Announement(w / 2, player.y, new Texture(Gdx.files.internal("tutorial.png")));
        Texture gameovertx = new Texture(Gdx.files.internal("gameover.png"));
        // Puts the game-over banner flush with the top: y = h minus the texture height.
        gameover = new Announement(w / 2, h - gameovertx.getHeight(), gameovertx);
        enemyManager = new EnemyManager(w * 1.2f, ground.x, VIRTUAL_HEIGHT);
        score = new Score(this);

        // create ends in state 0 with the tutorial showing.
        gamereset();
    }

    void gamereset() {
        tutorial.show();
        gameover.hide();
        score.reset();
        ground.reset();
        player.reset();
        enemyManager.reset();
        gamestate = 0;
    }

    void gamestart() {
        tutorial.hide();
        gameover.hide();
        score.start();
        ground.start();
        player.start();
        enemyManager.start();
        gamestate = 1;
    }

    void gameover() {
        tutorial.hide();
        gameover.show();
        score.stop();
        ground.stop();
        player.stop();
        enemyManager.stop();
        gamestate = 2;
    }

    @Override
    public void render() {
        if (Gdx.input.isTouched(0)) {
            Log.d("tagg", "x" + Gdx.input.getX(0) + ":y" + Gdx.input.getY(0));
        }
        //game updates
        if (!paused) {
            switch (gamestate) {
                case 0:
                    // Holding the touch from a previous frame does nothing because touchdown is
                    // already true; only a new press starts the game.
                    if (Gdx.input.isTouched(0) || clicked) {
                        if (!touchdown) {
                            gamestart();
                        }
                    }
                    break;
                case 1:
                    if (Gdx.input.isTouched(0) || clicked) {
                        if (!touchdown) {
                            player.jump();
                        }
                    }
                    // Collision is tested every play frame, including the frame a jump starts, and
                    // moves straight to state 2.
                    if (enemyManager.collision(player.getBounds())) gameover();
                    break;
                case 2:
                    if (Gdx.input.isTouched(0) || clicked) {
                        if (!touchdown) {
                            gamereset();
                        }
                    }
                    break;
            }
            //is touched bool true when touchdown
            if (!Gdx.input.isTouched(0) && !clicked) {
                touchdown = false;
            } else {
                touchdown = true;
            }

            //draw
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

            batch.setProjectionMatrix(camera.combined);//update camera every frame
            batch.begin();
            //draw game entities
            ground.render(batch, enemyManager.speedcoef);
            player.render(batch);

            // Receives the game itself as well as the batch.
            enemyManager.render(batch, this);
            //draw Announement
            tutorial.render(batch);
            gameover.render(batch);
            //draw score
            score.render(batch);

            batch.end();
        }
    }

    @Override
    public void dispose() {
        batch.dispose();
        player.dispose();
        shapeRenderer.dispose();
        // The announcement textures were created in create, so they are released here through the
        // announcement fields.
        tutorial.textureTx.dispose();
        gameover.textureTx.dispose();
        ground.groundTx.dispose();
        ground.backgroundImg.dispose();
        enemyManager.dispose();
        score.bitmapFont.dispose();
    }

    @Override
    public void pause() {
        super.pause();
        // Pausing always resets to state 0, so resuming shows the tutorial with a reset score
        // rather than the game in progress.
        gamereset();
        paused = true;
    }

    @Override
    public void resume() {
        super.resume();
        paused = false;
    }

    public void clickDown() {
        clicked = true;
        Log.d("tagg", "clicked=true");
    }

    public void clickUp() {
        clicked = false;
        Log.d("tagg", "clicked=false");
    }

    //save and load score
    public void saveScore(int score) {
        // Score storage is left to GameFragment; this class keeps no saved score itself.
        gameFragment.saveScore(score);
    }

    public int loadScore() {
        return gameFragment.loadScore();
    }
}
