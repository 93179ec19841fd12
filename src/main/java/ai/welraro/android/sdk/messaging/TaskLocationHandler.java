/*
 * Location handler that sends its task message once a location is available, and always opens the
 * address list rather than the default place picker.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.api.model.Task;

class TaskLocationHandler extends BaseLocationRequestHandler
{
	private final Task task;

	TaskLocationHandler(Task task)
	{
		this.task = task;
	}

	@Override
	protected void performLocationAction(MessagingActivity context)
	{
		context.messagingPresenter.sendTaskMessage(task);
	}

	@Override
	protected boolean supportsAddressList()
	{
		return true;
	}
}
