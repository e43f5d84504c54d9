/*
 * A WebView that shows a bundled asset fitted to its width, with a transparent background and no
 * scrolling or touch input.
 */
package br.com.quasaro.booster.views.web;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class NoScrollWebView extends WebView {

	public NoScrollWebView(Context context) {
		super(context);

		setInitialScale(1);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		setBackgroundColor(Color.TRANSPARENT);
		setVerticalScrollBarEnabled(false);
		// Consuming every touch event stops the page from scrolling or reacting to taps.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		clearCache(true);
	}

	public void loadAssetPage(String assetPage) {

		// From API 19 the asset file is loaded directly. Below that, the name is wrapped in a
		// centered img tag with the asset folder as base URL, so only images display.
		if (Build.VERSION.SDK_INT >= 19) {
			loadUrl("file:///android_asset/" + assetPage);
		} else {
			loadDataWithBaseURL("file:///android_asset/",
					"<html><center><img src=\"" + assetPage + "\"></html>",
					"text/html", "utf-8", "");
		}
	}
}
