/*
 * Lets the settings screen build the referenced-refund action. It forwards both non-null strings,
 * unchanged, to NavigationSchemaDirections.actionReferencedRefund and returns that action. It has
 * no instances.
 */
package cz.mivebex.tap.on.phone.display.screens;

import androidx.annotation.NonNull;

import cz.mivebex.tap.on.phone.NavigationSchemaDirections;

public class SettingsFragmentDirections {
  private SettingsFragmentDirections() {
  }

  public static NavigationSchemaDirections.ActionReferencedRefund actionReferencedRefund(
      @NonNull String referencedTrxId, @NonNull String referencedTrxSTAN) {
    return NavigationSchemaDirections.actionReferencedRefund(referencedTrxId, referencedTrxSTAN);
  }
}
