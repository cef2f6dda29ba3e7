/*
 * Checks the base utilities under Robolectric: typed SharedPrefUtil storage, EncryptUtils hashing,
 * URL-alphabet Base64 and chunked RSA, DateUtil formats, and the SHA-1 of the signing certificate.
 * It also covers SelectHelper queries, AssetsUtil reading and the AndroidBug5497Workaround resize.
 * Conscrypt is turned off, so the JDK providers serve the Cipher and KeyPairGenerator calls.
 */
package com.dratetix.base

import android.app.Activity
import android.content.pm.Signature
import android.graphics.Rect
import android.widget.FrameLayout
import com.dratetix.base.entity.BaseSelectBean
import com.dratetix.base.util.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import java.io.ByteArrayOutputStream
import java.security.*
import java.text.ParseException
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class UtilTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sharedPrefUtilKeepsTypedValuesAndEntitiesOnceInitialised() {
        // Clears the static context through reflection, so open() fails with NullPointerException
        // until init() supplies one, whatever earlier tests initialised.
        SharedPrefUtil::class.java.getDeclaredField("context").apply { isAccessible = true }.set(null, null)
        assertThrows(NullPointerException::class.java) { SharedPrefUtil.open(SharedPrefUtil.NAME) }
        SharedPrefUtil.init(app)
        val p = SharedPrefUtil.open(SharedPrefUtil.NAME)
        val read = { q: SharedPrefUtil -> listOf(q.getString("s"), q.getInt("i"), q.getLong("l"), q.getFloat("f"), q.getBoolean("b"), q.getEntity("e")) }
        // Unset keys read back as "", 0, 0L, 0f, false and a null entity.
        assertEquals(listOf("", 0, 0L, 0f, false, null), read(p))
        p.putString("s", "x"); p.putInt("i", 1); p.putLong("l", 2L); p.putFloat("f", 3f); p.putBoolean("b", true)
        p.putEntity("e", hashMapOf("token" to "t"))
        // Reads through a freshly opened instance, so the values must come from storage, including
        // the map stored as an entity.
        assertEquals(listOf("x", 1, 2L, 3f, true, hashMapOf("token" to "t")), read(SharedPrefUtil.open(SharedPrefUtil.NAME)))
        p.remove("s")
        assertEquals("", p.getString("s"))
        // An object that putEntity cannot store makes it throw.
        assertThrows(RuntimeException::class.java) { p.putEntity("e", Any()) }
    }

    /**
     * Runs a PKCS#1 RSA cipher over the data in blocks of size bytes and joins the outputs. A
     * 1024-bit key decrypts 128-byte blocks and encrypts at most 117 plaintext bytes per block.
     */
    private fun rsa(mode: Int, key: Key, data: ByteArray, size: Int) = ByteArrayOutputStream().apply {
        val c = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(mode, key) }
        for (i in data.indices step size) write(c.doFinal(data, i, minOf(size, data.size - i)))
    }.toByteArray()

    @Test
    fun encryptUtilsHashesAndEncodes() {
        val e = EncryptUtils
        val data = ByteArray(300) { (it * 7).toByte() }
        val safe = String(e.encodeBySafeBase64(data))
        // The MD5 of "abc" is the standard test vector, and the SHA digest is 128 hex characters,
        // i.e. 512 bits. Empty input gives empty output for both. Bytes -5 and -1 (0xFB 0xFF)
        // split into the 6-bit groups 62, 63 and 60, which the URL alphabet writes as '-', '_' and
        // '8', with no padding.
        assertEquals(listOf("900150983cd24fb0d6963f7d28e17f72", "", "", "ddaf35a193617aba", 128, "-_8", true),
                listOf(e.encodeByMd5("abc"), e.encodeByMd5(""), e.encodeBySha(""), e.encodeBySha("abc").take(16),
                        e.encodeBySha("abc").length, String(e.encodeBySafeBase64(byteArrayOf(-5, -1))), safe.matches(Regex("[\\w-]+"))))
        assertArrayEquals(data, e.decodeBySafeBase64(safe.toByteArray()))
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        val sealed = e.encodeByRsa(data, keys.public)
        // 300 bytes need three plaintext blocks (117, 117, 66), each turning into 128 bytes: 3 ×
        // 128 = 384.
        assertEquals(384, sealed.size)
        assertArrayEquals(data, rsa(Cipher.DECRYPT_MODE, keys.private, sealed, 128))
        // Data encrypted with the private key decrypts through decodeByRsa with the public key.
        assertArrayEquals(data, e.decodeByRsa(rsa(Cipher.ENCRYPT_MODE, keys.private, data, 117), keys.public))
    }

    @Test
    fun dateSignatureSelectionAssetAndKeyboardHelpers() {
        // A leap day round-trips between the default format and FORMAT_YMDHMS_TWO with the same
        // millisecond value; a slash-separated date is rejected.
        val t = DateUtil.str2Long("2024-02-29 13:05:09")
        val two = "2024年02月29日 13时05分09秒"
        assertEquals(listOf(two, t), listOf(DateUtil.long2Str(t, DateUtil.FORMAT_YMDHMS_TWO), DateUtil.str2Date(two, DateUtil.FORMAT_YMDHMS_TWO).time))
        assertThrows(ParseException::class.java) { DateUtil.str2Long("2024/02/29") }

        // Installs a single three-byte signature so getSha1 hashes a known certificate. The result
        // is 20 colon-separated uppercase hex pairs, one per byte of a SHA-1 digest.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature(byteArrayOf(1, 2, 3)))
        assertEquals("70:37:80:71:98:C2:2A:7D:2B:08:07:37:1D:76:37:79:A8:4F:DF:CF", SHA1Utils.getSha1(app))

        val beans = List(3) { BaseSelectBean() }
        val state = { listOf(SelectHelper.isSelectAll(beans), SelectHelper.getSelectBean(beans), SelectHelper.getSelectBeans(beans)) }
        // With nothing selected, getSelectBean gives null and getSelectBeans an empty list.
        // isSelectAll is false, also for an empty list.
        assertEquals(listOf(false, null, emptyList<Any>(), false), state() + SelectHelper.isSelectAll(emptyList()))
        beans[1].isSelect = true
        assertEquals(listOf(false, beans[1], listOf(beans[1])), state())
        // After selecting all, getSelectBean returns the first bean.
        SelectHelper.selectAllSelectBeans(beans, true)
        assertEquals(listOf(true, beans[0], beans), state())

        val area = AssetsUtil.getJson("area.json", app)
        // The asset text starts with '[' and has its line breaks removed; a missing asset yields
        // an empty string.
        assertEquals(listOf('[', false, ""), listOf(area.first(), '\n' in area, AssetsUtil.getJson("none.json", app)))

        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val child = FrameLayout(act).also { act.setContentView(it) }
        // After a global layout pass, the workaround sets the content child's height to the
        // visible display frame height plus 45 pixels.
        AndroidBug5497Workaround.assistActivity(act)
        child.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(Rect().also { child.getWindowVisibleDisplayFrame(it) }.height() + 45, child.layoutParams.height)
    }
}
