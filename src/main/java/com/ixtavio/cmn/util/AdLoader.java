package com.ixtavio.cmn.util;

/**
 * Runs an ad's loads one at a time: load hands the listener a callback, and a new load starts only
 * after that callback has heard the outcome.
 */
public final class AdLoader {

    public interface LoadListener {
        void onLoad(Callback callback);
    }

    public interface Callback {
        void onLoadSuccess();

        void onLoadFail();
    }

    private final LoadListener listener;
    private boolean loading;

    public AdLoader(LoadListener listener) {
        this.listener = listener;
    }

    /** Starts a load; answers false, starting none, while the last one is still running. */
    public boolean load() {
        synchronized (this) {
            if (loading) {
                return false;
            }
            loading = true;
        }
        listener.onLoad(new Callback() {
            @Override
            public void onLoadSuccess() {
                done();
            }

            @Override
            public void onLoadFail() {
                done();
            }
        });
        return true;
    }

    private synchronized void done() {
        loading = false;
    }
}
