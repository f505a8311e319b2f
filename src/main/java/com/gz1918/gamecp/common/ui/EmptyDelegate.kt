/*
 * Adapter delegate that renders EmptyModel items as a placeholder row with an image and a tip. The
 * model's type, 0 to 3, indexes the pics, offsets and defaultTips tables, giving the image, its
 * size in dp and the fallback text. Type 1 loads an animated image from a remote URL instead of a
 * local drawable. A positive model height or width overrides the row's layout size.
 */
package com.gz1918.gamecp.common.ui

import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.getDp
import com.gz1918.gamecp.me.model.HeadModel
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class EmptyDelegate : AdapterDelegate<List<BaseModel>>() {
    private val TAG = "RelationAdapter"

    override fun isForViewType(items: List<BaseModel>, position: Int): Boolean {
        val item = items[position]
        return item is EmptyModel
    }

    /**
     * Index 1 is never shown, because type 1 takes the animated-image branch in onBindViewHolder.
     */
    private val pics = listOf(R.drawable.pic_empty, R.drawable.pic_error, R.drawable.pic_error, R.drawable.pic_net_error)
    /**
     * Width and height in dp per type; for type 2 the image is sized getDp(200) by getDp(165).
     */
    private val offsets: List<Array<Int>> = listOf(
        arrayOf(172, 155),
        arrayOf(172, 155),
        arrayOf(200, 165),
        arrayOf(166, 167)
    )

    /**
     * Used only when the model's tips is null or empty; the order is empty, loading, failed,
     * network lost.
     */
    private val defaultTips = listOf("这里空空如也！", "加载中", "加载失败", "网络信号中断")

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent?.context)
        val view = layoutInflater.inflate(R.layout.item_empty, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        items: List<BaseModel>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        // A type outside 0..3 throws IndexOutOfBoundsException when the tables are read.
        val model = items[position] as EmptyModel
        val tmpHolder = holder as ViewHolder
        if (model.tips.isNullOrEmpty()) {
            tmpHolder.tips.text = defaultTips[model.type]
        } else {
            tmpHolder.tips.text = model.tips
        }

        tmpHolder.status_img.layoutParams.width = getDp(offsets[model.type][0])
        tmpHolder.status_img.layoutParams.height = getDp(offsets[model.type][1])
        // The loading state plays an animated WebP with auto-play.
        if (model.type == 1) {
            val imageRequest: Uri = Uri.parse("https://img.cdn.example/social/webp_loading.webp")
            val controller = Fresco.newDraweeControllerBuilder()
                //设置Uri
                .setUri(imageRequest)
                //设置自动播放
                .setAutoPlayAnimations(true)
                .build()
            tmpHolder.status_img.setController(controller)
            // The animatable is usually null until the image has loaded, in which case auto-play
            // starts it later.
            val animatable = tmpHolder.status_img.controller!!.animatable
            if (animatable != null) {
                animatable.start()
            }
        } else {
            tmpHolder.status_img.setActualImageResource(pics[model.type])
        }
        // A value of zero or less leaves the size from item_empty unchanged.
        if (model.height > 0)
            tmpHolder.itemView.layoutParams.height = model.height
        if (model.width > 0)
            tmpHolder.itemView.layoutParams.width = model.width
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tips: TextView = itemView.findViewById(R.id.tipsText)
        val status_img =
            itemView.findViewById<SimpleDraweeView>(R.id.status_img)
    }

    private var mOnItemClickListener: OnItemClickListener? = null

    //    条目点击事件接口
    interface OnItemClickListener {
        fun onItemClick(view: View, current: HeadModel, target: Int, position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

}
