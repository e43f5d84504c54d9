/*
 * Shows an animated asset page centred in a web view on a blue screen, then records a scan time
 * and a temperature value and opens the result screen. The web view starts hidden. When its page
 * finishes loading it fades in and a step is posted to the handler for 4200 ms later. That step
 * runs finishScan, which writes both values through CpuTemperaturePrefs before the result screen
 * starts. onDestroy clears the handler, so the delayed step runs only while this screen is alive.
 */
package br.com.quasaro.booster.views.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.preferences.CpuTemperaturePrefs;
import br.com.quasaro.booster.views.web.NoScrollWebView;

import java.util.Random;

public class CPUTemperatureActivity extends BaseActivity {

    Handler handler = new Handler();

    /**
     * Stores the current time first, then a value drawn from Random, and then closes this screen
     * and starts the result screen.
     */
    private void finishScan() {
        long time = System.currentTimeMillis();

        CpuTemperaturePrefs.getInstance().setCpuTemperatureDate(this, time);

        Random random = new Random();
        // nextFloat lies in [0, 1), so the stored value lies in [0.8, 2.8); for example, 0.5 gives
        // 0.8 + 1.0 = 1.8.
        Float temperature = (Float)( 0.8f + 2f*random.nextFloat() );
        CpuTemperaturePrefs.getInstance().setLastCpuTemperatureSize(this, temperature);

        // This screen is closed as the result screen opens, so Back from the result does not
        // return here.
        finish();
        startActivity(new Intent(CPUTemperatureActivity.this, ResultCPUTemperatureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar colouring needs API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.blue_dark));
        }

        LinearLayout wrapper = new LinearLayout(this);
        wrapper.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        wrapper.setGravity(Gravity.CENTER);

        final NoScrollWebView webView = new NoScrollWebView(this);

        wrapper.addView(webView);

        setContentView(wrapper);

        // Fully transparent and invisible until onPageFinished fades it to opaque over 800 ms.
        webView.setAlpha(0.0f);
        webView.setVisibility(View.INVISIBLE);

        webView.setWebViewClient(new WebViewClient(){
            // Adds nothing beyond the default behaviour.
            @Override
            public void onPageCommitVisible(WebView page, String url) {
                super.onPageCommitVisible(page, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                webView.animate().alpha(1.0f).setDuration(800).start();
                webView.setVisibility(View.VISIBLE);

                // The field handler is bound to the main looper, and onDestroy drops this step. If
                // the page never finishes loading, finishScan is never called.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishScan();
                    }
                }, 4200);
            }
        });

        // Loading the page is what later triggers onPageFinished and so starts the timer toward
        // finishScan.
        webView.loadAssetPage("temperature.gif");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through Home records nothing, because finishScan has not run.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A screen left during the animation opens no result.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
