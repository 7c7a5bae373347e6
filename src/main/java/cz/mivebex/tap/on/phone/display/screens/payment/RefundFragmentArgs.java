/*
 * Holds the refund screen's two string arguments, a referenced transaction id and its STAN, in a
 * map keyed by argument name. Instances come from fromBundle, which reads and validates a
 * navigation Bundle, or from the nested Builder. Both paths reject a missing or null value, so
 * every instance holds both keys. toBundle writes the values back under the same keys, so
 * fromBundle(args.toBundle()) equals args. equals, hashCode and toString all read through the two
 * getters.
 */
package cz.mivebex.tap.on.phone.display.screens.payment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class RefundFragmentArgs implements NavArgs {
  /**
   * Raw map from argument name to String value. The getters cast on read, so only Strings may be
   * stored under these keys.
   */
  private final HashMap arguments = new HashMap();

  private RefundFragmentArgs() {
  }

  private RefundFragmentArgs(HashMap argumentsMap) {
    arguments.putAll(argumentsMap);
  }

  @NonNull
  public static RefundFragmentArgs fromBundle(@NonNull Bundle bundle) {
    RefundFragmentArgs __result = new RefundFragmentArgs();
    // The class loader is set before any value is read, so unparceling the Bundle uses this
    // class's loader.
    bundle.setClassLoader(RefundFragmentArgs.class.getClassLoader());
    // The id is checked first, so a Bundle missing both keys fails naming referencedTrxId. A key
    // that is present but holds null fails just like an absent one.
    if (bundle.containsKey("referencedTrxId")) {
      String referencedTrxId;
      referencedTrxId = bundle.getString("referencedTrxId");
      if (referencedTrxId == null) {
        throw new IllegalArgumentException("Argument \"referencedTrxId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("referencedTrxId", referencedTrxId);
    } else {
      throw new IllegalArgumentException("Required argument \"referencedTrxId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("referencedTrxSTAN")) {
      String referencedTrxSTAN;
      referencedTrxSTAN = bundle.getString("referencedTrxSTAN");
      if (referencedTrxSTAN == null) {
        throw new IllegalArgumentException("Argument \"referencedTrxSTAN\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("referencedTrxSTAN", referencedTrxSTAN);
    } else {
      throw new IllegalArgumentException("Required argument \"referencedTrxSTAN\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  public String getReferencedTrxId() {
    return (String) arguments.get("referencedTrxId");
  }

  @NonNull
  public String getReferencedTrxSTAN() {
    return (String) arguments.get("referencedTrxSTAN");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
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
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    RefundFragmentArgs that = (RefundFragmentArgs) object;
    // Presence is compared before value, so a missing key and a key mapped to null count as
    // different. Values are compared with String.equals in a null-safe way.
    if (arguments.containsKey("referencedTrxId") != that.arguments.containsKey("referencedTrxId")) {
      return false;
    }
    if (getReferencedTrxId() != null ? !getReferencedTrxId().equals(that.getReferencedTrxId()) : that.getReferencedTrxId() != null) {
      return false;
    }
    if (arguments.containsKey("referencedTrxSTAN") != that.arguments.containsKey("referencedTrxSTAN")) {
      return false;
    }
    if (getReferencedTrxSTAN() != null ? !getReferencedTrxSTAN().equals(that.getReferencedTrxSTAN()) : that.getReferencedTrxSTAN() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Combines the two string hashes with multiplier 31, giving 961 + 31*h(id) + h(stan) with int
    // overflow wrapping. For example, id "a" (97) and STAN "b" (98) give 961 + 3007 + 98 = 4066.
    int result = 1;
    result = 31 * result + (getReferencedTrxId() != null ? getReferencedTrxId().hashCode() : 0);
    result = 31 * result + (getReferencedTrxSTAN() != null ? getReferencedTrxSTAN().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "RefundFragmentArgs{"
        + "referencedTrxId=" + getReferencedTrxId()
        + ", referencedTrxSTAN=" + getReferencedTrxSTAN()
        + "}";
  }

  /**
   * Mutable counterpart used to create or modify arguments. Setters return the builder for
   * chaining and reject null the same way fromBundle does.
   */
  public static class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(RefundFragmentArgs original) {
      // Copies the original's map, so changes made through this builder never reach the original.
      this.arguments.putAll(original.arguments);
    }

    public Builder(@NonNull String referencedTrxId, @NonNull String referencedTrxSTAN) {
      if (referencedTrxId == null) {
        throw new IllegalArgumentException("Argument \"referencedTrxId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("referencedTrxId", referencedTrxId);
      if (referencedTrxSTAN == null) {
        throw new IllegalArgumentException("Argument \"referencedTrxSTAN\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("referencedTrxSTAN", referencedTrxSTAN);
    }

    @NonNull
    public RefundFragmentArgs build() {
      // The constructor copies this map with putAll, so later setter calls on the builder do not
      // alter the built instance.
      RefundFragmentArgs result = new RefundFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setReferencedTrxId(@NonNull String referencedTrxId) {
      if (referencedTrxId == null) {
        throw new IllegalArgumentException("Argument \"referencedTrxId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("referencedTrxId", referencedTrxId);
      return this;
    }

    @NonNull
    public Builder setReferencedTrxSTAN(@NonNull String referencedTrxSTAN) {
      if (referencedTrxSTAN == null) {
        throw new IllegalArgumentException("Argument \"referencedTrxSTAN\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("referencedTrxSTAN", referencedTrxSTAN);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getReferencedTrxId() {
      return (String) arguments.get("referencedTrxId");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getReferencedTrxSTAN() {
      return (String) arguments.get("referencedTrxSTAN");
    }
  }
}
