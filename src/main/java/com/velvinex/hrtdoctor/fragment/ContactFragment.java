package com.velvinex.hrtdoctor.fragment;

import android.app.Fragment;

/**
 * Placeholder so MainActivity compiles; the patients tab is still to be written.
 */
public class ContactFragment extends Fragment {

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }
}
