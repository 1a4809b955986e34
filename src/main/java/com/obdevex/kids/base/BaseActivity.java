/*
 * Base screen that wires a ViewDelegate to the activity lifecycle: onCreate sets the delegate's
 * layout as the content view, and start, resume, stop and destroy are passed on after the
 * framework's own handling. It also owns one progress dialog, created on first use and not
 * cancelable, which subclasses show and hide around long work.
 */
package com.obdevex.kids.base;

import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A screen made of a ViewDelegate and a Model: the delegate's layout becomes the content view and
 * the delegate follows the activity's lifecycle.
 */
public abstract class BaseActivity extends ThemedActivity {
    private ProgressDialog progressDialog;

    public abstract ViewDelegate getViewDelegate();

    public abstract Model getModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getViewDelegate is already called here, inside the subclass's call to super.onCreate, so
        // the delegate has to exist before that call.
        setContentView(getViewDelegate().getLayoutId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        getViewDelegate().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getViewDelegate().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getViewDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down, so a showing dialog is not
        // left attached to a destroyed window.
        hideProgress();
        super.onDestroy();
        getViewDelegate().onDestroy();
    }

    public void showProgress() {
        // The dialog is created once and reused, so repeated calls do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
