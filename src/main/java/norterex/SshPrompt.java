/*
 * Answers the questions an SSH connection asks through SWT dialogs. getSecret can be called from
 * any thread: it hands the prompt to ask on the display thread via syncExec. ask shows a Yes/No
 * box for prompts ending in "(yes/no)?" and otherwise a modal dialog with a masked field.
 * openModal adds the OK and Cancel buttons and runs the event loop until the dialog is gone, so
 * ask returns only after the user closes it. Null means there is no usable window, the shell was
 * disposed or the user cancelled.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// asks the user what an SSH connection asks over the window: an unknown host key Yes/No, a password or passphrase masked
public final class SshPrompt implements SshCredentialsHandler {

    public static final SshPrompt INSTANCE = new SshPrompt();

    private SshPrompt() {
    }

    @Override
    @Nullable
    public String getSecret(@NotNull String prompt, @Nullable UiContext uiContext) {
        Shell parent = uiContext != null ? uiContext.getShell() : null;
        if (parent == null || parent.isDisposed()) {
            return null;
        }
        // A one-element array lets the lambda hand back its answer; syncExec blocks until the
        // lambda has run.
        String[] answer = new String[1];
        // Disposal is checked again on the UI thread because the shell can close between the first
        // check and this run.
        parent.getDisplay().syncExec(() -> answer[0] = parent.isDisposed() ? null : ask(parent, prompt));
        return answer[0];
    }

    @Nullable
    private static String ask(@NotNull Shell parent, @NotNull String prompt) {
        if (prompt.endsWith("(yes/no)?")) {
            MessageBox box = new MessageBox(parent, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            box.setText("SSH");
            box.setMessage(prompt);
            return box.open() == SWT.YES ? "yes" : "no";
        }
        Shell dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        dialog.setText("SSH");
        dialog.setLayout(new GridLayout(2, true));
        Label label = new Label(dialog, SWT.WRAP);
        label.setText(prompt);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Text text = new Text(dialog, SWT.BORDER | SWT.PASSWORD);
        GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        textData.widthHint = 300;
        text.setLayoutData(textData);
        String[] result = new String[1];
        // result stays null unless OK is pressed, so Cancel or closing the window yields null.
        openModal(dialog, () -> result[0] = text.getText());
        return result[0];
    }

    /** Adds OK (runs {@code onOk}, then closes) and Cancel to the prompt dialog, opens it and waits until it is closed. */
    public static void openModal(@NotNull Shell dialog, @NotNull Runnable onOk) {
        Button ok = new Button(dialog, SWT.PUSH);
        ok.setText("OK");
        ok.addListener(SWT.Selection, e -> {
            onOk.run();
            dialog.close();
        });
        Button cancel = new Button(dialog, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addListener(SWT.Selection, e -> dialog.close());
        dialog.setDefaultButton(ok);
        dialog.pack();
        dialog.open();
        // Nested event loop: the caller blocks here while events are still dispatched, until the
        // dialog is disposed.
        while (!dialog.isDisposed()) {
            if (!dialog.getDisplay().readAndDispatch()) {
                dialog.getDisplay().sleep();
            }
        }
    }
}
