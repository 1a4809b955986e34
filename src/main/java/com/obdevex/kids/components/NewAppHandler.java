/*
 * Listens on the default EventBus for NewAppAvailable while it is registered. Construct it with
 * the screen's activity and call unregister when the screen goes away, because the registration
 * keeps a reference to this handler and so to the activity.
 */
package com.obdevex.kids.components;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.entities.NewAppAvailable;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * Offers a downloaded app version (NewAppAvailable, from GetChannelConfigIntentService) on the
 * screen it is registered for: install hands the file to the system installer. A primary version
 * cannot be put off.
 */
public class NewAppHandler {
    private final Activity activity;

    public NewAppHandler(Activity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus picks the delivery thread from the method name, so this runs on the main thread,
     * which showing a dialog needs.
     */
    public void onEventMainThread(final NewAppAvailable event) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity)
                .setTitle(R.string.tips)
                .setText(activity.getString(R.string.care_new_app, event.version))
                .setPositiveButton(R.string.care_install, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The file is passed as a content URI from FileProvider, not as a raw
                        // path. The authority must match the provider declared as the package name
                        // plus ".fileprovider", and the read flag lets the installer open the
                        // file.
                        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                                new File(event.appFilePath)), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);
                    }
                });
        // A primary version gets only the install button, and cancelling is switched off below, so
        // the dialog stays up until the user installs.
        if (!event.isPrimary) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        CustomDialog dialog = builder.build();
        dialog.setCancelable(!event.isPrimary);
        dialog.show();
    }
}
