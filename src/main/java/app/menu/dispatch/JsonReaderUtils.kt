/*
 * Turns a Gson JsonReader token stream into org.json trees by recursive descent: readJsonObject
 * needs the reader at an object start and hands each member value to readJsonValue, which recurses
 * into nested objects and arrays.
 */
package app.menu.dispatch

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken

import org.json.JSONObject
import org.json.JSONArray

internal fun JsonReader.readJsonValue(): Any? =
    when (peek()) {
        JsonToken.BEGIN_OBJECT -> {
            val obj = JSONObject()
            beginObject()
            while (hasNext()) {
                val key = nextName()
                // A null value makes JSONObject.put remove the key, so null members are dropped.
                obj.put(key, readJsonValue())
            }
            endObject()
            obj
        }
        JsonToken.BEGIN_ARRAY -> {
            val arr = JSONArray()
            beginArray()
            while (hasNext()) {
                arr.put(readJsonValue())
            }
            endArray()
            arr
        }
        JsonToken.STRING -> nextString()
        JsonToken.BOOLEAN -> nextBoolean()
        // Numbers are kept as their literal text, so 1.50 stays "1.50".
        JsonToken.NUMBER -> nextString()
        JsonToken.NULL -> { nextNull(); null }
        else -> { skipValue(); null }
    }

internal fun JsonReader.readJsonObject(): JSONObject {
    val obj = JSONObject()
    beginObject()
    while (hasNext()) {
        val name = nextName()
        obj.put(name, readJsonValue())
    }
    endObject()
    return obj
}
