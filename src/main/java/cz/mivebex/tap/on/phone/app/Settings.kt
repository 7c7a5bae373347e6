/*
 * Stores key-value settings in one private SharedPreferences file behind IPreferences. Each call
 * looks the file up again through the Context. Each write opens a fresh editor and saves with
 * apply. Getters check contains first and return null for an absent key, so a stored false or -1
 * can be told apart from a missing key.
 */
package cz.mivebex.tap.on.phone.app

import android.content.Context
import android.content.SharedPreferences

class Settings(private val context: Context) : IPreferences {

    companion object {
        const val SHARED_PREFERENCES_IDENTIFIER = "taponphone_preferences"
    }

    override fun contains(key: String?): Boolean = preferences().contains(key)

    override fun remove(key: String?) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the change.
        editor().remove(key).apply()
    }

    override fun putBoolean(key: String?, value: Boolean) {
        editor().putBoolean(key, value).apply()
    }

    override fun putInt(key: String?, value: Int) {
        editor().putInt(key, value).apply()
    }

    override fun putLong(key: String?, value: Long) {
        editor().putLong(key, value).apply()
    }

    override fun putString(key: String?, value: String?) {
        editor().putString(key, value).apply()
    }

    /**
     * The false default is never returned for a missing key because contains is checked first;
     * SharedPreferences throws ClassCastException if the key holds another type.
     */
    override fun getBoolean(key: String?): Boolean? = when {
        !preferences().contains(key) -> null
        else -> preferences().getBoolean(key, false)
    }

    override fun getInt(key: String?): Int? = when {
        !preferences().contains(key) -> null
        else -> preferences().getInt(key, -1)
    }

    override fun getLong(key: String?): Long? = when {
        !preferences().contains(key) -> null
        else -> preferences().getLong(key, -1)
    }

    override fun getString(key: String?): String? = when {
        !preferences().contains(key) -> null
        else -> preferences().getString(key, null)
    }


    /**
     * Nothing is cached here; getSharedPreferences returns the same process-wide instance for this
     * name, so every call shares one state.
     */
    private fun preferences(): SharedPreferences =
        context.getSharedPreferences(
            Settings.SHARED_PREFERENCES_IDENTIFIER,
            Context.MODE_PRIVATE
        )

    private fun editor(): SharedPreferences.Editor = preferences().edit()
}
