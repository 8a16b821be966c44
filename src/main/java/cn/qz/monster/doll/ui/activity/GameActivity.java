/*
 * Hosts a bundled HTML5 game in a WebView, loading a local index page from the app's assets with
 * JavaScript turned on. The back key steps back through the WebView's own page history and closes
 * the activity only when there is nothing left to go back to. A click routed to this listener also
 * closes it.
 */
package cn.qz.monster.doll.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.qz.monster.doll.R;
import cn.qz.monster.doll.base.BaseActivity;

public class GameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keeps every navigation inside the game's WebView.
     */
    public class GameWebViewClient extends WebViewClient {
        public GameWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Loading the URL in the same view and returning true stops the system from handing
            // the link to another app.
            webView.loadUrl(url);
            return true;
        }
    }

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        this.webView = (WebView) findViewById(R.id.webView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new GameWebViewClient());
        this.webView.loadUrl("file:///android_asset/ShengJinMao/index.html");
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. Any other key returns false and is left unhandled.
        if (keyCode != 4) {
            return false;
        }
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
