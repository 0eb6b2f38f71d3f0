/*
 * Shows a two-button yes/no dialog built from string resource ids and hands each button's
 * Runnable, which may be absent, to Utils.let when pressed.
 */
package ru.dalvetix.smsautomator.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import ru.dalvetix.smsautomator.ui.utils.Utils;

public class QuestionDialog {
    public static void show(Context context,
                            int titleId, int messageId,
                            int yesTextResId, int noTextResID,
                            Runnable onYesRunnable, Runnable onNoRunnable) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(yesTextResId, (dialog, which) -> Utils.let(onYesRunnable, Runnable::run))
                .setNegativeButton(noTextResID, (dialog, which) -> Utils.let(onNoRunnable, Runnable::run))
                .show();
    }
}
