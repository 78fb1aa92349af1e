/*
 * Wraps fingerprint authentication backed by an Android Keystore AES key. On API 23 and up, the
 * constructor creates an AES/CBC/PKCS7 key under a fixed alias that requires user authentication
 * and builds a matching Cipher. It obtains the FingerprintManager only when the device has a
 * secure keyguard, and missing prerequisites produce a toast instead of an exception.
 * startListening initialises the cipher with the key and passes it to
 * FingerprintManager.authenticate. stopListening cancels the pending request through the shared
 * CancellationSignal.
 */
package arz.comone.ui.user.setting;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import arz.comone.AppComOne;
import arz.comone.utils.TipToast;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerprintHelper {

    /**
     * The key is generated under this alias and later looked up by it in initCipher, so both
     * places must use the same name.
     */
    private static final String KEYSTORE_ALIAS = "comone_ks_alias";

    private FingerprintManager fingerprintManager;
    private KeyGenerator mKeyGenerator;
    private KeyStore mKeyStore;
    /**
     * Holds a value only while an authenticate call is pending; stopListening cancels it and sets
     * it back to null.
     */
    private CancellationSignal mCancellationSignal;
    private Cipher defaultCipher = null;


    private boolean mSelfCancelled;

    public FingerprintHelper() {

        // Below API 23 nothing is created, so defaultCipher and fingerprintManager stay null and
        // startListening returns at once.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                mKeyStore = KeyStore.getInstance("AndroidKeyStore");
                mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC) // Require the user to authenticate with a fingerprint to authorize every use of the key
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

                // From API 24, enrolling a new fingerprint invalidates the key; initCipher then
                // catches KeyPermanentlyInvalidatedException and startListening starts no
                // authentication.
                if (Build.VERSION.SDK_INT >= 24) {
                    // API24
                    builder.setInvalidatedByBiometricEnrollment(true);
                }
                mKeyGenerator.init(builder.build());
                mKeyGenerator.generateKey();
                defaultCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                if (Build.VERSION.SDK_INT >= 24) {
                }
                KeyguardManager keyguardManager = AppComOne.getInstance().getSystemService(KeyguardManager.class);
                // fingerprintManager is assigned only when a secure lock screen exists and
                // otherwise stays null, which startListening treats as failed setup; having no
                // enrolled fingerprints only shows a toast and leaves the manager set.
                if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
                    TipToast.show(AppComOne.getInstance(), "安全锁定屏幕尚未设置。\n 进入“设置>安全>指纹”设置指纹");
                } else {
                    fingerprintManager = AppComOne.getInstance().getSystemService(FingerprintManager.class);
                    if (fingerprintManager == null || !fingerprintManager.hasEnrolledFingerprints()) {
                        TipToast.show(AppComOne.getInstance(), "进入“设置>安全>指纹”并注册至少一个指纹");
                    }
                }
            } catch (KeyStoreException e) {
                // Keystore, provider and padding failures are rethrown unchecked and reach whoever
                // constructs the helper, while an invalid key spec is only logged; init throws
                // before defaultCipher is assigned, so it stays null and startListening returns
                // early.
                e.printStackTrace();
                throw new RuntimeException("Failed to get an instance of KeyStore", e);
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                e.printStackTrace();
                throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                throw new RuntimeException("创建Cipher对象失败", e);
            }
        } else {
            TipToast.show(AppComOne.getInstance(), "您的系统版本不支持指纹解锁");
        }

    }


    @TargetApi(23)
    public void startListening(FingerprintManager.AuthenticationCallback autoCallBack) {
        // setup failed (no secure lock screen or no fingerprint service)
        if (defaultCipher == null || fingerprintManager == null) {
            return;
        }
        // A false result means the key was permanently invalidated; then no request starts and the
        // callback receives nothing.
        if (initCipher(defaultCipher, KEYSTORE_ALIAS)) {
            mCancellationSignal = new CancellationSignal();
            mSelfCancelled = false;
            fingerprintManager.authenticate(new FingerprintManager.CryptoObject(defaultCipher), mCancellationSignal,
                    0 /* flags */, autoCallBack, null);
        }
    }

    public void stopListening() {
        // Repeated calls, or a call made before startListening, do nothing because the signal is
        // null.
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }


    @TargetApi(23)
    private boolean initCipher(Cipher cipher, String keyName) {
        boolean result = true;
        try {
            // The Android keystore must be loaded before entries are read; the key is then fetched
            // by alias without a password.
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
            // In encrypt mode no IV is supplied, so the cipher generates one; the key's
            // authentication requirement is met later through the CryptoObject.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            // An invalidated key is reported as false rather than thrown, so the caller skips
            // authentication; every other keystore or key error is rethrown unchecked.
            e.printStackTrace();
            result = false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to init Cipher", e);
        }
        return result;
    }

}
