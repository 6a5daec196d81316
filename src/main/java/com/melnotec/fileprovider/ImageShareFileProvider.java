/*
 * FileProvider subclass with no own members, for image sharing.
 */
package com.melnotec.fileprovider;

import androidx.core.content.FileProvider;

public class ImageShareFileProvider extends FileProvider {
}
