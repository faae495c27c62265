/*
 * Page that lets the user pick a license file and verifies it, reporting progress in a status
 * label. createControl builds the file chooser, status label and optional update button, and
 * registers the chooser so checkEditor can veto a path that is not a regular file. Work runs on
 * the context's executor: reload verifies the chosen file, while recheck and the retry action ask
 * the server for a newer license for the bytes given at construction. parseLicense turns bytes
 * into either a LicenseApplier or a task that only re-enables the controls.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LicensePanel implements CheckingPage {

		final LicenseStore licenseSource;
		final UiContext owner;
		final AppContext context;

		final LicenseParser formatter;
		final HttpConfig taskRunner;
		private final ActionBase verifyAction;
		private final ActionBase retryAction;
		private final ActionBase updateAction;
		/**
		 * May be null; then no retry action exists and recheck does nothing.
		 */
		private final byte[] licenseBytes;
		/**
		 * Set only in createControl, so checkEditor, reload and setBusy need it to have run first.
		 */
		FileChooser editor;
		Label statusLabel;


		protected abstract boolean isReady();
		protected abstract void onLicenseLoaded(final byte[] bytes, boolean didControlFlow);

		protected LicensePanel(
				@Nullable final byte[] licenseBytes,
				final AppContext context,
				final LicenseParser formatter,
				@NotNull final HttpConfig taskRunner,
				final LicenseRequestFactory requestFactory,
				final LicenseStore store,
				@NotNull final UiContext owner,
				final boolean doesControlFlow) {
			this.licenseBytes = licenseBytes;
			this.context = context;
			this.formatter = formatter;
			this.taskRunner = taskRunner;
			this.licenseSource = store;
			this.owner = owner;

			// The query depends on whether license bytes were given and on doesControlFlow; the
			// request's auth header and URL back the verify action.
			final LicenseRequest request = requestFactory.createRequest(LicenseTexts.requestQuery(licenseBytes != null, doesControlFlow));
			verifyAction = new UrlAction(request.authHeader, request.url, LicenseTexts.verifyActionLabel(), owner);
			retryAction = licenseBytes != null ? new RetryAction(this, "Retry", licenseBytes) : null;
			updateAction = new CheckUpdatesAction(this, ButtonLabels.toLabel(ButtonLabels.checkUpdates()), context, owner);
		}


		@Override
		public void checkEditor(@NotNull final CheckingEditor checkingEditor) throws VetoException {
			// Only this panel's own editor is checked; other registered editors pass through.
			if (checkingEditor == editor.getEditor()) {
				final Path path = editor.getPath();
				// Vetoes an empty path as well as one that is missing, a directory or otherwise
				// not a regular file.
				if (path == null || !Files.isRegularFile(path)) {
					throw new VetoException();
				}
			}
		}

		public String getTitle() {
			return LicenseTexts.title();
		}

		@NotNull
		public Control createControl(@Nullable final Path path, @NotNull final CheckingEditorRegistry registry, final boolean empty, @NotNull final PrefStore s, @NotNull final Composite parent) {
			final Composite panel = LayoutUtil.createComposite(parent);

			editor = FileChooser.create(LicenseTexts.fileLabel(), LabelBuilder.create(null, null, null), owner, panel);
			editor.setPath(path);

			statusLabel = LayoutUtil.createLabel(panel);
			ControlUtils.markStatusLabel(statusLabel);

			editor.attach(s);
			registry.registerCheckingEditor(editor.getEditor(), this);

			final FileChooserBinder binder = FileChooserBinder.create(panel);
			binder.addColumn();
			binder.addGapColumn();
			binder.addFillColumn();
			binder.addGapColumn();
			binder.addColumn();
			binder.add(editor.getEditor(), binder.fillX(), 0);
			binder.add(editor.getBrowseButton(), binder.fillNone(), 4);
			binder.nextRow();
			binder.add(statusLabel, binder.fillX(), 0, 1, 5);
			// The update button appears in the panel only when empty is set; addActions adds it as
			// a dialog button in every case.
			if (empty) {
				binder.nextRow();
				final Button updateButton = ButtonFactory.create(updateAction, panel);
				s.register(updateButton);
				binder.add(updateButton, binder.fillX(), 0, 1, 5, false, false, false, true);
			}

			return panel;
		}

		public void addActions(final PrefStore s, final DialogButtons buttons) {
			s.register(buttons.createButton(verifyAction, ButtonRole.OTHER));
			if (retryAction != null) {
				s.register(buttons.createButton(retryAction, ButtonRole.OTHER));
			}
			s.register(buttons.createButton(updateAction, ButtonRole.OTHER));
		}

		public void recheck() {
			if (licenseBytes != null) {
				checkNewLicense(licenseBytes);
			}
		}

		public void reload() {
			// A chosen path is required, and it is remembered before the background verification
			// starts.
			final Path path = Check.notNull(editor.getPath());
			editor.rememberPath();
			verifyFile(path);
		}

		protected void setBusy(final boolean busy) {
			// The flag goes straight to setEnabled, so setBusy(false) disables the editor and
			// every action and setBusy(true) enables them again.
			editor.setEnabled(busy);
			verifyAction.setEnabled(busy);
			if (retryAction != null) {
				retryAction.setEnabled(busy);
			}
			updateAction.setEnabled(busy);
		}

		protected void setStatus(final String text) {
			statusLabel.setText(text);
		}

		private void setBusyStatus(final boolean busy, final String text) {
			setBusy(busy);
			setStatus(text);
		}

		private void verifyFile(final Path path) {
			// Controls are disabled before the task is queued, so a second check can't be started
			// meanwhile.
			setBusyStatus(false, ButtonLabels.progress("Verifying license file"));
			context.getExecutor().execute(new LicenseFileVerifier(this, path));
		}

		Runnable parseLicense(final byte[] bytes) {
			ImageLoader.checkThread();

			final LicenseDetails license;
			try {
				LicenseInput loader = new LicenseInput(bytes);
				license = (LicenseDetails) formatter.parse(loader).license;
			} catch (IOException e) {
				throw new CommitNetException(e);
			} catch (InvalidLicenseException e) {
				return () -> setBusyStatus(true, "");
			}
			// The result is a Runnable for the caller to run, not a change made here.
			return new LicenseApplier(this, license, bytes);
		}


		final void checkNewLicense(@NotNull final byte[] bytes) {
			// The status names the server from the context, e.g. "Checking <server> for new
			// license file" wrapped by ButtonLabels.progress.
			setBusyStatus(false, ButtonLabels.progress("Checking " + context.getServerName() + " for new license file"));
			context.getExecutor().execute(() -> {
				// short pause before the request
				ThreadUtils.sleepSeconds(0.5);
				// The response goes to a callback built around this panel.
				context.requestLicense(new LicenseRequestCallback(this), bytes);
			});
		}

	}
