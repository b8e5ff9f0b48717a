/*
 * Implements CandidateSource as a backend with no data: it reports itself neither ready nor
 * loaded, accepts no word, and answers every lookup with nothing.
 */
package keyboard;

import app.action.CandidateSource;
import app.action.Gloss;
import app.action.WordCard;
import kotlin.collections.EmptyList;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class EmptySpellBackend implements CandidateSource {
   @Override
   public final boolean isReady() {
      return false;
   }

   /**
    * Rejects every word in every language once both arguments pass their null checks.
    */
   @Override
   public final boolean accepts(String word, String language) {
      Intrinsics.checkNotNullParameter(word, "word");
      Intrinsics.checkNotNullParameter(language, "language");
      return false;
   }

   @Override
   public final boolean isLoaded() {
      return false;
   }

   /**
    * Candidate and prediction lookups return null while readings returns the shared empty list, so
    * the two empty answers differ in shape; gloss and card also return null.
    */
   @Override
   public final List candidates(String language, ArrayList list) {
      Intrinsics.checkNotNullParameter(language, "language");
      return null;
   }

   @Override
   public final List readings(String word, String hint, String language) {
      return EmptyList.INSTANCE;
   }

   @Override
   public final Gloss gloss(String word, String hint, String language) {
      Intrinsics.checkNotNullParameter(word, "word");
      Intrinsics.checkNotNullParameter(language, "language");
      return null;
   }

   @Override
   public final WordCard card(String word, String language) {
      return null;
   }

   @Override
   public final List predict(String language, ArrayList list) {
      Intrinsics.checkNotNullParameter(language, "language");
      return null;
   }
}
