/*
 * Warning notification shown by the memory monitor after repeated high heap usage. describe builds
 * the text and, each time it runs, creates a support contact action from the monitor's task runner
 * and the main window; only when that action is non-null does it add the explanation and a Contact
 * Support link. Activating the link with id contact-us starts that action.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionBase;
import norterex.BackgroundWindowName;
import norterex.DescriptionBuilder;
import norterex.ImageLoader;
import norterex.MemoryAdvice;
import norterex.Notification;
import norterex.NotificationCenter;
import norterex.NotificationListener;
import norterex.Severity;
import norterex.SupportRequests;

class MemoryUsageNotice extends Notification {

	private final String contactAction;
	final MemoryMonitor monitor;
	private ActionBase supportTask;

	MemoryUsageNotice(MemoryMonitor memoryMonitor, String type, String categoryId, String locationId, Severity severity, NotificationListener listener, boolean showSettings, NotificationCenter context) {
		super(type, categoryId, locationId, severity, listener, showSettings, context);
		this.contactAction = "contact-us";
		this.monitor = memoryMonitor;
	}

	@Override
	public void describe(@NotNull DescriptionBuilder description) {
		description.append(BackgroundWindowName.getProductName() + " is close to the configured memory limit.");
		description.addLineBreaks(2);
		StringBuilder sb = new StringBuilder();
		sb.append("If you are working with huge repositories, this may be OK. In this case, ");
		// The edit hint is inserted mid-sentence, between the two appended fragments.
		MemoryAdvice.appendEditHint(false, sb);
		sb.append(" for better performance.");
		description.append(sb.toString());
		String subject = "High memory usage with";
		// Prefilled body for the support request, asking for the triggering operation, repository
		// size and running time.
		String message = "PLEASE ADD DETAILS HERE:\n\n- which operation did you perform immediately before the memory-warning has occurred?\n\n- how large is your repository (files, commits)?\n\n- how long is " + BackgroundWindowName.getProductName() + " running already?";
		this.supportTask = SupportRequests.createContactAction(subject, message, this.monitor.settings, ImageLoader.getApplication().getMainWindow());
		if (this.supportTask != null) {
			description.addLineBreaks(2);
			description.append("If you think that the configured memory limit is already quite high or you are not working with huge repositories, this may indicate a problem. Please let us know about it.");
			description.addLineBreaks(2);
			this.addLink("Contact Support", "contact-us", description);
		}
	}

	@Override
	public void linkActivated(@NotNull String string) {
		// Any other link id is ignored; supportTask is the action created by the latest describe
		// call.
		if ("contact-us".equals(string)) {
			this.supportTask.start();
		}
	}
}
