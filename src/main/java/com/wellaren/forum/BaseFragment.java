package com.wellaren.forum;

import android.app.Fragment;

/** Base of the forum screens. */
public class BaseFragment extends Fragment {
}
