/*
 * Drives AmarGame on libGDX's headless backend through the same object a new GameFragment builds,
 * checking round states, jumps, scoring and the high score kept in preferences. newGame() installs
 * headless Gdx files, graphics, input, GL and application objects before create(), so asset
 * loading, rendering and preferences work with no device or display. The tests see gamestate go
 * from 0 to 1 on a tap, to 2 when an enemy reaches the player, and back to 0 on the next tap. The
 * last test runs in the activity instead and checks how the details screen shows, drops or
 * forwards touches to the game.
 */
package ma.amar.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SharedLibraryLoader;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.Arrays;

/**
 * The game as GameFragment joins it, on libGDX's headless backend with a stand-in renderer. The
 * details screen's part runs on any machine; the game's own rounds need libGDX 1.9.4's natives.
 */
public class GameTest extends Harness {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A new game, as a new GameFragment makes it, created on a 480x160 screen. */
    AmarGame newGame() {
        try {
            // Loading the gdx native library fails on architectures it has no build for;
            // assumeNoException then skips the test instead of failing it.
            new SharedLibraryLoader().load("gdx");
        } catch (Throwable e) {
            Assume.assumeNoException("libGDX 1.9.4 has natives for x86 only, not for " + System.getProperty("os.arch"), e);
        }
        // Every Files call, whatever its name, returns a handle under src/main/assets named by its
        // first argument, so internal assets load from the source tree.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class}, (proxy, m, args) ->
                new HeadlessFileHandle(new File("src/main/assets", (String) args[0]), Files.FileType.Internal));
        // A fixed 480x160 screen and a 1/60 s frame time make every render() advance the game by
        // the same step, so frame counts map to play time: 3600 frames are 60 s.
        Gdx.graphics = new MockGraphics() {
            public int getWidth() { return 480; }
            public int getHeight() { return 160; }
            public float getDeltaTime() { return 1 / 60f; }
        };
        Gdx.input = new MockInput();
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, m, args) -> {
            // Shader compile and program link queries report success so that libGDX's shader setup
            // does not throw; glCreate calls return handle 1, and every other call returns 0,
            // false or null according to its return type.
            if (m.getName().matches("glGet(Shader|Program)iv") && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS)) {
                ((IntBuffer) args[2]).put(0, 1);
            }
            if (m.getName().startsWith("glCreate")) return 1;
            return m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == boolean.class ? (Object) false : null;
        });
        File scores = new File(folder.getRoot(), "scores");
        // getPreferences returns a file in the temporary folder, so a saved high score carries
        // over to another game in the same test but not to another test; hashCode and equals are
        // answered by identity, and every other call returns null.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[]{Application.class}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "getPreferences": return new HeadlessPreferences(new HeadlessFileHandle(scores, Files.FileType.Absolute));
                case "getType": return Application.ApplicationType.HeadlessDesktop;
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                default: return null;
            }
        });
        // Takes the game that a new fragment builds in its field initializer, without attaching
        // the fragment, and calls create() as the backend would.
        AmarGame game = new GameFragment().game;
        game.create();
        return game;
    }

    static void tap(AmarGame game) {
        // A tap is a press and a release, each followed by one frame so that the game sees both.
        game.clickDown();
        game.render();
        game.clickUp();
        game.render();
    }

    /** Renders frames until the condition holds, at most a minute of play. */
    static void play(AmarGame game, java.util.function.BooleanSupplier until) {
        // Renders at most 3600 frames; the final assert fails the test if the condition never
        // held.
        for (int frame = 0; frame < 3600 && !until.getAsBoolean(); frame++) game.render();
        assertTrue("not reached in a minute of play", until.getAsBoolean());
    }

    @Test
    public void aTapStartsARoundAndJumpsTwiceInTheAir() {
        AmarGame game = newGame();
        assertEquals(0, game.gamestate);
        tap(game);
        assertEquals(1, game.gamestate);
        assertFalse(game.player.jump);
        // The walk starts again after its five frames (1 s).
        play(game, () -> game.player.stateTime > 1.1f);
        assertSame(game.player.walkFrames[0], game.player.currentFrame);

        tap(game);
        assertTrue(game.player.jump);
        assertFalse(game.player.doublejump);
        tap(game);
        assertTrue(game.player.doublejump);
        // Keeps the vertical speed after the double jump; one frame after a third press the speed
        // must be lower, because no further jump is granted.
        float vy = game.player.vy;
        game.clickDown();
        game.render();
        assertTrue("a third tap in the air doesn't jump", game.player.vy < vy);
    }

    @Test
    public void anEnemyReachingThePlayerEndsTheRoundAndATapGoesBackToTheStart() {
        AmarGame game = newGame();
        EnemyManager enemies = game.enemyManager;
        // With only the first four enemies left, a collision ends the round within the minute of
        // play.
        enemies.enemies = Arrays.copyOfRange(enemies.enemies, 0, 4); // the ground row only
        tap(game);
        play(game, () -> game.gamestate == 2);
        assertTrue(game.gameover.visible);
        // Once the round is over, a tap returns to state 0 with the tutorial shown.
        tap(game);
        assertEquals(0, game.gamestate);
        assertTrue(game.tutorial.visible);
    }

    @Test
    public void eachEnemyLeftBehindScoresOnceAndABestScoreIsKept() {
        AmarGame game = newGame();
        EnemyManager enemies = game.enemyManager;
        Enemy[] all = enemies.enemies;
        // Only enemies 4 to 11 remain, so the player is never hit and every enemy that goes by can
        // score.
        enemies.enemies = Arrays.copyOfRange(all, 4, 12); // the rows above the player
        tap(game);
        // Waits for the first 100 points and then for that enemy to leave the current list; a
        // score still at 100 shows the enemy scored once, though it stayed in view for many
        // frames.
        play(game, () -> game.score.currentScore == 100);
        Enemy passed = enemies.scoredEnemies.get(0);
        play(game, () -> !enemies.currentEnemies.contains(passed));
        assertEquals(100, game.score.currentScore);

        // Putting the ground row back ends the round; the high score then equals the final score,
        // and a new game reading the same preferences file loads it.
        enemies.enemies = Arrays.copyOfRange(all, 0, 4);
        play(game, () -> game.gamestate == 2);
        assertEquals(game.score.currentScore, game.score.highScore);
        assertEquals(game.score.currentScore, newGame().score.highScore);
    }

    @Test
    public void theDetailsShowTheGameOnlyWhileTheOrderIsUnderWay() {
        // Turns off native loading so that a GameFragment created inside the activity does not try
        // to load libGDX's library.
        GdxNativesLoader.disableNativesLoading = true;
        start();
        AmarOrder done = new AmarOrder();
        // With done set to 6 the details screen shows noGameView, while the later order with done
        // 2 hides it and shows overlayView2 while the game loads.
        done.setDone(6);
        done.setCommand("livrée");
        activity.mSession.UserStorage.getData().getOrders().add(done);
        activity.mUI.setOrder(done);
        activity.mUI.show(SCREEN.DETAILS);
        assertTrue(visible(R.id.noGameView));

        activity.mUI.show(SCREEN.ORDERS);
        activity.mUI.mDetailsScreen.hide();
        AmarOrder underWay = new AmarOrder();
        underWay.setDone(2);
        activity.mUI.setOrder(underWay);
        activity.mUI.show(SCREEN.DETAILS);
        assertFalse(visible(R.id.noGameView));
        assertTrue(visible(R.id.overlayView2));
        // Leaving within the 3 s cancels the load.
        activity.mUI.show(SCREEN.ORDERS);
        activity.mUI.mDetailsScreen.hide();
        // Idling for 4 s goes past the 3 s delay; a fragment field that is still null shows the
        // pending load was dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(activity.mUI.mDetailsScreen.fragment);

        // The view of the game can't be made here, so the delayed load is not let run.
        GameFragment fragment = new GameFragment();
        // Setting the fragment directly, with no delayed load, lets the test check that touches on
        // the clickable layer reach the game's clicked flag.
        activity.mUI.mDetailsScreen.fragment = fragment;
        touch(MotionEvent.ACTION_DOWN);
        assertTrue(fragment.game.clicked);
        touch(MotionEvent.ACTION_UP);
        assertFalse(fragment.game.clicked);
    }

    void touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Builds a touch at (10, 10) with equal down and event times and sends it to the layer
        // over the game.
        activity.findViewById(R.id.clickableLayer).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }
}
