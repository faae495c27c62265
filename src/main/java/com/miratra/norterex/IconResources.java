/*
 * Loads every image set in a fixed order, then prepares the application symbol image and the
 * window icons and hands the icons to the message box. The static fields stay null until
 * initialize has run, so the getters return null before then.
 */
package com.miratra.norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

import norterex.AbstractImageProvider;
import norterex.ActionImages;
import norterex.Check;
import norterex.CommonImages;
import norterex.DialogImages;
import norterex.GitImages;
import norterex.ImageLoader;
import norterex.Icons;
import norterex.MessageBox;
import norterex.OverlayImages;
import norterex.Platform;
import norterex.ToolImages;
import norterex.TreeImages;
import norterex.WindowProvider;

/**
 * Loads the image sets and holds the symbol image and the window icons.
 */
public final class IconResources extends AbstractImageProvider {
	private static Image symbolImage;
	private static Set iconSizes;

	public static void initialize() {
		CommonImages.load();
		ActionImages.load();
		TreeImages.load();
		AbstractImageProvider.loadDefaults();
		Icons.initialize();
		GitImages.loadImages();
		OverlayImages.load();
		ToolImages.load();
		DialogImages.load();

		final Rectangle frameSize = WindowProvider.getWindowImage().getBounds();
		final Rectangle treeSize = TreeImages.getTreeImage().getBounds();
		Check.verify(frameSize.width, treeSize.height);
		Check.verify(frameSize.width, treeSize.height);

		// Requested with throwIfMissing set, unlike the window icons below.
		symbolImage = loadIcon("symbol-48");

		// Window icons for sizes 16, 24, 32, 64 and 128, in this order.
		final List icons = new ArrayList();
		icons.add(createIcon(16));
		icons.add(createIcon(24));
		icons.add(createIcon(32));
		icons.add(createIcon(64));
		icons.add(createIcon(128));

		// The set holds the same images as the list, so equal entries collapse into one; callers
		// get a read-only view.
		iconSizes = Collections.unmodifiableSet(new HashSet(icons));

		MessageBox.setImages(icons);
	}

	public static Image getSymbolImage() {
		return symbolImage;
	}

	public static Set getIconSizes() {
		return iconSizes;
	}

	private static Image createIcon(int size) {
		final StringBuilder resourceNameBuilder = new StringBuilder();
		resourceNameBuilder.append("icon-");
		resourceNameBuilder.append(size);
		// Example: size 32 with glass style gives the name icon-32-glass, otherwise icon-32; these
		// icons are loaded without throwIfMissing.
		if (Platform.isGlassStyle()) {
			resourceNameBuilder.append("-glass");
		}
		return loadImage(resourceNameBuilder.toString(), false);
	}

	private static Image loadIcon(String name) {
		return loadImage(name, true);
	}

	private static Image loadImage(String name, boolean throwIfMissing) {
		// Every name is resolved under one fixed images folder through the provider from
		// ImageLoader.
		return ImageLoader.getImageProvider().getImage("/images/smarthgit/" + name, throwIfMissing);
	}
}
