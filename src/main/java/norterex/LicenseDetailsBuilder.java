/*
 * Builds an SWT composite that shows a license's details as labeled rows in a three-column grid
 * (label, gap, fill). build adds the fixed Name, Address and Email rows first. It then adds
 * optional rows chosen by license kind (user count, then either the subscription end or the
 * free-updates, support, demo and validity dates), then any rows from the addExtraRows hook, and
 * finally an optional button. Every date goes through the shared US medium date format, and the
 * compact flag picks the field style for every row.
 */
package norterex;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

public class LicenseDetailsBuilder {
	/**
	 * Shared by every builder and public, so dates shown here use one US medium style whatever the
	 * system locale.
	 */
	public static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);

	private final LicenseDetails license;
	private final EnableListener labels;
	private final boolean compact;

	public LicenseDetailsBuilder(final LicenseDetails license, final EnableListener labels, final boolean compact) {
		this.license = license;
		this.labels = labels;
		this.compact = compact;
	}

	public final Composite build(@Nullable ActionBase action, final Composite parent) {
		final Composite panel = LayoutUtil.createComposite(parent);

		final StringBuilder sb = new StringBuilder();
		// Registered licenses always show the name; an unregistered one shows its name if set,
		// otherwise "Unlicensed" plus text that LicenseParser appends from the license and the
		// labels.
		if (!license.isUnregistered()) {
			sb.append(license.getName());
		} else if (license.getName() != null) {
			sb.append(license.getName());
		} else {
			sb.append("Unlicensed");
			LicenseParser.appendUnlicensedDetails(license, labels, sb, dateFormat);
		}

		final LabeledField nameRow = createRow("Name", sb.toString(), panel);
		final LabeledField addressRow = createRow("Address", license.getAddress(), panel);
		final LabeledField emailRow = createRow("Email", license.getEmail(), panel);

		final FileChooserBinder binder = FileChooserBinder.create(panel);
		final int labelWidth = binder.addColumn();
		binder.addGapColumn();
		binder.addFillColumn();
		binder.add(nameRow, binder.fillX(), labelWidth);
		binder.nextRow();
		binder.add(addressRow, binder.fillX(), labelWidth);
		binder.nextRow();
		binder.add(emailRow, binder.fillX(), labelWidth);

		// Shown only for professional, limited licenses with a nonzero count; e.g. a professional
		// license with count 5 that is not unlimited shows "User Count: 5".
		if (license.isProfessional() && !license.isUnlimited() && license.getUserCount() != 0) {
			addTextRow("User Count", String.valueOf(license.getUserCount()), labelWidth, binder, panel);
		}

		// Subscription licenses show only their end date, which must be non-null, and skip the
		// free-updates, demo and valid-until rows.
		if (license.isSubscription()) {
			addDateRow("Subscription Until", Check.notNull(license.getSubscriptionEnd()), labelWidth, binder, panel);
		} else {
			final Date freeUpdatesUntil = license.getFreeUpdatesEnd();
			final Date demoUntil = license.getDemoEnd();
			// Free updates take precedence: a license with both a free-updates and a demo date
			// shows the free-updates row (and support, if set) but never the demo row.
			if (freeUpdatesUntil != null) {
				final String freeUpdates;
				// Life-long licenses show fixed text instead of the stored date, though a non-null
				// date is still needed to reach this branch.
				if (license.isLifeLong()) {
					freeUpdates = "Life-long";
				} else {
					freeUpdates = dateFormat.format(freeUpdatesUntil);
				}

				addTextRow("Free Updates Until", freeUpdates, labelWidth, binder, panel);

				final Date supportUntil = license.getSupportEnd();
				if (supportUntil != null) {
					addDateRow("Support Until", supportUntil, labelWidth, binder, panel);
				}
			} else if (demoUntil != null) {
				addDateRow("Demo Until", demoUntil, labelWidth, binder, panel);
			}

			// Independent of the branch above, so it can follow either the free-updates row or the
			// demo row.
			final Date validUntil = license.getValidUntil();
			if (validUntil != null) {
				addDateRow("Valid Until", validUntil, labelWidth, binder, panel);
			}
		}

		// Hook for subclass rows, placed after every built-in row and before the optional button.
		addExtraRows(binder, license, panel);

		// A gap row separates the button from the details, and the button is laid across the three
		// grid columns.
		if (action != null) {
			binder.addGapRow();
			binder.add(ButtonFactory.create(action, panel), binder.fillX(), 0, 1, 3, false, false, false, true);
		}

		return panel;
	}

	protected void addExtraRows(final FileChooserBinder binder, final LicenseDetails license, final Composite parent) {

	}

	/**
	 * Every row is made here, so the compact flag switches all of them at once; the text may be
	 * null, since address and email are passed unchecked.
	 */
	protected final LabeledField createRow(final String label, @Nullable final String text, final Composite panel) {
		final LabeledField row = compact ? LabeledField.createCompact(label, panel) : LabeledField.createNormal(label, panel);
		row.setText(text);
		return row;
	}

	private void addDateRow(final String key, final Date value, final int labelWidth, final FileChooserBinder binder, final Composite parent) {
		addTextRow(key, dateFormat.format(value), labelWidth, binder, parent);
	}

	/**
	 * Each call advances the binder a row before adding, so it relies on the Name row already
	 * occupying the first row.
	 */
	private void addTextRow(final String key, final String value, final int labelWidth, final FileChooserBinder binder, final Composite parent) {
		binder.nextRow();
		binder.add(createRow(key, value, parent), binder.fillX(), labelWidth);
	}


}
