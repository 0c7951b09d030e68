package com.netease.npsdk.sh.login;

import android.app.Fragment;

/**
 * A fragment without a view that marks, by its tag "SecondLoginFragment", that a saved login has
 * failed and the user is logging in again.
 */
public class SecondLoginFragment extends Fragment {
}
