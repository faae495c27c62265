/*
 * Builds an SWT dialog page that asks the user to accept or reject a server certificate. The
 * constructor checks its arguments and attaches the CertificateSettings dialog settings.
 * createContents then builds a details panel and a button bar, and DialogLayout places both on one
 * panel. The details panel shows the server and both fingerprints, next to a grid with an icon and
 * the subject and issuer groups. The rejectByDefault flag chooses both the default button and the
 * icon.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class CertificatePrompt extends OptionPage {

	private final String subject;
	private final String issuer;
	private final boolean rejectByDefault;
	private final PathUtil server;
	private final CertificateFingerprint fingerprint;

	/**
	 * A null message, server, fingerprint or uiContext raises IllegalArgumentException naming its
	 * zero-based argument position. Subject and issuer are not checked. The checks run after the
	 * superclass constructor.
	 */
	public CertificatePrompt( @NotNull String message, String subject, String issuer, boolean rejectByDefault, @NotNull PathUtil server, @NotNull CertificateFingerprint fingerprint, @NotNull UiContext uiContext ) {
		super( 2160, message, uiContext );
		if( message == null ) {
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", new Object[]{"0"} ) );
		}
		if( server == null ) {
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", new Object[]{"4"} ) );
		}
		if( fingerprint == null ) {
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", new Object[]{"5"} ) );
		}
    if (uiContext == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"6"}));
    } else {
      this.subject = subject;
      this.issuer = issuer;
      this.rejectByDefault = rejectByDefault;
      this.server = server;
      this.fingerprint = fingerprint;
      this.setDialogSettings(CertificateSettings.getDialogSettings());
    }
	}

  @Override
  protected void createContents(@NotNull Shell parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      Composite panel = LayoutUtil.createComposite(parent);
      Composite details = this.buildDetails(panel);
      Control buttons = this.buildButtons(panel);
      DialogLayout.layout(details, buttons, panel);
    }
  }

	/**
	 * Accept is given the affirmation role and Reject the cancel role. Both buttons are registered
	 * with a PrefStore, which is applied before the default button is chosen.
	 */
	private Control buildButtons( Composite parent ) {
		DialogButtons buttons = new DialogButtons( parent );
		Button accept = buttons.addButton( new ButtonAction( this, "Accept", 2 ), ButtonRole.AFFIRMATION );
		Button reject = buttons.addButton( new ButtonAction( this, "Reject", -1 ), ButtonRole.CANCEL );
		PrefStore prefStore = PrefStore.create();
    prefStore.add( accept);
		prefStore.add( reject);
		prefStore.apply();
		// When rejectByDefault is true, Reject becomes the default button; otherwise Accept does.
		setDefaultButton( rejectByDefault ? reject : accept );
		return buttons.getControl();
	}

	/**
	 * The grid has three columns (fixed, gap, fill) and seven rows: one row followed by three
	 * gap-and-row pairs.
	 */
	private Composite buildDetails( Composite parent ) {
		Composite details = LayoutUtil.createComposite( parent );
		LabeledText server = LabeledText.create( "Server", details );
		server.setText( this.server.toString() );
		LabeledText md5 = LabeledText.create( "MD5 fingerprint", details );
		md5.setText( fingerprint.getMd5() );
		LabeledText sha = LabeledText.create( "SHA fingerprint", details );
		sha.setText( fingerprint.getSha() );
		FileChooserBinder layout = FileChooserBinder.create( details );
		layout.column();
		layout.gapColumn();
		layout.fillColumn();
		layout.row();
		layout.gapRow();
		layout.row();
		layout.gapRow();
		layout.row();
		layout.gapRow();
		layout.row();
		// The indices fit the declared grid only when read row first. Server, MD5 and SHA take
		// rows 2, 4 and 6 in column 0, below the field grid.
		layout.add( server, 2, 0 );
		layout.add( md5, 4, 0 );
		layout.add( sha, 6, 0 );
		// The field grid sits in row 0 and spans all three columns.
		layout.add( buildFieldGrid( details ), 0, 0, 1, 3 );
		return details;
	}

	/**
	 * Lays out three columns (fixed, wide gap, fill) and three rows (row, gap, fill row). The icon
	 * spans all three rows of the first column; the subject group sits in row 0 and the issuer
	 * group in row 2 of the fill column.
	 */
	private Composite buildFieldGrid( Composite parent ) {
		Composite fieldGrid = LayoutUtil.createComposite( parent );
		// A warning icon is shown when rejectByDefault is true, otherwise a question icon.
		Control icon = ( rejectByDefault ? BaseDialog.WARNING_ICON : BaseDialog.QUESTION_ICON ).createControl( fieldGrid );
		// The width is 500 times the scale factor for fieldGrid; for example, a factor of 2 gives
		// 1000.
		int box = 500 * TextPresenter.getScaleFactor( fieldGrid );
		Control subjectGroup = ControlFactory.createGroup( subject, ImageLoader.getInstance().forSubject(), box, fieldGrid );
		Control issuerGroup = ControlFactory.createGroup( issuer, ImageLoader.getInstance().forIssuer(), box, fieldGrid );
		FileChooserBinder layout = FileChooserBinder.create( fieldGrid );
		layout.column();
		layout.wideGapColumn();
		layout.fillColumn();
		layout.row();
		layout.gapRow();
		layout.fillRow();
		layout.add( icon, 0, 0, 3, 1, true, true, false, true );
		layout.add( subjectGroup, 0, 2 );
		layout.add( issuerGroup, 2, 2 );
		return fieldGrid;
	}

}
