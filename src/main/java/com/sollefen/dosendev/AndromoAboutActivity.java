package com.sollefen.dosendev;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class AndromoAboutActivity extends AppCompatActivity {
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.about_layout);
        // The layout may have no toolbar; only when one is found does it become the support action
        // bar.
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (this.toolbar != null) {
            setSupportActionBar(this.toolbar);
        }
        // getSupportActionBar can return null when no bar is present, so every call on it is
        // guarded.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.about_dialog_title, getString(R.string.app_name)));
        }
        TextView textView = (TextView) findViewById(R.id.app_version);
        if (textView != null) {
            // The version string is passed through Html.fromHtml, so markup in the format string
            // is rendered.
            textView.setText(Html.fromHtml(getString(R.string.about_dialog_app_version, AppInfo.getVersion((Context) this))));
        }
        TextView textView2 = (TextView) findViewById(R.id.app_developer);
        if (textView2 != null) {
            textView2.setText(Html.fromHtml(getString(R.string.about_dialog_developed_by, new Object[]{"<b>" + "indonesia" + "</b>"})));
            // 0 is View.VISIBLE and 8 (used below) is View.GONE; each view is optional, so absent
            // ids are skipped.
            textView2.setVisibility(0);
        }
        TextView textView3 = (TextView) findViewById(R.id.build_version);
        if (textView3 != null) {
            textView3.setText(getString(R.string.about_dialog_build_version, new Object[]{"5.0.8/428"}));
        }
        TextView textView4 = (TextView) findViewById(R.id.copyright);
        if (textView4 != null) {
            textView4.setText(getString(R.string.about_dialog_copyright, new Object[]{"2017"}));
        }
        View analyticsNotice = findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(8);
        }
        View separator = findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(0);
        }
        View aboutAndromo = findViewById(R.id.about_andromo);
        if (aboutAndromo != null) {
            aboutAndromo.setVisibility(8);
        }
        View andromoLogo = findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(8);
        }
        View andromoBanner = findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setVisibility(8);
        }
        TextView textView5 = (TextView) findViewById(R.id.custom_text);
        if (textView5 != null) {
            textView5.setVisibility(8);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up arrow closes this screen; the event still goes to super so other handlers see it.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
