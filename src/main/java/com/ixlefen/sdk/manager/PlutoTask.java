package com.ixlefen.sdk.manager;

import android.os.AsyncTask;

/**
 * The SDK's background task: an AsyncTask on the thread pool.
 */
public abstract class PlutoTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
