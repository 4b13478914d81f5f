/*
 * Shows a single web page in an activity with a titled toolbar and a refresh spinner. Callers
 * build the launch Intent with buildIntent, and onCreate reads its "title" and "url" extras before
 * setting up the toolbar, the spinner and the WebView. The spinner starts on and is turned off by
 * the WebViewClient's onPageFinished. The toolbar's home button goes back.
 */
package wtf.yawn.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import wtf.yawn.R;

public class WebViewActivity extends AppCompatActivity {

    private String mTitle = "";
    private String mUrl;

    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.webview) WebView mWebView;

    public static Intent buildIntent(Context context,
                                     String activityTitle,
                                     String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", activityTitle);
        intent.putExtra("url", url);
        return intent;
    }

    // --- Lifecycle ---

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks the annotated views up in
        // it.
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);

        // Extras are read first because initToolbar uses mTitle and initWebView loads mUrl.
        initExtras();
        initViews();
    }

    private void initViews() {
        initToolbar();
        initSwipeToRefresh();
        initWebView();
    }

    private void initSwipeToRefresh() {
        int color1 = ContextCompat.getColor(this, R.color.colorRefreshingOne);
        int color2 = ContextCompat.getColor(this, R.color.colorRefreshingTwo);
        int color3 = ContextCompat.getColor(this, R.color.colorRefreshingThree);

        mSwipeRefreshLayout.setColorSchemeColors(color1, color2, color3);
        // Swipe gestures are disabled, so the layout serves only as a loading indicator.
        mSwipeRefreshLayout.setEnabled(false);
        // Posting defers the call to the view's message queue, so it runs after the current setup
        // completes.
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));
    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for each finished page load, but only the first one has a spinner to
                // hide, since nothing turns it back on.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        mWebView.loadUrl(mUrl);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(mTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initExtras() {
        Intent intent = getIntent();
        // Without extras, mTitle stays empty and mUrl stays null.
        if (intent != null && intent.getExtras() != null) {
            mTitle = intent.getExtras().getString("title");
            mUrl = intent.getExtras().getString("url");
        }
    }

    // --- Handlers ---

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in initToolbar, acts as the back button.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
