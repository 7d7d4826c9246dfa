// Stand-in for the Box Android Content SDK's model classes (the SDK is not served): each wraps the
// JSON object the Box API answers with.
package com.box.androidsdk.content.models

import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumSet
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

open class BoxJsonObject(val json: JSONObject = JSONObject()) {
    protected fun getPropertyAsString(name: String): String? =
        if (json.isNull(name)) null else json.optString(name)

    protected fun getPropertyAsLong(name: String): Long? =
        if (json.isNull(name)) null else json.optString(name).toLongOrNull()

    protected fun getPropertyAsDate(name: String): Date? = getPropertyAsString(name)?.let {
        try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(it)
        } catch (e: Exception) {
            null
        }
    }

    protected fun getPropertyAsObject(name: String): JSONObject? = json.optJSONObject(name)

    protected fun getPropertyAsArray(name: String): JSONArray? = json.optJSONArray(name)

    fun toJson(): String = json.toString()

    companion object {
        /** The model class for an entry of the given Box "type". */
        @JvmStatic
        fun createEntity(json: JSONObject): BoxItem? = when (json.optString("type")) {
            "file" -> BoxFile(json)
            "folder" -> BoxFolder(json)
            "" -> null
            else -> BoxItem(json)
        }
    }
}

open class BoxEntity(json: JSONObject = JSONObject()) : BoxJsonObject(json) {
    /**
     * A missing id gives an empty string in this stub, while the SDK's getter gives null.
     */
    open val id: String
        get() = json.optString("id")

    fun getType(): String? = getPropertyAsString("type")
}

class BoxUser(json: JSONObject = JSONObject()) : BoxEntity(json) {
    /**
     * A missing name or login gives an empty string in this stub, while the SDK's getters give
     * null.
     */
    fun getName(): String = json.optString("name")

    fun getLogin(): String = json.optString("login")
}

open class BoxItem(json: JSONObject = JSONObject()) : BoxEntity(json) {
    enum class Permission(val value: String) {
        CAN_PREVIEW("can_preview"),
        CAN_DOWNLOAD("can_download"),
        CAN_UPLOAD("can_upload"),
        CAN_INVITE_COLLABORATOR("can_invite_collaborator"),
        CAN_RENAME("can_rename"),
        CAN_DELETE("can_delete"),
        CAN_SHARE("can_share"),
        CAN_SET_SHARE_ACCESS("can_set_share_access"),
        CAN_COMMENT("can_comment")
    }

    /**
     * A missing name gives an empty string in this stub, while the SDK's getter gives null.
     */
    fun getName(): String = json.optString("name")

    fun getItemStatus(): String? = getPropertyAsString("item_status")

    fun getSize(): Long? = getPropertyAsLong("size")

    fun getCreatedAt(): Date? = getPropertyAsDate("created_at")

    fun getModifiedAt(): Date? = getPropertyAsDate("modified_at")

    fun getOwnedBy(): BoxUser? = getPropertyAsObject("owned_by")?.let { BoxUser(it) }

    fun getParent(): BoxFolder? = getPropertyAsObject("parent")?.let { BoxFolder(it) }
}

open class BoxCollaborationItem(json: JSONObject = JSONObject()) : BoxItem(json) {
    /** The permissions the signed-in user has on the item, or null when the reply has none. */
    fun getPermissions(): EnumSet<Permission>? {
        val permissions = getPropertyAsObject("permissions") ?: return null
        val set = EnumSet.noneOf(Permission::class.java)
        for (permission in Permission.values()) {
            if (permissions.optBoolean(permission.value)) {
                set.add(permission)
            }
        }
        return set
    }
}

class BoxFile(json: JSONObject = JSONObject()) : BoxCollaborationItem(json)

class BoxFolder(json: JSONObject = JSONObject()) : BoxCollaborationItem(json)

class BoxEvent(json: JSONObject = JSONObject()) : BoxEntity(json) {
    fun getEventType(): String? = getPropertyAsString("event_type")

    fun getSource(): BoxItem? = getPropertyAsObject("source")?.let { createEntity(it) }
}

abstract class BoxIterator<E : BoxJsonObject>(json: JSONObject) : BoxJsonObject(json), Iterable<E> {
    protected abstract fun createEntry(json: JSONObject): E?

    fun getEntries(): ArrayList<E>? {
        val array = getPropertyAsArray("entries") ?: return null
        val entries = ArrayList<E>()
        for (i in 0 until array.length()) {
            createEntry(array.getJSONObject(i))?.let { entries.add(it) }
        }
        return entries
    }

    override fun iterator(): Iterator<E> = (getEntries() ?: ArrayList()).iterator()

    fun fullSize(): Long? = getPropertyAsLong("total_count")

    fun limit(): Long? = getPropertyAsLong("limit")

    fun offset(): Long? = getPropertyAsLong("offset")
}

class BoxIteratorItems(json: JSONObject) : BoxIterator<BoxItem>(json) {
    override fun createEntry(json: JSONObject): BoxItem? = createEntity(json)
}

class BoxIteratorEvents(json: JSONObject) : BoxIterator<BoxEvent>(json) {
    override fun createEntry(json: JSONObject): BoxEvent = BoxEvent(json)

    fun getNextStreamPosition(): Long? = getPropertyAsLong("next_stream_position")
}
