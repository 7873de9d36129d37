package com.renrerel.quranalarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The dialog that asks the user to rate the app on its store page.
 */
public class RateThisApp {

    private static Config config = new Config(0, 0);

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static void showRateDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(config.titleId)
                .setMessage(config.messageId)
                .setPositiveButton(R.string.rta_rate, (dialog, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()))))
                .setNeutralButton(R.string.rta_later, null)
                .setNegativeButton(R.string.rta_no, null)
                .show();
    }

    /**
     * The dialog's texts. The days since install and the launches that would make the dialog due
     * are taken but not used: the dialog is shown only when asked for.
     */
    public static class Config {
        private int titleId = R.string.rta_title;
        private int messageId = R.string.rta_message;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
        }

        public void setTitle(int titleId) {
            this.titleId = titleId;
        }

        public void setMessage(int messageId) {
            this.messageId = messageId;
        }
    }
}
