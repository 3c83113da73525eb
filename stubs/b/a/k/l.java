// Stand-in for the support library's base activity, which no registry serves under this name: a plain Activity.
package b.a.k;

import android.app.Activity;

public class l extends Activity {
}
