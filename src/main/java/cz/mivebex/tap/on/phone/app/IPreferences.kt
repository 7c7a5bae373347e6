package cz.mivebex.tap.on.phone.app

/**
 * Key-value settings of the app. A getter returns null for a key that is not stored.
 */
interface IPreferences {
    fun contains(key: String?): Boolean
    fun remove(key: String?)
    fun putBoolean(key: String?, value: Boolean)
    fun putInt(key: String?, value: Int)
    fun putLong(key: String?, value: Long)
    fun putString(key: String?, value: String?)
    fun getBoolean(key: String?): Boolean?
    fun getInt(key: String?): Int?
    fun getLong(key: String?): Long?
    fun getString(key: String?): String?
}
