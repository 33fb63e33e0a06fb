/*
 * Shows one web page: onCreate reads the url extra, writes it as the toolbar title and loads it in
 * a WebView with JavaScript on. The up arrow and the back key leave through the same exit
 * animation.
 */
package com.tormeria.appcandidatos;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Opens the address of the "url" extra in a WebView, under the toolbar of the other screens.
 */
public class WebGeneral extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_general);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		// The title goes to the toolbar's own TextView, so the action bar's built-in title is
		// turned off.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String url = getIntent().getStringExtra("url");
		// A missing extra gives an empty title rather than a null one.
		mTitle.setText(url == null ? "" : url);

		WebView web_general = (WebView) findViewById(R.id.web_general);
		web_general.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		web_general.setWebViewClient(new WebViewClient());
		// A blank or missing url leaves the page empty rather than loading anything.
		if (url != null && !url.trim().isEmpty()) {
			web_general.loadUrl(url);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow goes through onBackPressed so that it plays the same transition.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}
}
