/*
 * Empty subclass of the support Fragment that adds no behaviour.
 */
package com.obvolin;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
