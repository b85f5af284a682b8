/*
 * Persists the cookie items to SharedPreferences under one key. They are loaded once when the
 * repository is built, kept in memory, and rewritten in full on each save. This object's monitor
 * guards add, and other callers lock it before clearing or reading items.
 */
package cookies

import android.content.SharedPreferences
import androidx.core.content.edit
import com.fasterxml.jackson.databind.ObjectMapper
import app.util.parseJsonList
import logging.Log2

class CookieItemRepository(private val getSharedPreferences: () -> SharedPreferences) {

    val repository: CookieItemData = loadRepository()

    /**
     * A missing key or any parse failure yields an empty CookieItemData, so building the
     * repository never fails on stored data.
     */
    private fun loadRepository(): CookieItemData {
        val json = getSharedPreferences().getString(KEY_DATA, null)
        return (if (json != null) {
            try {
                CookieItemData(
                    parseJsonList(json, CookieItemParser)
                        .toMutableSet()
                )
            } catch (t: Throwable) {
                Log2.d(t, "Error creating CookieItemData from JSON: $json")
                null
            }
        } else {
            null
        }) ?: CookieItemData()
    }

    @Synchronized
    fun add(item: CookieItem) {
        synchronized(repository.items) {
            // An equal item already in the set would keep its old header
            repository.items.remove(item)
            repository.items.add(item)
        }

        save()
    }

    /**
     * Builds the stored value in two steps: each item becomes its own JSON object string, then the
     * list of those strings is serialized. The stored value is therefore a JSON array of strings.
     */
    fun save() {
        val preferences = getSharedPreferences()
        preferences.edit {
            val data = repository.items
            putString(
                KEY_DATA,
                ObjectMapper().writeValueAsString(
                    data.map {
                        val objectMapper = ObjectMapper()
                        val objectNode = objectMapper.createObjectNode()
                        objectNode.put("domainAndPath", it.domainAndPath)
                        objectNode.put("name", it.name)
                        objectNode.put("setCookieHeader", it.setCookieHeader)
                        objectMapper.writeValueAsString(objectNode)
                    }
                )
            )
        }
    }

    companion object {

        private const val KEY_DATA = "cookie_item_repository_data"
    }
}
