package com.norberex.boiler.device;

import android.os.Handler;

import app.log.AppLog;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.Marker;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs queued actions one at a time on one handler thread. At most one action is current, and the
 * next starts only after the current one's completion task has run.
 */
public class ActionQueue
{
	private static ActionQueue instance;

	/**
	 * This lazy singleton is not synchronized. The Handler made in the constructor binds to the
	 * calling thread's Looper, so the first call must come from a thread that has one.
	 */
	public static ActionQueue getInstance()
	{
		if (instance == null) instance = new ActionQueue();
		return instance;
	}

	final Queue<QueuedAction> queue;
	QueuedAction current;
	private final Handler handler;

	private ActionQueue()
	{
		queue = new ArrayDeque<>();
		handler = new Handler();
	}

	public void enqueue(final QueuedAction action)
	{
		// Claim the action for this queue; an action can belong to one queue only:
		if (action == null) throw new IllegalArgumentException();
		synchronized (action)
		{
			if (action.owner != null)
			{
				throw new IllegalArgumentException("already used by another queue");
			}
			action.owner = this;
		}

		// Do the enqueue work on the handler's thread:
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (queue)
				{
					queue.add(action);
					executeNext();
				}
			}
		});
	}

	/**
	 * Does nothing while an action is current or the queue is empty. It runs under the queue lock,
	 * so execute() also runs holding that lock.
	 */
	final void executeNext()
	{
		synchronized (queue)
		{
			if (current == null && queue.size() > 0)
			{
				current = queue.poll();
				AppLog.verbose("ActionQueue", "Executing " + current.toString());
				if (!current.started)
				{
					// A timeout is armed only for a positive timeoutMillis, so the default of -1
					// means the action never times out.
					if (current.owner != null && current.timeoutMillis > 0)
					{
						current.timeoutTask = current.new TimeoutTask();
						current.owner.handler.postDelayed(current.timeoutTask, current.timeoutMillis);
					}
					current.execute();
				}
				else
				{
					// Already started, so just complete it without an error code.
					final ActionQueue owner = current.owner;
					if (owner != null)
					{
						owner.handler.post(new CompletionTask(owner, /* errorCode */ null, current));
					}
				}
			}
		}
	}

	/**
	 * An unit of work that can be pushed into an {@link ActionQueue}.  Each item knows how to check
	 * its completion status and "complete" itself.  Completions should only be acknowledged once.
	 */
	public abstract static class QueuedAction implements Marker
	{
		private final Object lock = new Object();
		private ActionQueue owner;
		private boolean started = false, completed = false;

		private final int timeoutMillis;
		private TimeoutTask timeoutTask;

		public QueuedAction()
		{
			// -1 means no timeout is armed.
			timeoutMillis = -1;
		}

		public QueuedAction(final int timeoutMillis)
		{
			this.timeoutMillis = timeoutMillis;
		}

		protected abstract void execute();

		protected void onFinished(final ErrorCode errorCode)
		{
			// does nothing by default
		}

		/**
		 * Only the first call counts; later calls, including a late timeout, return false. So
		 * onFinished and the advance to the next action happen at most once.
		 */
		public final boolean complete(final ErrorCode errorCode)
		{
			synchronized (lock)
			{
				if (completed)
				{
					// This item got completed already, so whoops.
					return false;
				}

				completed = true;

				// If we have any active timeout task, cancel it so that it doesn't trigger:
				if (owner != null && timeoutTask != null)
				{
					owner.handler.removeCallbacks(timeoutTask);
				}
			}

			// If this action is still attached to an action queue, let the queue run the onFinished() method
			// and execute the next task if applicable:
			final ActionQueue owner = this.owner;
			if (owner != null)
			{
				// Posted rather than run inline, so onFinished and the next execute() run on the
				// queue's handler thread.
				owner.handler.post(new CompletionTask(owner, errorCode, this));
			}
			return true;
		}

		/**
		 * Posted with the action's timeout. It completes the action with TIMED_OUT unless
		 * complete() already ran and removed it.
		 */
		private class TimeoutTask implements Runnable
		{
			@Override
			public void run()
			{
				complete(ErrorCode.TIMED_OUT);
			}
		}
	}
}
