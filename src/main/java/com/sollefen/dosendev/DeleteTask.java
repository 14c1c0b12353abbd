/*
 * Runs a single file deletion in an AsyncTask and passes the boolean result to a listener on the
 * main thread.
 */
package com.sollefen.dosendev;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the main thread and tells the listener on the main thread
 * whether it was deleted.
 */
public class DeleteTask extends AsyncTask<String, Void, Boolean> {

	public interface DeleteListener {
		void onDeleteFinished(boolean success);
	}

	private final DeleteListener listener;

	public DeleteTask(DeleteListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// Only the first path is used; File.delete returns false for a missing file or one that
		// can't be removed.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean success) {
		listener.onDeleteFinished(success);
	}
}
