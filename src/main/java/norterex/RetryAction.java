/*
 * Button action that asks its panel to check the server again for a new license, reusing the bytes
 * it was created with.
 */
package norterex;

class RetryAction extends ActionBase {
		final byte[] licenseBytes;
		final LicensePanel owner;

		RetryAction(final LicensePanel panel, final String label, final byte[] licenseBytes) {
			super(label);
			this.owner = panel;
			this.licenseBytes = licenseBytes;
		}

		@Override
		protected void perform() {
			owner.checkNewLicense(licenseBytes);
		}
	}
