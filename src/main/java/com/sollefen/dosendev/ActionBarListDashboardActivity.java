/*
 * Base for dashboard activities that also handle list item clicks.
 */
package com.sollefen.dosendev;

import android.widget.AdapterView;

public abstract class ActionBarListDashboardActivity extends DashboardActivity implements AdapterView.OnItemClickListener {

}
