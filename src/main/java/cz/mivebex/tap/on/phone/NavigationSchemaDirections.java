/*
 * Builds the navigation action for a referenced refund. The static factory wraps the referenced
 * transaction id and STAN in an ActionReferencedRefund, which gives the navigation component the
 * action id and the arguments as a Bundle.
 */
package cz.mivebex.tap.on.phone;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

/**
 * The global actions of the navigation_schema graph; every destination's Directions class hands
 * out the refund action from here.
 */
public class NavigationSchemaDirections {
  /**
   * Only static members are used, so no instance is ever made.
   */
  private NavigationSchemaDirections() {
  }

  @NonNull
  public static ActionReferencedRefund actionReferencedRefund(@NonNull String referencedTrxId,
      @NonNull String referencedTrxSTAN) {
    return new ActionReferencedRefund(referencedTrxId, referencedTrxSTAN);
  }

  public static class ActionReferencedRefund implements NavDirections {
    /**
     * Holds both arguments under their Bundle keys and is filled once, by the constructor.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionReferencedRefund(@NonNull String referencedTrxId,
        @NonNull String referencedTrxSTAN) {
      // The checks run in order, so a null id throws before the STAN is looked at and nothing is
      // stored.
      if (referencedTrxId == null) {
        throw new IllegalArgumentException("Argument \"referencedTrxId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("referencedTrxId", referencedTrxId);
      if (referencedTrxSTAN == null) {
        throw new IllegalArgumentException("Argument \"referencedTrxSTAN\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("referencedTrxSTAN", referencedTrxSTAN);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Builds a new Bundle on each call; both keys are always present, since the constructor
      // either stores both or throws.
      Bundle __result = new Bundle();
      if (arguments.containsKey("referencedTrxId")) {
        String referencedTrxId = (String) arguments.get("referencedTrxId");
        __result.putString("referencedTrxId", referencedTrxId);
      }
      if (arguments.containsKey("referencedTrxSTAN")) {
        String referencedTrxSTAN = (String) arguments.get("referencedTrxSTAN");
        __result.putString("referencedTrxSTAN", referencedTrxSTAN);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_referenced_refund;
    }
  }
}
