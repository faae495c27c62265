package com.miratra.core.prop;

/**
 * Base of the image-buffer option of the table-like components; its description is the annotation on the subclass.
 */
public abstract class ImageBufferProperty {
}
