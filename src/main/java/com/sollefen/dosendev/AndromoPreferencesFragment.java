/*
 * Preference screen fragment whose onCreatePreferences adds no preferences, so the screen stays
 * empty.
 */
package com.sollefen.dosendev;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class AndromoPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

}
