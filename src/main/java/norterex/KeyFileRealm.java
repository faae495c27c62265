/*
 * Ties a realm name to a private key file path and a trusted flag, and stores them in a
 * SettingsNode under "realm" and "file". load reads a node and marks the result trusted. When the
 * node has no path, load asks pathProvider for "privateKey" and writes the answer back. create
 * makes an untrusted realm with no store. setPath writes to the bound store right away, while
 * saveTo never writes the trusted flag.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class KeyFileRealm implements Realm {

	/**
	 * Copies the trust flag and path from another realm under a new name. The store stays null, so
	 * nothing is written until saveTo is called.
	 */
	public static KeyFileRealm withRealm( String realm, KeyFileRealm realmWithPrivateKey ) {
		KeyFileRealm result = new KeyFileRealm( realm );
		result.trusted = realmWithPrivateKey.trusted;
		result.path = realmWithPrivateKey.path;
		return result;
	}

	/**
	 * A missing realm gives null. A missing path gives null too, unless the provider returns one.
	 * Every realm returned by load is trusted.
	 */
	public static @Nullable KeyFileRealm load( SettingsNode store, Function pathProvider ) {
		store.renameKey( "url", "realm" );
		String realm = store.getString( "realm", null );
		if( realm == null ) {
			return null;
		}
		Path path = SettingsPaths.getPath( "file", store );
		if( path == null ) {
			path = ( Path )pathProvider.apply( "privateKey" );
			if( path == null ) {
				return null;
			}
			// The provided path is written back, so later loads find it under "file".
			SettingsPaths.setPath( "file", path, store );
		}
		KeyFileRealm result = new KeyFileRealm( store, realm, path );
		result.trusted = true;
		return result;
	}

	private final String realm;
	@Nullable private SettingsNode store;
	/**
	 * False for realms made by create; load sets it to true and withRealm copies it.
	 */
	private boolean trusted;
	private Path path;

	private KeyFileRealm( String realm ) {
		this.realm = realm;
		this.store = null;
	}

	private KeyFileRealm( SettingsNode store, String realm, Path path ) {
		this.store = store;
		this.realm = realm;
		this.path = path;
	}

  public static KeyFileRealm create(@NotNull String realm) {
    if (realm == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      return new KeyFileRealm(realm);
    }
  }

	@Override
	public String getRealm() {
		return realm;
	}

	@Override
	public @Nullable SettingsNode getStore() {
		return store;
	}

  /**
   * Writes the realm and path and binds this node; the trusted flag is not written.
   */
  @Override
  public void saveTo(@NotNull SettingsNode store) {
    if (store == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      this.store = store;
      store.putString( "realm", realm );
      SettingsPaths.setPath( "file", path, store );
    }
  }

	public Path getPath() {
		return path;
	}

	/**
	 * If a store is bound, the new path is saved at once.
	 */
	public synchronized void setPath( Path path ) {
		this.path = path;
		if( store != null ) {
			SettingsPaths.setPath( "file", path, store );
		}
	}

	public synchronized boolean isTrusted() {
		return trusted;
	}

	public synchronized void setTrusted( boolean trusted ) {
		this.trusted = trusted;
	}

}
