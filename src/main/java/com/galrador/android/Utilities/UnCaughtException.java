/*
 * When installed as the default handler, it logs each uncaught exception with the class of its
 * context and the thread's name, then hands the exception to the handler that was in place before
 * it.
 */
package com.galrador.android.Utilities;

import android.content.Context;
import android.util.Log;

/**
 * Logs an exception no code caught, with the screen it happened on, then hands it to the handler
 * that was installed before (which ends the process as usual), or prints it when there is none.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {

	private final Context context;
	/**
	 * Never a handler of this class, so the chain stays one step long however many times one is
	 * made.
	 */
	private final Thread.UncaughtExceptionHandler previous;

	public UnCaughtException(Context context) {
		this.context = context;
		// The handler is read when this object is made, so it must be made before it is installed
		// as the default.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// a handler of this kind installed by an earlier screen is not chained again
		this.previous = current instanceof UnCaughtException ? ((UnCaughtException) current).previous : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Uses the context given at construction, which may be a screen other than the one on
		// screen now.
		Log.e("UnCaughtException", "in " + context.getClass().getSimpleName() + " on thread " + thread.getName(), ex);
		// With no earlier handler the trace is printed, and nothing here ends the process.
		if (previous != null)
			previous.uncaughtException(thread, ex);
		else
			ex.printStackTrace();
	}
}
