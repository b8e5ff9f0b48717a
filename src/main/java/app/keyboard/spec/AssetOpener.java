/*
 * Opens an asset by path as a stream; may throw IOException.
 */
package app.keyboard.spec;

import java.io.IOException;
import java.io.InputStream;

public interface AssetOpener {
   InputStream open2(String path) throws IOException;
}
