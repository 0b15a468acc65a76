/*
 * An empty Fragment: it adds nothing, so it shows no view.
 */
package com.zenlavio.sky.main;

import android.support.v4.app.Fragment;

public class BenefitListFragment extends Fragment {
}
