package com.mivorio.dev711371.app839063;

import android.app.Application;

/**
 * Base of the application class. The push service it is named after is not available here, so
 * it adds nothing to Application.
 */
public class AirBopApplication extends Application {
}
