/*
 * Binds the placeholder row to an EmptyItem. The tip text and the status image both depend on the
 * item's type, and the text falls back to that type's default.
 */
package com.gz1918.gamecp.customview.rv

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.EmptyItem
import com.gz1918.gamecp.common.ui.EmptyType

class EmptyVH(parent: ViewGroup) : BaseVH(LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)) {

    fun setData(emptyItem: EmptyItem) {
        // Tips set on the item override the default text of its type.
        val tips = emptyItem.tips ?: emptyItem.type.tips
        itemView.findViewById<TextView>(R.id.tipsText).text = tips
        when (emptyItem.type) {
            EmptyType.LOADING -> {
                // LOADING plays an animated image loaded from the network through a Fresco
                // controller with autoplay on, not from a bundled resource.
                val uri = Uri.parse("https://img.appcdn.example/social/webp_loading.webp")
                val controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build()
                itemView.findViewById<SimpleDraweeView>(R.id.status_img).controller = controller
            }
            // These three types show the type's bundled icon; any other type leaves the image as
            // it was last set.
            EmptyType.FAIL, EmptyType.NET_ERROR, EmptyType.EMPTY -> {
                val statusImg = itemView.findViewById<SimpleDraweeView>(R.id.status_img)
                statusImg.setActualImageResource(emptyItem.type.iconRes)
            }
            else -> {}
        }
    }
}
