/*
 * Holds empty containers created together: an access-ordered map, three sets from
 * UpdateHelper.newLruSet and a list of pending words.
 */
package keyboard;

import app.io.UpdateHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public final class FileCache {
   public final LinkedHashMap lruCache;
   public final Set languageSet;
   public final Set ignoreSet;
   public final ArrayList pendingWords;
   public final Set wordSet;

   public FileCache() {
      // Access order puts the least recently used entry first; no size cap is set on this map
      // here.
      this.lruCache = new LinkedHashMap<>(256, 0.75F, true);
      Set punctuation = InputController.punctuation;
      this.wordSet = UpdateHelper.newLruSet();
      this.languageSet = UpdateHelper.newLruSet();
      this.ignoreSet = UpdateHelper.newLruSet();
      this.pendingWords = new ArrayList();
   }
}
