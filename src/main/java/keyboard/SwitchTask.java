package keyboard;

import kotlin.Unit;

/**
 * 针对 KeyboardView 的延迟操作，由 kind 选择具体执行哪一项。
 */
public final class SwitchTask implements C.a_2 {
   /**
    * Kinds 0 to 5 select fixed actions; any other value runs the default branch.
    */
   public final int kind;
   public final KeyboardView owner;

   public SwitchTask(KeyboardView owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object execute() {
      switch(this.kind) {
         case 0:
            // While an adjustment is pending, the commit result is ignored. Otherwise a successful
            // commit also ends the adjustment.
            if (this.owner.adjustmentPending) {
               this.owner.saveAdjustment();
            } else if (this.owner.saveAdjustment()) {
               this.owner.closeAdjustment();
            }

            return Unit.INSTANCE;
         case 1:
            this.owner.onGestureGuideDismissed.execute();
            return Unit.INSTANCE;
         case 2:
            KeyboardView view = this.owner;
            view.render(view.controller.state);
            return Unit.INSTANCE;
         case 3:
            // Kinds 3 and 4 return an object instead of Unit.
            return new KeyAccessibilityProvider(this.owner.controller.state.heightPercent, 0);
         case 4:
            return this.owner.tools;
         case 5:
            this.owner.saveAdjustment();
            return Unit.INSTANCE;
         default:
            KeyboardView target = this.owner;
            LexiconEntry entry = target.adjustment;
            // The draft is reset to the default height and offset 0 before startAdjustment. With
            // no adjustment entry, start and commit still run.
            if (entry != null) {
               entry.position = new KeyAccessibilityProvider(entry.keys, 0);
            }

            target.startAdjustment();
            this.owner.saveAdjustment();
            return Unit.INSTANCE;
      }
   }
}
