/*
 * Loads icons and images from classpath resources. loadIcon looks a name up relative to
 * defaultClass when that is set, then falls back to ImageLoader itself, and returns null if
 * neither finds it. getIcons fills one shared static list of window icons on first use from the
 * PNG names in resIcons, and later calls return that same list. loadScaledImage reads an image
 * with ImageIO and redraws it at a new size.
 */
package de.syvalio.post.gui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ImageLoader {
	
	private static final String resIconPath = "res/";
	private static final String[] resIcons = {"icon_16", "icon_24", "icon_32", "icon_48", 
		"icon_64", "icon_96", "icon_128", "icon_256", "icon_512","icon_16_8", "icon_24_8", 
        "icon_32_8", "icon_48_8","icon_64_8", "icon_16_4", "icon_32_4"};
	
	private static final List<Image> iconList = new ArrayList<Image>(resIcons.length);
	private static final Pattern PACKAGE_TO_PATH_PATTERN = Pattern.compile(".", Pattern.LITERAL);
	
	protected static Class<?> defaultClass = null;

	public static ImageIcon loadIcon(String name) {

		ImageIcon image = null;
		if (defaultClass != null) {
			image = getImage(defaultClass,name);
		} 
		if (image == null) {
			image = getImage(ImageLoader.class, name);
		}
		return image;
	}

	private static ImageIcon getImage (Class<?> aClass, String name) {
		// Names without a leading slash resolve against the package of aClass.
		URL imgURL = aClass.getResource(name);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} 
		return null;
	}
	
	public static Image loadScaledImage (String name, int width, int height) {
		return loadScaledImage(ImageLoader.class, name, width, height);
	}
	
	public static Image loadScaledImage (Class<?> aClass, String name, int width, int height) {
		URL imgURL = aClass.getResource(name);
		if (imgURL != null) {
			try {
				BufferedImage source = ImageIO.read(imgURL);
				// A nonpositive side takes the other side's factor, which keeps the aspect ratio:
				// a 200x100 source with width 50 and height 0 gives sx = sy = 0.25 and a 50x25
				// result. If both sides are nonpositive, the source is returned unscaled. The
				// scaled result has no alpha channel.
				if (width <= 0 && height <= 0) {
					return source;
				}
				double sx = (double) width/source.getWidth();
				double sy = (double) height/source.getHeight();
				if (width <= 0) {
					sx = sy;
				}
				if (height <= 0) {
					sy = sx;
				}
				BufferedImage dest = new BufferedImage((int)(sx*source.getWidth()),(int)(sy*source.getHeight()), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = dest.createGraphics();
				
				AffineTransform at =AffineTransform.getScaleInstance(sx, sy);
		        g.drawRenderedImage(source, at);
				g.dispose();
				return dest;
			} catch (IOException e) {
				return null;
			} 
		} 
		return null;
	}

	public static synchronized List<Image> getIcons() {
		// The list is filled only once, so whichever public getIcons overload runs first fixes the
		// path. If no icon is found, the list stays empty and the next call tries again.
		if (iconList.isEmpty() ) {
			iconList.addAll(getIcons(resIconPath, resIcons));
		}
		return iconList;
	}

	public static synchronized List<Image> getIcons(Package resourcePackage) {
		if (iconList.isEmpty() ) {
			// The LITERAL pattern replaces real dots rather than matching any character, so
			// "de.syvalio.post" gives "/de/syvalio/post/".
			String resPath = "/" + PACKAGE_TO_PATH_PATTERN.matcher(resourcePackage.getName()).replaceAll("/")+'/';
			iconList.addAll(getIcons(resPath, resIcons));
		}
		return iconList;
	}


	protected static synchronized List<Image> getIcons(String iconPath, String...resIcons) {
		List<Image> iconList = new ArrayList<Image>(resIcons.length);
		for (String path : resIcons) {
			ImageIcon icon = loadIcon( iconPath + path + ".png");
			if (icon != null) {
				iconList.add(icon.getImage());
			}
		}
		return iconList;
	}

}
