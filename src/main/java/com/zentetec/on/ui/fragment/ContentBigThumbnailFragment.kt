/*
 * Shows one photo with its caption and a "[n/total]" counter. The arguments supply photoList as a
 * Gson-serialized JSON array of ContentData.Photo, a zero-based position and a domain prefix. For
 * example, position 2 in a list of 5 shows "[3/5]". The image URL is the domain followed by the
 * photo's original path.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.data.gson.ContentData
import com.zentetec.on.utilities.GlideUtil

import kotlinx.android.synthetic.main.fragment_content_big_thumbnail.*

class ContentBigThumbnailFragment : Fragment() {
    private lateinit var photoList: Array<ContentData.Photo>
    private var position = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_content_big_thumbnail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val gson = Gson()

        val args = arguments!!

        photoList = gson.fromJson(
            args.getString("photoList"),
            Array<ContentData.Photo>::class.java
        )
        position = args.getInt("position")

        val domain = args.getString("domain")

        caption.text = "${photoList[position].caption} [${position + 1}/${photoList.size}]"

        // The "domain" argument must be present, or the !! throws.
        loadImage(domain!!, photoList[position].original)
    }

    fun loadImage(domain: String, path: String) {
        // Plain concatenation adds no separator, so the domain and path must already join
        // correctly.
        val url = domain + path

        GlideUtil().loadImage(requireContext(), url, contentBigThumbnail)
    }
}
