// Stand-in for the push SDK's application base class. The push service is not rebuilt: this is a
// plain Application so that AndromoApplication can extend it and run.
package com.sollefen.dosendev;

import android.app.Application;

public class AirBopApplication extends Application {
}
