/*
 * Authenticates the device user with a BiometricPrompt that also accepts the device credential, or
 * with the system confirm-credential screen when only a secure lock is set. A secondary
 * constructor binds the prompt and an activity-result launcher to an activity or fragment. auth()
 * then picks one of these paths, and each path reports its outcome to AuthListener as a Result
 * while updating the granted flag. That flag lives in the companion object, so a success shows
 * through isSecurityGranted() on every instance until a failure or revokeSecurityGrant() clears
 * it.
 */
package cz.mivebex.tap.on.phone.security.authentication

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import cz.mivebex.tap.on.phone.R

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SecurityManager(
    private val context: Context,
    private val authListener: AuthListener
) {
    /**
     * Only the secondary constructors set this. registerForActivityResult must run before the
     * owning component is started, so instances should be created while the activity or fragment
     * is being created.
     */
    private lateinit var launcher: ActivityResultLauncher<Intent>
    private lateinit var biometricPrompt: BiometricPrompt
    private var componentFragmentActivity: FragmentActivity? = null
    private var componentFragment: Fragment? = null

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger("SecurityManager")
        /**
         * All instances share this flag, and only the auth callbacks and revokeSecurityGrant write
         * it. It is not persisted, so it is false again after a process restart.
         */
        private var granted: Boolean = false
    }

    /**
     * Strings and system services come from the application context, while the prompt and the
     * launcher are tied to the activity's lifecycle.
     */
    constructor(fragment: FragmentActivity, authListener: AuthListener) : this(fragment.applicationContext, authListener) {
        biometricPrompt = BiometricPrompt(
            fragment,
            ContextCompat.getMainExecutor(context),
            createBiometricAuthCallback()
        )
        componentFragmentActivity = fragment
        launcher =
            fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                onAuthKeyguardResult(resultCode = it.resultCode)
            }
    }

    /**
     * The wiring matches the activity constructor, but requireContext() throws if the fragment is
     * not yet attached.
     */
    constructor(fragment: Fragment, authListener: AuthListener) : this(fragment.requireContext(), authListener) {
        biometricPrompt = BiometricPrompt(
            fragment,
            ContextCompat.getMainExecutor(context),
            createBiometricAuthCallback()
        )
        componentFragment = fragment
        launcher =
            fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                onAuthKeyguardResult(resultCode = it.resultCode)
            }
    }

    /**
     * The flag is shared, so this can be true because of an authentication done through another
     * instance.
     */
    fun isSecurityGranted(): Boolean {
        return granted
    }

    fun isAvailable(): Boolean {
        return isBiometricAvailable() || isKeyguardAvailable()
    }

    /**
     * Enrolled biometrics take priority, then a secure lock screen. With neither, the listener
     * gets an ERROR synchronously, before auth() returns.
     */
    fun auth() {
        when {
            isBiometricAvailable() -> authBiometric()
            isKeyguardAvailable() -> authKeyguard()
            else -> authListener.onFailure(
                SecurityManager.Result(
                    type = ResultType.ERROR,
                    message = context.getString(R.string.security_authentication_not_set)
                )
            )
        }
    }

    fun isBiometricAvailable(): Boolean {
        val biometricManager = BiometricManager.from(context)
        // Only BIOMETRIC_SUCCESS counts. Missing hardware, temporarily unavailable hardware, no
        // enrollment and any other status all give false, so auth() falls through to the keyguard
        // check.
        when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                LOGGER.info("App can authenticate using biometrics.")
                return true
            }

            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                LOGGER.error("No biometric features available on this device.")
                return false
            }

            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                LOGGER.error("Biometric features are currently unavailable.")
                return false
            }

            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                return false
            }

            else -> {
                return false
            }

        }
    }

    private fun authBiometric() {
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(context.getString(R.string.security_title))
            .setSubtitle(context.getString(R.string.security_subtitle))
            .setDeviceCredentialAllowed(true)
            .build()

        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * True when a PIN, pattern or password secures the lock screen, whether or not the device is
     * locked right now.
     */
    fun isKeyguardAvailable(): Boolean {
        val keyguardManager =
            context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return keyguardManager.isKeyguardSecure
    }

    private fun createBiometricAuthCallback() =
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                LOGGER.info("Auth using biometric error $errorCode: $errString")
                // The message defaults to the generic not-ok text. For example,
                // ERROR_NO_BIOMETRICS maps to the not-set text, while a user cancel keeps the
                // default and is still reported as ERROR.
                var message = R.string.security_authentication_nok
                when (errorCode) {
                    BiometricPrompt.ERROR_HW_NOT_PRESENT -> message = R.string.security_authentication_hardware_unavailable
                    BiometricPrompt.ERROR_NO_BIOMETRICS, BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL -> message =
                        R.string.security_authentication_not_set
                }
                granted = false
                authListener.onFailure(
                    Result(
                        type = ResultType.ERROR,
                        message = context.getString(message)
                    )
                )
            }

            // The shared flag is set before the listener is notified, so the listener already sees
            // isSecurityGranted() as true.
            override fun onAuthenticationSucceeded(
                result: BiometricPrompt.AuthenticationResult
            ) {
                super.onAuthenticationSucceeded(result)
                LOGGER.info("Auth using biometric succeeded")
                granted = true
                authListener.onSuccess(
                    Result(
                        type = ResultType.SUCCESS
                    )
                )
            }

            // BiometricPrompt calls this for each rejected biometric while the prompt stays open.
            // The listener may therefore receive several FAILURE results before a final success or
            // error.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                LOGGER.info("Auth using biometric failed")
                granted = false
                authListener.onFailure(
                    Result(
                        type = ResultType.FAILURE,
                        message = context.getString(R.string.security_authentication_nok)
                    )
                )
            }
        }

    private fun authKeyguard() {
        val keyguardManager =
            context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // The lock is checked again at launch time. If it is no longer secure, the method returns
        // without calling the listener.
        if (keyguardManager.isKeyguardSecure) {
            val authIntent = keyguardManager.createConfirmDeviceCredentialIntent(
                context.getString(R.string.security_title),
                context.getString(R.string.security_subtitle)
            )

            launcher.launch(authIntent)
        }
    }

    /**
     * Any result code other than RESULT_OK, including the user backing out, is reported as FAILURE
     * rather than ERROR.
     */
    private fun onAuthKeyguardResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            LOGGER.info("Auth using keyguard success")
            granted = true
            authListener.onSuccess(
                Result(
                    type = ResultType.SUCCESS
                )
            )
        } else {
            LOGGER.info("Auth using keyguard failed")
            granted = false
            authListener.onFailure(
                Result(
                    type = ResultType.FAILURE,
                    message = context.getString(R.string.security_authentication_nok)
                )
            )
        }
    }

    /**
     * This clears the flag for every instance because it lives in the companion object, and no
     * listener is called.
     */
    fun revokeSecurityGrant() {
        granted = false
    }

    /**
     * Success results are built without a message argument; failure and error results carry a
     * localized string.
     */
    data class Result(val type: ResultType, val message: String = "")

    interface AuthListener {
        fun onSuccess(result: Result)
        fun onFailure(result: Result)
    }

    /**
     * ERROR marks a missing authentication method or a prompt that ended with an error. FAILURE
     * marks a rejected biometric or a confirm-credential screen that did not return RESULT_OK.
     */
    enum class ResultType {
        SUCCESS, FAILURE, ERROR
    }
}
