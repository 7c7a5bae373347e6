/*
 * Gives the reversal screen the referenced-refund action. It delegates both non-null strings, as
 * given, to NavigationSchemaDirections.actionReferencedRefund and returns that action. It has no
 * instances.
 */
package cz.mivebex.tap.on.phone.display.screens.payment;

import androidx.annotation.NonNull;

import cz.mivebex.tap.on.phone.NavigationSchemaDirections;

public class ReversalFragmentDirections {
  private ReversalFragmentDirections() {
  }

  public static NavigationSchemaDirections.ActionReferencedRefund actionReferencedRefund(
      @NonNull String referencedTrxId, @NonNull String referencedTrxSTAN) {
    return NavigationSchemaDirections.actionReferencedRefund(referencedTrxId, referencedTrxSTAN);
  }
}
