package tw.com.mycard.sdk.libs;

import android.app.Application;

/** Stand-in for the MyCard SDK's application base class: a plain Application. */
public class PSDKApplication extends Application {
}
