/*
 * Base activity that keeps a bound DeckedService while it is in the foreground. onResume binds
 * with BIND_AUTO_CREATE and onPause unbinds. The connection stores the service taken from the
 * local binder and then calls the onConnected or onDisconnected hook that subclasses override.
 * Each lifecycle callback logs the concrete class name. Back press returns to HomeActivity and
 * closes this activity. awaitPlaying polls the stored service until its client reports that it is
 * playing.
 */
package games.f2f.decked.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import org.jetbrains.annotations.Nullable;

import games.f2f.decked.service.DeckedService;

public abstract class ServicedActivity extends AppCompatActivity {

	private static final String TAG = "ServicedActivity";

	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected, so callers
	 * of getService must handle null.
	 */
	private DeckedService service;

	private final ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {

			// The cast expects the bound service to return DeckedService.LocalBinder; any other
			// binder type throws ClassCastException here.
			final DeckedService service = ((DeckedService.LocalBinder) binder)
					.getService();
			setService(service);
			// The service is stored before the hook runs, so onConnected overrides can already use
			// getService.
			onConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			setService(null);
			onDisconnected();
		}
	};

	public final void setService(DeckedService deckedService) {
		this.service = deckedService;
	}

	public final DeckedService getService() {
		return service;
	}

	public void onConnected() {}

	public void onDisconnected() {}

	@Override
	public void onBackPressed() {

		Log.i(TAG, "onBackPressed " + getClass().getName());
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP removes the activities stacked above an existing HomeActivity instead of
		// adding another one on top, and finish then closes this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		Log.i(TAG, "onCreate " + getClass().getName());

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {

		Log.i(TAG, "onDestroy " + getClass().getName());

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		Log.i(TAG, "onPause " + getClass().getName());

		super.onPause();

		// This pairs with the bind in onResume, so each resume and pause cycle binds once and
		// unbinds once. Unbinding does not trigger onServiceDisconnected, so the stored reference
		// stays set after a pause.
		unbindService(connection);
	}

	@Override
	protected void onResume() {

		Log.i(TAG, "onResume " + getClass().getName());

		Intent intent = new Intent(this, DeckedService.class);

		bindService(intent, connection, Context.BIND_AUTO_CREATE);

		super.onResume();
	}

	@Override
	protected void onStart() {

		Log.i(TAG, "onStart " + getClass().getName());

		super.onStart();
	}

	@Override
	protected void onStop() {

		Log.i(TAG, "onStop " + getClass().getName());

		super.onStop();
	}

	/**
	 * Blocks until the service is bound and its client is playing, checking every 200 ms.
	 */
	protected final void awaitPlaying() {
		// The service is only set by the connection callback on the main thread, so this loop must
		// run on another thread or it never ends.
		while (getService() == null || !getService().getClient().isPlaying()) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// An interruption escapes as the original InterruptedException, even though this
				// method declares no checked exception.
				throw rethrow(e);
			}
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged. The
		// RuntimeException return type only lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}

	public static final class ServicedActivityCompanion {

		private ServicedActivityCompanion() {}
	}

	static {
		new ServicedActivityCompanion();
	}
}
