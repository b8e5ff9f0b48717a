/*
 * Bundles three deferred actions on a DictionaryRepository into one callable, chosen by kind. Kind
 * 0 gets the session for the repository's app context from AppServices, kind 1 gets the keyboard
 * layout, and any other kind resets the repository's offline state.
 */
package app.ime;

import android.content.Context;

public final class ContextTask implements C.a_2 {
  public final int kind;
  public final DictionaryRepository owner;

  public ContextTask(DictionaryRepository dictionaryRepository, int i) {
    this.kind = i;
    this.owner = dictionaryRepository;
  }

  @Override
  public final Object a() {
    switch (this.kind) {
      case 0: {
        AppServices appComponents = AppServices.INSTANCE;
        Context appContext = owner.appContext;
        return appComponents.getSession(appContext);
      }
      case 1: {
        AppServices appComponents2 = AppServices.INSTANCE;
        Context appContext2 = owner.appContext;
        return appComponents2.getKeyboardLayout(appContext2);
      }
      // Every kind other than 0 and 1 ends up here: it clears the offline flag, zeroes
      // blockedUntil and returns Unit because there is no value to return.
      default: {
        DictionaryRepository dictionaryRepository = owner;
        dictionaryRepository.offline = false;
        dictionaryRepository.blockedUntil = 0L;
        return kotlin.Unit.INSTANCE;
      }
    }
  }
}
