/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64.
 * encrypt Base64-decodes the key string, wraps it as an AES SecretKeySpec and hands off to
 * encryptWith together with the fixed IV held in the companion.
 */
package pelvarix

import android.util.Base64
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AesCipher {
    companion object {
        private val zeroIv = IvParameterSpec(ByteArray(16))

        @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class,
                NoSuchAlgorithmException::class, BadPaddingException::class,
                IllegalBlockSizeException::class, NoSuchPaddingException::class)
        /**
         * The decoded key must be 16, 24 or 32 bytes, or cipher init throws InvalidKeyException; a
         * malformed Base64 key makes Base64.decode throw IllegalArgumentException.
         */
        fun encrypt(key: String, text:String): String {
            return encryptWith(
                    "AES/CBC/PKCS5Padding",
                    text,
                    SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"),
                    zeroIv
            )
        }

        @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class,
                NoSuchAlgorithmException::class, BadPaddingException::class,
                IllegalBlockSizeException::class, NoSuchPaddingException::class)
        fun encryptWith(algorithm: String, inputText: String, key: SecretKeySpec, iv: IvParameterSpec) : String {
            // A new Cipher is created on each call, so no cipher object is shared between callers.
            val cipher = Cipher.getInstance(algorithm)
            cipher.init(Cipher.ENCRYPT_MODE, key, iv)
            // Text is encoded as UTF-8 before encryption, and NO_WRAP keeps the Base64 output on a
            // single line.
            val ciphertext = cipher.doFinal(inputText.toByteArray(Charsets.UTF_8))
            return Base64.encodeToString(ciphertext, Base64.NO_WRAP)
        }
    }
}
