/*
 * Declares an empty fragment with no layout or behaviour.
 */
package com.selvilia.japanesekanalibrary;

import android.support.v4.app.Fragment;

public class kanaTestTabletFragment extends Fragment {
}
