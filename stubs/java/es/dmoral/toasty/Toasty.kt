// Stand-in for the Toasty toast library (es.dmoral.toasty.Toasty), written for this app's callers:
// each call makes a real android.widget.Toast with the given text (Toast.makeText); the caller shows it.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {

    /** Error toast. withIcon is accepted and ignored: the toast carries the text only. */
    @JvmStatic
    @JvmOverloads
    fun error(context: Context, message: CharSequence, duration: Int = Toast.LENGTH_SHORT, withIcon: Boolean = true): Toast =
            make(context, message, duration)

    @JvmStatic
    @JvmOverloads
    fun info(context: Context, message: CharSequence, duration: Int = Toast.LENGTH_SHORT, withIcon: Boolean = true): Toast =
            make(context, message, duration)

    @JvmStatic
    @JvmOverloads
    fun success(context: Context, message: CharSequence, duration: Int = Toast.LENGTH_SHORT, withIcon: Boolean = true): Toast =
            make(context, message, duration)

    @JvmStatic
    @JvmOverloads
    fun normal(context: Context, message: CharSequence, duration: Int = Toast.LENGTH_SHORT, withIcon: Boolean = false): Toast =
            make(context, message, duration)

    private fun make(context: Context, message: CharSequence, duration: Int): Toast =
            Toast.makeText(context, message, duration)
}
