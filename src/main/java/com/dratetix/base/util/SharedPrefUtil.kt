/*
 * Wraps a named Android SharedPreferences file with typed getters and setters, and stores whole
 * objects as Base64 text made by Java serialization. The companion keeps one context for all
 * instances, so init must run before open, and open then builds an instance bound to one
 * preferences file. Each write uses its own editor and apply, so the disk write happens in the
 * background. Reads return an empty string, false or zero for a missing key, and putEntity and
 * getEntity go through putString and getString.
 */
package com.dratetix.base.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * 描述：SharedPreferences 封装
 */
class SharedPrefUtil {

    companion object {
        val NAME = "Shop"

        private var context: Context? = null

        fun init(context: Context) {
            // Keeping the application context means this static field does not hold on to the
            // Activity that was passed in.
            this.context = context.applicationContext
        }

        /**
         * 打开 SharedPreferences
         *
         * @param name
         * @return
         */
        fun open(name: String): SharedPrefUtil {
            // Throws with a clear message here, before the constructor reaches context!!.
            if (context == null) {
                throw NullPointerException("Must call init(Context context) at first")
            }
            return SharedPrefUtil(name)
        }
    }

    private var prefrence: SharedPreferences

    private constructor(prefrenceName: String) {
        prefrence = context!!
            .getSharedPreferences(prefrenceName, Context.MODE_PRIVATE)
    }

    /**
     * String
     */
    fun putString(key: String, value: String) {
        val e = prefrence.edit()
        e.putString(key, value)
        e.apply()
    }

    /**
     * String
     */
    fun getString(key: String): String {
        // The elvis operator keeps the result non-null, so a missing key and a stored empty string
        // read the same.
        return prefrence.getString(key, "") ?: ""
    }

    /**
     * Boolean
     */
    fun putBoolean(key: String, value: Boolean) {
        val e = prefrence.edit()
        e.putBoolean(key, value)
        e.apply()
    }

    /**
     * Boolean
     */
    fun getBoolean(key: String): Boolean {
        return prefrence.getBoolean(key, false)
    }

    /**
     * Long
     */
    fun putLong(key: String, value: Long) {
        val e = prefrence.edit()
        e.putLong(key, value)
        e.apply()
    }

    /**
     * Long
     */
    fun getLong(key: String): Long {
        return prefrence.getLong(key, 0)
    }

    /**
     * int
     */
    fun putInt(key: String, value: Int) {
        val e = prefrence.edit()
        e.putInt(key, value)
        e.apply()
    }

    /**
     * int
     */
    fun getInt(key: String): Int {
        return prefrence.getInt(key, 0)
    }

    /**
     * float
     */
    fun putFloat(key: String, value: Float) {
        val e = prefrence.edit()
        e.putFloat(key, value)
        e.apply()
    }

    /**
     * float
     */
    fun getFloat(key: String): Float {
        return prefrence.getFloat(key, 0f)
    }

    /**
     * 序列化对象
     *
     * @param key
     * @param value 将要保存的对象
     */
    fun putEntity(key: String, value: Any) {
        //判断是否可以序列化
        if (value !is Serializable) {
            // This is thrown outside the try, so it reaches the caller, and nothing is stored for
            // the key.
            throw java.lang.RuntimeException("储存对象未经过Serializable序列化")
        }
        try {
            //序列化
            val baos: ByteArrayOutputStream = ByteArrayOutputStream()
            val oos: ObjectOutputStream = ObjectOutputStream(baos)
            // The object becomes bytes, then a single-line NO_WRAP Base64 string, and getEntity
            // decodes it with the same flag.
            oos.writeObject(value)
            oos.flush()
            oos.close()
            //将序列化字节数组
            val objectValString = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
            putString(key, objectValString)
        } catch (e: Throwable) {
            // A failure to serialize is only printed, and the key keeps its previous value.
            e.printStackTrace()
        }
    }

    /**
     * 反序列化对象
     *
     * @param key
     * @return
     */
    fun getEntity(key: String): Any? {
        try {
            //获取字节数组字符串
            val objectStr = getString(key)
            // A missing key reads as an empty string, so it gives null here.
            if (TextUtils.isEmpty(objectStr)) {
                return null
            }
            //成序列化字节数组
            val objectBytes = Base64.decode(objectStr, Base64.NO_WRAP)
            //读取字节数组
            val bais = ByteArrayInputStream(objectBytes)
            //反序列化
            val ois = ObjectInputStream(bais)
            val obj = ois.readObject()
            ois.close()
            return obj
        } catch (e: Throwable) {
            // Bad Base64, or bytes that cannot be read back as an object, end up here and give
            // null.
            e.printStackTrace()
        }
        return null
    }

    /**
     * 删除指定key值
     *
     * @param key
     */
    fun remove(key: String) {
        val editor = prefrence.edit()
        editor.remove(key)
        editor.apply()
    }
}
