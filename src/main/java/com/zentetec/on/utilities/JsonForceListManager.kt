/*
 * Rewrites a parsed org.json tree in place so that values at registered slash paths become arrays.
 * Paths such as "/data/item" are added with forceList, then formatObject walks the tree from the
 * root with an empty prefix. Array elements keep their parent's path, so "/a/b" matches b inside
 * every element of array a.
 */
package com.zentetec.on.utilities

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsonForceListManager {
    private val _forceList = mutableListOf<String>()

    fun forceList(forceListItem:String) {
        _forceList.add(forceListItem)
    }

    @Throws(JSONException::class)
    fun formatObject(jsonElement:Any) {

        stacking(jsonElement, "")
    }

    @Throws(JSONException::class)
    private fun stacking(jsonElement:Any, prefix:String) {
        when (jsonElement) {
            is JSONObject -> {
                //take item
                val iterator = jsonElement.keys()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    val targetObj = jsonElement.get(item)

                    val thisPath = "${prefix}/$item"

                    //if update path contains in force list
                    if (_forceList.contains(thisPath) && targetObj !is org.json.JSONArray) {
                        //force warp element be array
                        val warpArray = org.json.JSONArray()
                        // After wrapping, the same object is walked again from its first key. The
                        // wrapped value is now an array and fails the check, so it is descended
                        // into rather than wrapped again.
                        warpArray.put(targetObj)

                        //set new array to current object
                        jsonElement.put(item, warpArray)

                        //keeeping loop with same level
                        stacking(jsonElement, prefix)

                    } else {

                        //keeping loop inevitably for getting the items
                        stacking(targetObj!!, thisPath)
                    }
                }
            }
            is org.json.JSONArray -> {
                //take item

                var i = 0
                while (i < jsonElement.length()) {
                    val targetElement:Any? = jsonElement[i]

                    //do again
                    stacking(targetElement!!, prefix)

                    i += 1
                }
            }
            else -> {
            }
        }
    }
}
