/*
 * Holds a realm name with the MD5 and SHA fingerprints of an X.509 certificate, and moves them to
 * and from a SettingsNode. Instances come either from a certificate through fromCertificate, which
 * leaves the store null until saveTo is called, or from load, which reads an existing node and
 * keeps it. saveTo writes the three string keys and binds the instance to the node it was given,
 * so getStore returns the node last loaded from or saved to.
 */
package norterex;

import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CertificateFingerprint implements Realm {

	/**
	 * Compares only the two fingerprint strings and ignores the realm; both must match, so equal
	 * md5 values with different sha values give false. Both arguments must be non-null.
	 */
	public static boolean sameFingerprint( CertificateFingerprint first, CertificateFingerprint second ) {
		boolean result = true;
		if( !first.md5.equals( second.md5 ) ) {
			result = false;
		}
		if( !first.sha.equals( second.sha ) ) {
			result = false;
		}
		return result;
	}

	/**
	 * Both fingerprints are computed by CustomTrustManager from the same certificate, and the
	 * result has no store yet.
	 */
	public static CertificateFingerprint fromCertificate( String realm, X509Certificate x509Certificate ) {
		return new CertificateFingerprint( realm,
																			 CustomTrustManager.getFingerprint( x509Certificate, "MD5" ),
																			 CustomTrustManager.getFingerprint( x509Certificate, "SHA" ) );
	}

	/**
	 * The value under "url" is first moved to "realm", so nodes that still use that key load too.
	 * If any of the three keys is missing, the result is null rather than a partly filled object.
	 */
	public static @Nullable CertificateFingerprint load( SettingsNode store ) {
		store.renameKey( "url", "realm" );
		String realm = store.getString( "realm", null );
		String md5 = store.getString( "md5", null );
		String sha = store.getString( "sha", null );
		if( realm == null || md5 == null || sha == null ) {
			return null;
		}
		return new CertificateFingerprint( store, realm, md5, sha );
	}

	private final String realm;
	private final String md5;
	private final String sha;
	/**
	 * Null until the object is loaded from a node or saved to one.
	 */
	@Nullable private SettingsNode store;

	private CertificateFingerprint( SettingsNode store, String realm, String md5, String sha ) {
		this( realm, md5, sha );
		this.store = store;
	}

	private CertificateFingerprint( @Nullable String realm, @Nullable String md5, @Nullable String sha )  {
		this.realm = realm;
		this.md5 = md5;
		this.sha = sha;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append( realm ).append( " (md5=" ).append( md5 ).append( ";sha=" ).append( sha ).append( ")" );
		return result.toString();
	}

	@Override
	public String getRealm() {
		return realm;
	}

  @Override
  @Nullable
  public SettingsNode getStore() {
    return this.store;
  }

  @Override
  public void saveTo(@NotNull SettingsNode store) {
    if (store == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      // The node is bound before the keys are written, so getStore returns it afterwards.
      this.store = store;
      store.putString("realm", this.realm);
      store.putString("md5", this.md5);
      store.putString("sha", this.sha);
    }
  }

	public String getMd5() {
		return md5;
	}

	public String getSha() {
		return sha;
	}


}
