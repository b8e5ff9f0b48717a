/*
 * Long-click listener that always returns true, so every long press counts as consumed and no
 * default long-press behavior runs.
 */
package app.bridge;

import android.view.View;

import cn.mivirix.app.ShellActivity;

import java.util.List;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
   @Override
   public final boolean onLongClick(View it) {
      List labels = ShellActivity.sizeLabels;
      return true;
   }
}
