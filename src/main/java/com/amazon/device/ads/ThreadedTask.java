package com.amazon.device.ads;

import android.util.SparseArray;

/**
 * Base for tasks that start and stop on {@link EventBus} events. The task
 * registers with the {@link EventBus} once the {@link SharedPreferenceCache}
 * is initialized.
 */
abstract class ThreadedTask implements EventBus.EventListener, SharedPreferenceCache.InitCallback {
	
	/**
	 * Shared by all tasks. Type 0 posts to the main thread; type 1 uses a background executor.
	 */
	private static final SparseArray<ThreadUtils.Runner> runners = new SparseArray<ThreadUtils.Runner>();
	private int runnerType = 1;

	static {
		registerRunner(0, new ThreadUtils.HandlerRunner());
		registerRunner(1, new ThreadUtils.ExecutorRunner());
	}
	
	/**
	 * Starts a threaded task once the preference cache is ready.
	 */
	public void register() {
		// The listener is added only once the cache is ready. Start and stop events sent before
		// that are not seen by this task.
		SharedPreferenceCache.getInstance().whenReady(ThreadedTask.this);
	}
	
	@Override
	public void onInitialized() {
		EventBus.getInstance().addListener(ThreadedTask.this);
	}
	
	/**
	 * Runs handleStart() on the task-specific runner.
	 */
	@Override
	public void onStart() {
		postToRunner(new Runnable() {
            @Override
            public void run() {
                handleStart();
            }
        });
	}

	/**
	 * Runs handleStop() on the task-specific runner.
	 */
	@Override
	public void onStop() {
		postToRunner(new Runnable() {
            @Override
            public void run() {
                handleStop();
            }
        });
	}
	
	private void postToRunner(Runnable task) {
		ThreadUtils.Runner selected = getRunner(runnerType);
		selected.execute(task);
	}
	
	private static ThreadUtils.Runner getRunner(int type) {
		// An unregistered type falls back to runner 1. If type 1 was removed too, this returns
		// null.
		return runners.get(type, runners.get(1));
	}

	/**
	 * Passing null removes the mapping, so that type then falls back to runner 1.
	 */
	static void registerRunner(int type, ThreadUtils.Runner runner) {
		if (runner == null) {
			runners.remove(type);
		} else {
			runners.put(type, runner);
		}
	}

	/**
	 * Called on the task's thread when the task starts.
	 */
	protected abstract void handleStart();

	/**
	 * Called on the task's thread when the task stops.
	 */
	protected abstract void handleStop();

}
