/*
 * Keeps square avatar icons per lowercased email and pixel size, giving each request a placeholder
 * at once and swapping in the real image once a background thread has fetched it. setGravatar runs
 * on the UI thread, records the pending request in two inverse maps and wakes the fetch thread.
 * processQueue picks one pending email and size under the monitor, then loads the image outside it
 * from an email-named file, an MD5-named file or the configured server, saving the download to
 * disk. The result goes back through ImageLoader.asyncExec, which caches the icon and updates the
 * matching requests. clear() only raises a flag; the fetch thread then resets icons, deletes
 * hash-named files and requests every avatar again.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.miratra.core.prop.BooleanProp;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AvatarCache {
	private static final Logger log = LoggerFactory.getLogger("norterex.gravatarCache");

	/**
	 * These settings are read once, when the class is initialized, so later changes to the
	 * properties are not seen here.
	 */
	private static final String cacheDirSetting = new AvatarCacheDirProp().getString();
	private static final String serverUrlSetting = new AvatarServerUrlProp().getValue();
	private static final String serverUrlClickSetting = new AvatarClickUrlProp().getValue();
	public static final int avatarSize = new AvatarSizeProp().getValue();
	public static final int smallAvatarSize = new AvatarSmallSizeProp().getValue();
	private static final BooleanProp useEmailInFileName = new AvatarUseEmailProp();

	/** Map<Email, Map<ScaledSize, AvatarIcon>> */
	private final Map imageCache = new HashMap();
	/**
	 * Lowercased email to the set of requests waiting for it; pendingByRequests is the inverse, so
	 * a request waits for at most one email at a time.
	 */
	private final Map pendingByEmail = new HashMap();
	private final Map pendingByRequests = new HashMap();
	/**
	 * clearCache walks this set to reset every request's icon and to request its avatar again.
	 */
	final Set requests = new HashSet();
	private final int scaleFactor;
	private final HttpConfig httpConfig;
	private final HttpContext httpContext;
	private final Display display;
	private final Path cacheDir;

	/**
	 * When false, loadImageData still reads files already on disk but skips the network fetch.
	 */
	private boolean enabled = true;
	private boolean clearRequested;
	private static AvatarCache shared;

	/** The program's cache (Log, Preferences > Privacy), made at the first use on the UI thread. */
	@NotNull
	public static synchronized AvatarCache getShared() {
		// Created lazily with the default HTTP settings and the program's directories.
		if (shared == null) {
			shared = new AvatarCache(new HttpConfig(null), new HttpContext(), Display.getDefault(), AppDirectories.INSTANCE);
		}
		return shared;
	}

	public AvatarCache(@NotNull HttpConfig httpConfig,
					   @NotNull HttpContext httpContext,
					   @NotNull Display display,
					   @NotNull AppDirectories settings) {
		this.httpConfig = httpConfig;
		this.httpContext = httpContext;
		this.display = display;
		Path customDir = null;
		// An empty setting means the default directory under the settings dir; a configured path
		// that is not an existing directory also falls back to it.
		if (cacheDirSetting.length() > 0) {
			customDir = PathUtils.toPath(cacheDirSetting);
		}
		if (customDir != null && !Files.isDirectory(customDir)) {
			log.warn("Cache directory does not exist (using default one): " + customDir.toString());
			customDir = null;
		}
		cacheDir = customDir != null ? customDir : settings.getSettingsDir().resolve("gravatar-cache");
		// Request sizes are multiplied by this, so images match device pixels.
		this.scaleFactor = TextPresenter.getScaleFactor(display);
		// Each instance starts its own fetch thread; as a daemon it does not keep the JVM alive.
		final Thread fetchThread = new FetchThread(this, "gravatar-fetching-thread");
		fetchThread.setPriority(Thread.MIN_PRIORITY);
		fetchThread.setDaemon(true);
		fetchThread.start();
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public synchronized void clear() {
		// The clearing itself runs later on the fetch thread, which this wakes.
		this.clearRequested = true;
		this.notifyAll();
	}

	/**
	 * Creates a request for an avatar image shown on the given control.
	 *
	 * @param control The control to be redrawn when the image is arrived.
	 * @param maxSize The maximum size of the image in pixels. Because we use square images, this is both, the maximum height and width.
	 * @param callback Use this callback to customize the action taken if the image has arrived.
	 *
	 * @return The request for the image in the requested size.
	 */
	public AvatarRequest request(@NotNull Control control, int maxSize, @NotNull Consumer callback) {
		// For example, 32 with a scale factor of 2 becomes a 64-pixel request.
		maxSize *= this.scaleFactor;

		return new AvatarRequest(this, control, maxSize, callback);
	}

	public Image getIcon(int maxSize) {
		return this.drawPlaceholder(maxSize * this.scaleFactor).image;
	}

	@NotNull
	private Map getEmailImages(@NotNull String email) {
		return (Map)this.imageCache.computeIfAbsent(email, (x) -> new HashMap());
	}

	private AvatarIcon drawPlaceholder(int maxSize) {
		// Placeholders live under the empty-email key by size; clearCache keeps this entry because
		// it removes only non-empty keys.
		Map emailImages = this.getEmailImages("");
		AvatarIcon placeholder = (AvatarIcon)emailImages.get(maxSize);
		if (placeholder == null) {
			ColorScheme colorScheme = ColorSchemes.get(this.display);
			Image image = new Image(this.display, maxSize, maxSize);
			GC gc = new GC(image);

			try {
				Color normal = (Color)Nulls.orDefault(colorScheme.getColor("shell.background"), gc.getBackground());
				Color highlight = (Color)Nulls.orDefault(colorScheme.getColor("shell.foreground"), gc.getForeground());
				gc.setBackground(normal);
				gc.fillRectangle(0, 0, maxSize, maxSize);
				// For example, a 64-pixel placeholder gets a 2-pixel outline.
				int stroke = maxSize / 32;
				gc.setAntialias(1);
				gc.setBackground(highlight);
				// The body oval runs from 5/8 of the height down past the bottom edge, so only its
				// top shows, as shoulders.
				gc.fillOval(maxSize / 8, 5 * maxSize / 8, 3 * maxSize / 4, maxSize);
				gc.setBackground(normal);
				gc.fillOval(maxSize / 8 + stroke, 5 * maxSize / 8 + stroke, 3 * maxSize / 4 - 2 * stroke, maxSize - 2 * stroke);
				gc.setBackground(normal);
				// This background-coloured disc, a stroke wider than the head, separates the head
				// outline from the body.
				gc.fillOval(maxSize / 4 - stroke, maxSize / 4 - stroke, maxSize / 2 + 2 * stroke, maxSize / 2 + 2 * stroke);
				gc.setBackground(highlight);
				gc.fillOval(maxSize / 4, maxSize / 4, maxSize / 2, maxSize / 2);
				gc.setBackground(normal);
				gc.fillOval(maxSize / 4 + stroke, maxSize / 4 + stroke, maxSize / 2 - 2 * stroke, maxSize / 2 - 2 * stroke);
			} finally {
				gc.dispose();
			}

			ImageLoader.getDisposer().register(image);
			placeholder = new AvatarIcon(image, "", (String)null);
			emailImages.put(maxSize, placeholder);
		}

		return placeholder;
	}

	synchronized void setGravatar(@NotNull String email, @NotNull AvatarRequest callback) {
		ImageLoader.assertUiThread();
		// Locale.US keeps cache keys and the MD5 input the same whatever the default locale is.
		final String natEmail = email.toLowerCase(Locale.US);
		if (log.isDebugEnabled()) {
			log.debug(() -> "request to set gravatar for " + natEmail + " on " + ConfigDefault.toDebugString(callback));
		}

		// A request still pending for a different email is detached first, so only its latest
		// email will update it; Check.isTrue asserts that it was in that email's set.
		String pendingMail = (String)this.pendingByRequests.get(callback);
		if (pendingMail != null) {
			if (pendingMail.equals(natEmail)) {
				log.debug(() -> "ignore, email already pending on " + ConfigDefault.toDebugString(callback));
				return;
			}

			log.debug(() -> "previous " + pendingMail + " was pending on " + ConfigDefault.toDebugString(callback));
			Check.isTrue(((Set)Check.notNull((Set)this.pendingByEmail.get(pendingMail))).remove(callback));
			this.pendingByRequests.remove(callback);
		}

		// The cache is looked up by the request's own size, so one email can have several cached
		// icons.
		Map sizeToIcons = (Map)this.imageCache.get(natEmail);
		if (sizeToIcons != null) {
			AvatarIcon icon = (AvatarIcon)sizeToIcons.get(callback.size);
			if (icon != null) {
				log.debug(() -> "using cached icon for " + natEmail);
				callback.setIcon(icon, true);
				return;
			}
		}

		// The request shows a placeholder tagged with the email and no click URL until the fetch
		// completes.
		callback.setIcon(new AvatarIcon(this.drawPlaceholder(callback.size).image, natEmail, (String)null), true);
		this.pendingByRequests.put(callback, natEmail);
		Set emailRequests = (Set)this.pendingByEmail.computeIfAbsent(natEmail, (x) -> new HashSet());
		emailRequests.add(callback);
		if (log.isDebugEnabled()) {
			log.debug(() -> natEmail + " scheduled on " + ConfigDefault.toDebugString(callback));
		}

		// Wakes processQueue if it waits because nothing was pending.
		this.notifyAll();
	}

	final void processQueue() {
		try {
			// Runs until interrupted; each pass handles either one email and size or one clear.
			while (true) {
				ConfirmActionPair request = null;
				synchronized (this) {
					while (true) {
						if (!this.clearRequested) {
							// Takes the first email that still has a waiting request and uses that
							// request's size; emails whose sets have emptied are dropped on the
							// way.
							Iterator pendingIterator = this.pendingByEmail.entrySet().iterator();

							while (pendingIterator.hasNext()) {
								Map.Entry pendingEntry = (Map.Entry)pendingIterator.next();
								String emailAddr = (String)pendingEntry.getKey();
								Set callbacks = (Set)pendingEntry.getValue();
								Iterator callbackIterator = callbacks.iterator();
								if (callbackIterator.hasNext()) {
									AvatarRequest callback = (AvatarRequest)callbackIterator.next();
									request = new ConfirmActionPair(emailAddr, callback.size);
									break;
								}

								pendingIterator.remove();
							}

							if (request != null) {
								break;
							}

							// Waits only when nothing is pending; otherwise the scan is repeated.
							if (this.pendingByEmail.isEmpty()) {
								this.wait();
							}
							continue;
						}

						// A clear takes priority over pending fetches: request stays null, so
						// clearCache runs next.
						this.clearRequested = false;
						break;
					}
				}

				// Loading happens outside the monitor, so setGravatar on the UI thread is not
				// blocked during disk or network I/O.
				if (request == null) {
					this.clearCache();
				} else {
					final String email = (String)request.first;
					final int size = (Integer)request.second;
					// md5Hex returns null only if MD5 or CP1252 is unavailable; then no image is
					// loaded and there is no click URL.
					final String md5 = md5Hex(email);
					ImageData imageData = null;
					final String serverUrl;
					if (md5 != null) {
						imageData = this.loadImageData(email, md5, size);
						serverUrl = this.formatUrl(md5, serverUrlClickSetting, size);
					} else {
						serverUrl = null;
					}

					final ImageData finalImageData = imageData;
					// The Image is built and cached inside the task run through
					// ImageLoader.asyncExec, under the same monitor as setGravatar.
					ImageLoader.asyncExec(() -> {
						synchronized (this) {
							Image image = null;
							if (finalImageData != null) {
								image = new Image(this.display, finalImageData);
								ImageLoader.getDisposer().register(image);
							}

							AvatarIcon icon = new AvatarIcon(image != null ? image : this.drawPlaceholder(size).image, email, serverUrl);
							// A placeholder is also cached on failure, so this email and size are
							// not fetched again until the next clear.
							this.getEmailImages(email).put(size, icon);
							log.debug(() -> "cached icon for " + email);
							Set callbacks = (Set)this.pendingByEmail.get(email);
							if (callbacks != null) {
								Iterator callbackIterator = callbacks.iterator();

								while (true) {
									while (callbackIterator.hasNext()) {
										AvatarRequest callback = (AvatarRequest)callbackIterator.next();
										// Only requests of the fetched size finish here; others
										// stay pending, and a later pass fetches them at their own
										// size.
										if (callback.size != size) {
											continue;
										}

										log.debug(() -> "set icon for " + email + " on " + ConfigDefault.toDebugString(callback));
										// On failure the request keeps the placeholder that
										// setGravatar gave it, but it is still removed from
										// pending.
										if (image != null) {
											callback.setIcon(icon, true);
										}

										this.pendingByRequests.remove(callback);
										callbackIterator.remove();
									}

									// The email entry stays while requests of other sizes still
									// wait for it.
									if (callbacks.isEmpty()) {
										this.pendingByEmail.remove(email);
									}
									break;
								}
							}
						}
					});
				}
			}
		} catch (InterruptedException e) {
			log.error("interrupted", e);
		}
	}

	private void clearCache() {
		// On the UI thread, every request falls back to a placeholder, all cached icons except
		// placeholders are dropped, and the request-to-email map is emptied.
		ImageLoader.asyncExec(() -> {
			Iterator requestsIterator = this.requests.iterator();

			while (requestsIterator.hasNext()) {
				AvatarRequest callback = (AvatarRequest)requestsIterator.next();
				callback.setIcon(this.drawPlaceholder(callback.size), false);
			}

			this.imageCache.entrySet().removeIf((x) -> {
				return ((String)((Map.Entry)x).getKey()).length() > 0;
			});
			this.pendingByRequests.clear();
		});
		Iterator imageCacheIterator = ProcessUtils.listFiles(this.cacheDir).iterator();

		Path path;
		while (imageCacheIterator.hasNext()) {
			path = (Path)imageCacheIterator.next();

			// Names containing "@", as email-based names do when the email has one, are kept;
			// hash-named files are deleted.
			if (path.getFileName().toString().contains("@")) {
				log.info("Skipping cache file " + path);
				continue;
			}

			try {
				Files.deleteIfExists(path);
				log.info("Deleted cached file " + path);
			} catch (IOException e) {
				log.warn("Failed to delete cached file " + path, e);
			}
		}

		// Requests each avatar again, so icons are fetched afresh now that the hash-named files
		// are gone.
		ImageLoader.asyncExec(() -> {
			Iterator it = this.requests.iterator();

			while (it.hasNext()) {
				AvatarRequest request = (AvatarRequest)it.next();
				this.setGravatar(request.email, request);
			}
		});
	}

	@Nullable
	private ImageData loadImageData(String email, String md5, int size) {

		// For example, size 64 gives files named like "<md5> 64.jpg".
		String filePostfix = " " + size + ".jpg";

		//load email if exists
		try {
			// The email-named file is tried first; resolveCacheFile gives null for names that
			// leave the cache directory, and characters illegal in paths raise
			// InvalidPathException.
			Path cacheFile = this.resolveCacheFile(email + filePostfix);
			if (cacheFile != null && Files.isRegularFile(cacheFile)) {
				try {
					try (final InputStream stream = Files.newInputStream(cacheFile)) {
						return new ImageData(stream);
					}
				} catch (Exception e) {
					log.error("Failed to load " + cacheFile);
					// A file that cannot be decoded is deleted, so a later attempt downloads it
					// again.
					PathUtils.deleteFile(cacheFile);
				}
			}
		} catch (InvalidPathException e) {
			log.warn("Could not read image from file for email "+ LineSeparatorDetector.mask(email, true));
		}

		//load hash if exists
		Path cacheFile = this.cacheDir.resolve(md5 + filePostfix);
		if (Files.isRegularFile(cacheFile)) {
			try {
				try (final InputStream stream = Files.newInputStream(cacheFile)) {
					return new ImageData(stream);
				}
			} catch (Exception e) {
				log.error("Failed to load " + cacheFile);
				PathUtils.deleteFile(cacheFile);
			}
		}

		if (!this.enabled) {
			log.debug(() -> "gravatar cache disabled.");
			return null;
		} else {
			String urlString = this.formatUrl(md5, serverUrlSetting, size);
			if (urlString == null) {
				return null;
			} else {
				// A download is saved under the email-based name only if the setting is on,
				// otherwise under the hash name; a null result from resolveCacheFile means the
				// download is not saved.
				if (useEmailInFileName.getValue()) {
					cacheFile = this.resolveCacheFile(email + filePostfix);
				}

				try {
					Files.createDirectories(this.cacheDir);
				} catch (IOException e) {
					log.warn("Failed to create cache directory " + this.cacheDir, e);
					// Without a directory the download is read without being written to disk.
					cacheFile = null;
				}

				// The authenticator gets the main window, fetched synchronously on the UI thread.
				try (final InputStream inputStream = this.cacheStream(cacheFile, HttpConnections.open(new URL(urlString), new HttpTimeouts(10000, 10000), this.httpConfig, new HttpAuthenticator(this.httpContext, ImageLoader.syncExec(ImageLoader.getApplication()::getMainWindow, null))).getInputStream())) {
					return new ImageData(inputStream);
				} catch (Exception e) {
					log.error("could not read " + urlString, e);
					// Deletes the partly written file so a truncated image is not read from cache
					// later.
					if (cacheFile != null) {
						PathUtils.deleteFile(cacheFile);
					}

					return null;
				}
			}
		}
	}

	@Nullable
	private Path resolveCacheFile(@NotNull String fileName) {
		// Both paths are normalized before the check, so an email such as "../x" giving "../x
		// 64.jpg" resolves outside the base and is rejected; equality with the base is rejected as
		// well.
		final Path base = this.cacheDir.toAbsolutePath().normalize();
		final Path file = base.resolve(fileName).normalize();
		if (!file.startsWith(base) || file.equals(base)) {
			log.warn("Ignoring cache file name outside of cache directory: " + LineSeparatorDetector.mask(fileName, true));
			return null;
		}
		return file;
	}

	private InputStream cacheStream(@Nullable Path cacheFile, InputStream inputStream) throws IOException {
		if (cacheFile != null) {
			Files.createDirectories(cacheFile.getParent());
			// The tee copies bytes into the file as ImageData reads them from the connection.
			return new TeeInputStream(inputStream, Files.newOutputStream(cacheFile));
		} else {
			return inputStream;
		}
	}

	@Nullable
	private String formatUrl(String md5, String serverUrl, int size) {
		try {
			// {0} gets the hash and {1} the size; a malformed pattern yields null instead of an
			// exception.
			return MessageFormat.format(serverUrl, md5, String.valueOf(size));
		} catch (IllegalArgumentException e) {
			log.error("error formatting " + serverUrl, e);
			return null;
		}
	}

	@Nullable
	private static String md5Hex(String s) {
		byte[] md5 = md5(s);
		if (md5 == null) {
			return null;
		} else {
			return toHex(md5);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();

		for (byte b : bytes) {
			// The high nibble goes first; the sign extension of b >> 4 is removed by the & 15
			// mask, e.g. byte 0xAB (-85) gives -6 & 15 = 10, 'a', then -85 & 15 = 11, 'b'.
			appendHexDigit(b >> 4, sb);
			appendHexDigit(b, sb);
		}

		return sb.toString();
	}

	private static void appendHexDigit(int nibble, StringBuilder sb) {
		sb.append("0123456789abcdef".charAt(nibble & 15));
	}

	@Nullable
	private static byte[] md5(String s) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// The lowercased email is hashed as CP1252 bytes; either lookup failing returns null.
			return md5.digest(s.getBytes("CP1252"));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			return null;
		}
	}

}
