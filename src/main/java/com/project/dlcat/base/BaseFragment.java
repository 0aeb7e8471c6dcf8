package com.project.dlcat.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments; each builds its view in onCreateView and injects it with
 * ViewUtils.inject(this, view).
 */
public class BaseFragment extends Fragment {
}
