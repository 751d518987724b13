package com.amazon.device.ads;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread utilities.
 */
public class ThreadUtils {
    
    /**
     * Every execute() call shares this one executor.
     */
    private static Runner defaultRunner = new ExecutorRunner();

	/**
	 * Returns true if the current thread is the main thread.
	 */
	public static boolean isMainThread() {
		return MainThreadChecker.getInstance().isOnMainThread();
	}
	
	/**
	 * Executes an AsyncTask from the main thread.
	 * @param task
	 * @param params
	 */
    public static final <T> void executeAsyncTask(final AsyncTask<T, ?, ?> task, final T... params) {
        // AsyncTask must be started on the main thread. From any other thread the start is posted,
        // so this method returns before the task has started.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Compat.executeAsyncTask(task, params);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Compat.executeAsyncTask(task, params);
                }
            });
        }
    }
    
	public static void execute(Runnable runnable) {
		defaultRunner.execute(runnable);
	}

	interface Runner {
		void execute(Runnable task);
	}

	static class HandlerRunner implements Runner {
		@Override
		public void execute(Runnable runnable) {
			// Runnables run on the UI thread in posting order.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(runnable);
		}
	}

	static class ExecutorRunner implements Runner {
		/**
		 * With an unbounded queue, ThreadPoolExecutor never grows past its core size of 1, so
		 * tasks run one at a time in submission order. submit() keeps any exception in the
		 * returned Future, which is discarded here.
		 */
		private ExecutorService executor = new ThreadPoolExecutor(1, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

		@Override
		public void execute(Runnable runnable) {
			executor.submit(runnable);
		}
	}
	
	/**
     * Wrapper class for checking if the current thread is the main thread.
     */
    static class MainThreadChecker {
        private static MainThreadChecker instance = new MainThreadChecker();

        static MainThreadChecker getInstance() {
            return instance;
        }
        
        /**
         * @return true if the current thread is the main thread, otherwise
         * false.
         */
        boolean isOnMainThread() {
            // Compares thread identity directly, so this works from threads that have no Looper.
            Looper main = Looper.getMainLooper();
            Thread thread = main.getThread();
            Thread current = Thread.currentThread();
            return thread == current;
        }
    }
}
