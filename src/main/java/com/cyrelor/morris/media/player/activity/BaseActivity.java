/*
 * Base activity that runs its coroutine scope on the main dispatcher and, during onCreate, keeps
 * whatever permission helper a subclass supplies.
 */
package com.cyrelor.morris.media.player.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class BaseActivity extends AppCompatActivity implements CoroutineScope {
    private final MainCoroutineDispatcher coroutineContext = Dispatchers.getMain();
    private PermissionHelper permissionHelper = null;

    /**
     * 子类可以不注册监听，此时返回 null
     */
    public final PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    /**
     * Subclasses override this to supply a helper; with the default null, getPermissionHelper also
     * returns null.
     */
    public PermissionHelper registerResultRegistry() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate, so the helper stays null until creation has run.
        permissionHelper = registerResultRegistry();
    }

    @Override
    public MainCoroutineDispatcher getCoroutineContext() {
        return coroutineContext;
    }
}
