/*
 * Base for screen controllers that keep the hosting activity from construction and the root view
 * once it is ready, and that receive activity results, which are ignored by default.
 */
package ru.dalvetix.smsautomator.ui.controller;

import android.content.Intent;
import android.view.View;

import ru.dalvetix.smsautomator.ui.utils.RxPoweredActivity;

public class UIController {
    protected RxPoweredActivity host;
    protected View root;

    public UIController(RxPoweredActivity host) {
        this.host = host;
    }

    public void onViewReady(View view) {
        root = view;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
