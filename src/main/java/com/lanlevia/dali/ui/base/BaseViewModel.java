/*
 * ViewModel base whose subclasses must handle back presses, resume arguments and activity results
 * passed to them.
 */
package com.lanlevia.dali.ui.base;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

public abstract class BaseViewModel extends ViewModel {
    public abstract boolean onBackPressed();
    public abstract void onResume(Intent args);
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
