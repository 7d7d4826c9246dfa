/*
 * Parses a JSON array into a RichElement. The first element must be a string and becomes
 * richSubject. Each later element is either an empty array, which is skipped, or an object whose
 * values are objects themselves. Each of those inner objects is read field by field into a new
 * RichObject, which is appended to richObjectList, and unknown fields are skipped.
 */
package com.brivivel.android.lib.resources.activities.model

import richobject.RichObject

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import text.rich.RichElement

import java.io.IOException

open class RichElementTypeAdapter : TypeAdapter<Any?>() {
    companion object {
        /**
         * Exceptions thrown while reading the string are swallowed and give null, so one odd field
         * value does not abort the whole read.
         */
        private fun readString(reader: JsonReader): String? = try {
            reader.nextString()
        } catch (e: IllegalStateException) {
            null
        } catch (e: IOException) {
            null
        }
    }

    @Throws(IOException::class)
    final override fun read(reader: JsonReader): RichElement {
        val richElement = RichElement()
        // Index within the outer array: 0 selects the subject branch and any higher index selects
        // the object branch.
        var position = 0
        reader.beginArray()
        while (reader.hasNext()) {
            if (position == 0) { // the first is a String
                // Calls nextString directly instead of readString, so a first element that is
                // neither a string nor a number throws IllegalStateException.
                richElement.richSubject = reader.nextString()
            } else { // the second is a object
                var `object`: RichObject?
                when (reader.peek()) {
                    // An empty array in this slot means there are no objects. It is consumed and
                    // has no effect.
                    JsonToken.BEGIN_ARRAY -> {
                        reader.beginArray()
                        reader.endArray()
                    }

                    // Example: ["Hi", {"a": {"type": "img", "id": "7"}, "b": {"name": "x"}}] adds
                    // two RichObjects, one with type img and id 7 and one with name x.
                    JsonToken.BEGIN_OBJECT -> {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            val key = reader.nextName()
                            if (key.isNullOrEmpty()) {
                                continue
                            }
                            // A new RichObject is created for each non-empty key, and its field
                            // values are read into it.
                            `object` = RichObject()
                            reader.beginObject()
                            while (reader.hasNext()) {
                                var name = ""
                                // If a field's value is JSON null, readString catches the failure
                                // and returns null, and the null stays unread. On the next pass
                                // nextName fails here, name stays empty, and the else branch skips
                                // the null, so reading continues with that field unset.
                                try {
                                    name = reader.nextName()
                                } catch (e: IllegalStateException) {
                                }
                                when (name) {
                                    "type" -> `object`.type = readString(reader)
                                    "id" -> `object`.id = readString(reader)
                                    "name" -> `object`.name = readString(reader)
                                    "path" -> `object`.path = readString(reader)
                                    "server" -> `object`.server = readString(reader)
                                    "link" -> `object`.link = readString(reader)
                                    else -> reader.skipValue()
                                }
                            }
                            // Closes the inner object before the RichObject is added, so the outer
                            // loop resumes at the next key.
                            reader.endObject()
                            richElement.richObjectList.add(`object`)
                        }
                        reader.endObject()
                    }

                    else -> {}
                }
            }
            position++
        }
        // The outer array must end here, or this call throws.
        reader.endArray()
        return richElement
    }

    @Throws(IOException::class)
    final override fun write(out: JsonWriter?, value: Any?) {
        val element = value as RichElement?
        // TODO("Not yet implemented")
    }
}
