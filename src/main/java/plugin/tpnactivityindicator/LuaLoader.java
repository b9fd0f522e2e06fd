/*
 * Shows or hides a non-cancelable progress dialog for Lua through one setActivityIndicator
 * function, and keeps it in step with the host activity's lifecycle. The wanted state lives in
 * currentStatus, and the dialog is built lazily from the progress-bar layout on first need.
 * Pausing or stopping only dismisses the dialog, so onResume shows it again while currentStatus is
 * still true.
 */
package plugin.tpnactivityindicator;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.tpnlibrarybase.TPNActivityListener;

public class LuaLoader implements JavaFunction, TPNActivityListener {
	private AlertDialog dialog = null;
	private boolean currentStatus = false;
	
	public LuaLoader()
	{
		TPNEnvironment.registerActivityListeners(this);
	}

	public void createDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TPNEnvironment.getActivity());
		LayoutInflater inflater = TPNEnvironment.getActivity().getLayoutInflater();
		dialogBuilder.setView(inflater.inflate(R.layout.progressbar_dialogue, null)).setCancelable(false);
		dialog = dialogBuilder.create();
	}

	private class setActivityIndicatorFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setActivityIndicator";
		}

		@Override
		public int invoke(LuaState L) {
			final boolean shouldShow = L.toBoolean(1);
			TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A call with the same value as before does nothing, so a hide without a prior
					// show never touches the dialog; the state and dialog only change on the UI
					// thread.
					if (shouldShow != currentStatus) {
						currentStatus = shouldShow;
						if (dialog == null)
							createDialog();
						if (shouldShow)
							dialog.show();
						else
							dialog.dismiss();
					}
				}
			});

			return 0;
		}
	}
	
	@Override
	public int invoke(LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new setActivityIndicatorFunction()
		};
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);
		return 1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
		// Clearing the dialog makes the next show build a new one from the activity current at
		// that time.
		dialog = null;
	}

	@Override
	public void onPause() {
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onResume() {
		if (currentStatus) {
			if (dialog == null)
				createDialog();
			dialog.show();
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
		if (dialog != null)
			dialog.dismiss();
	}

}
