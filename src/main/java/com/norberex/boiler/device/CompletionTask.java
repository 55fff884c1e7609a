/*
 * Finishes a queued action on its queue's handler: passes a non-null code to onFinished, frees the
 * current slot and starts the next action.
 */
package com.norberex.boiler.device;

import com.norberex.boiler.ErrorCode;

class CompletionTask implements Runnable
{
	final ActionQueue queue;
	final ErrorCode result;
	final ActionQueue.QueuedAction action;

	CompletionTask(final ActionQueue queue, final ErrorCode result, final ActionQueue.QueuedAction action)
	{
		this.queue = queue;
		this.result = result;
		this.action = action;
	}

	@Override
	public void run()
	{
		// A null result skips onFinished, as when executeNext drains an already-started action.
		if (result != null)
		{
			action.onFinished(result);
		}

		synchronized (queue.queue)
		{
			if (action == queue.current)
			{
				queue.current = null;
			}
			queue.executeNext();
		}
	}
}
