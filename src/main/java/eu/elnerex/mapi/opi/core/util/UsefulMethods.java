/*
 * Static helpers for null and empty-string checks, read-only lists and a first-non-null fallback.
 */
package eu.elnerex.mapi.opi.core.util;

import java.util.Collections;
import java.util.List;

public class UsefulMethods {
    public static boolean notNull(Object o){
        return !isNull(o);
    }

    public static boolean isNull(Object o){
        if(o == null)
            return true;
        else
            return false;
    }

    public static boolean notAnEmptyString(String s){
        return (notNull(s) && s.length()!=0);
    }

    /**
     * Returns a read-only view of the list, or null for null input.
     */
    public static <T>List<T> unmodifiableList(List<T> l) {
        if(notNull(l)){
            return Collections.unmodifiableList(l);
        } else {
            return null;
        }
    }

    /**
     * Returns the first non-null argument, so (null, "a", "b") gives "a"; all-null arguments or no
     * arguments throw IllegalStateException.
     */
    public static <T> T coalesce(T... params) {
        for(T i : params)
            if ( notNull(i) )
                return i;
        throw new IllegalStateException("No non-null object found");
    }
}
