/*
 * Fragment base whose subclasses must handle back presses and Intent-carrying resumes.
 */
package com.lanlevia.dali.ui.base;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public abstract boolean onBackPressed();
    public abstract void onResume(Intent onResumeData);
}
