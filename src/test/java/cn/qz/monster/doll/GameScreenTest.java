/*
 * Checks that GameActivity loads the bundled asset page with JavaScript enabled, keeps links in
 * its own WebView and lets the back key walk page history before it finishes. Each back press
 * sends a down and an up key event, so it takes the same path as a hardware key.
 */
package cn.qz.monster.doll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import cn.qz.monster.doll.ui.activity.GameActivity;

/** The game screen: the bundled page, links kept in its WebView, back through the page history. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    private static final String PAGE = "file:///android_asset/ShengJinMao/index.html";
    private static final String LEVEL2 = "file:///android_asset/ShengJinMao/level2.html";

    private static void pressBack(GameActivity game) {
        // Both halves of the key press are sent, so back handling fires whichever event it listens
        // to.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void gameShowsPageKeepsLinksAndStepsBack() throws Exception {
        GameActivity game = AppTestSupport.start(GameActivity.class, null);
        ShadowWebView web = shadowOf(game.webView);
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertTrue(game.webView.getSettings().getJavaScriptEnabled());
        // Opening the asset shows the loaded URL points at a file that is really bundled; close
        // releases the stream.
        game.getAssets().open("ShengJinMao/index.html").close();

        // The shadow keeps no history of its own: record the pages as the engine would.
        web.pushEntryToHistory(PAGE);
        // true means the client loaded the link itself, in the same WebView.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(game.webView, LEVEL2));
        assertEquals(LEVEL2, web.getLastLoadedUrl());
        web.pushEntryToHistory(LEVEL2);

        pressBack(game);
        // With two entries, the first back goes back one page instead of closing.
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(PAGE, game.webView.getOriginalUrl());
        assertFalse(game.isFinishing());

        // On the first page, back finishes the activity.
        pressBack(game);
        assertTrue(game.isFinishing());
    }
}
