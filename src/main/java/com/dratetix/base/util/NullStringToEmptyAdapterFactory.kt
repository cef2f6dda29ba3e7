package com.dratetix.base.util

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Gson factory that reads a JSON null as "" wherever a String is expected, so String fields of
 * parsed beans are never null. Other types are left to Gson, and writing is unchanged (a null
 * String is still written as null).
 *
 * T is not used; callers write NullStringToEmptyAdapterFactory<Any>().
 */
class NullStringToEmptyAdapterFactory<T> : TypeAdapterFactory {

    override fun <R> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
        if (type.rawType != String::class.java) return null
        @Suppress("UNCHECKED_CAST")
        return StringNullAdapter() as TypeAdapter<R>
    }
}

/**
 * Reads null as "" and any other value as its string (numbers and booleans included, as Gson's
 * own String adapter does); writes null as null.
 */
class StringNullAdapter : TypeAdapter<String>() {

    override fun read(reader: JsonReader): String {
        return when (reader.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
                ""
            }
            JsonToken.BOOLEAN -> reader.nextBoolean().toString()
            else -> reader.nextString()
        }
    }

    override fun write(writer: JsonWriter, value: String?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.value(value)
        }
    }
}
