package plugin.tpnlibrarybase;

import android.app.Activity;
import android.view.View;

/**
 * What the plugins need from the engine's game activity.
 */
public interface GameActivityInterface {

    void runOnUiThread(Runnable runnable);

    void addView(View view, int position);

    void removeView(View view);

    Activity get();

}
