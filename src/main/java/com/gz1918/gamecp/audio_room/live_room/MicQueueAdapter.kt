/*
 * RecyclerView adapter that lists queued user ids in order and fills each row from a user-info
 * lookup by uid. Row clicks and move-to-mic taps are passed to the optional Listener. isCompere
 * and type are read only in onBindViewHolder and the click handlers, so changing them does not
 * refresh rows until the caller notifies the adapter. For the provider queue, each bind also
 * fetches that user's products and shows their icons as flags, cached per holder by icon URL.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.displayView
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.operationAfterQueryUserInfo
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.me.model.ProductModel
import com.gz1918.gamecp.service.ServiceFactory

class MicQueueAdapter : RecyclerView.Adapter<MicQueueAdapter.ViewHolder>() {
    /** MicQueueAdapter负责显示队列列表，转出队列事件通过如下回调传出 */
    interface Listener {
        /**
         * type is the adapter's queue type as read when the button is tapped.
         */
        fun onMoveToMicSite(uid:Long, type:Int)
        fun onItemClick(uid: Long)
    }

    /**
     * While null, taps on the index and the move button are ignored.
     */
    var listener: Listener? = null

    /** 当前用户数据列表 */
    var userList = ArrayList<Long>()
    var isCompere = false //标识自己是否是主播，受限操作需主播判定
    /**
     * Besides being passed to the listener, this decides whether product flags are loaded on bind.
     */
    var type: Int = MicQueue.BossType //队列类型

    /**
     * 在队列最后加入
     * @param uid 加入的用户id
     */
    fun add(uid: Long) {
        // A uid already present is ignored, so add never creates a duplicate row.
        if (!userList.contains(uid)) {
            userList.add(uid)

            // itemCount already includes the new uid, so a list of 3 growing to 4 notifies
            // position 3.
            notifyItemInserted(itemCount - 1)
        }
    }

    /**
     * 将用户从队列中移除
     * @param uid 移除的用户id
     */
    fun remove(uid: Long) {
        // A uid that is not in the list leaves the adapter unchanged.
        val index = userList.indexOf(uid)
        if (index >= 0) {
            userList.removeAt(index)
            // A full refresh is used because every row after the removed one shows position + 1
            // and needs its number rebound.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val uid = userList[position]

        // Positions are zero-based, but the label is one-based: position 0 shows "1".
        viewHolder.indexView.text = (position + 1).toString()

        // The avatar, nick and age badge are filled only when the lookup delivers the info for
        // this uid.
        operationAfterQueryUserInfo(uid) {
            viewHolder.avatarView.setImageURI(it.u_base_info.head_img)
            viewHolder.nickView.text = it.u_base_info.nick

            LiveRoomUtil.adjustAgeView(it.u_base_info.age, it.u_base_info.female(), viewHolder.ageContainer)
        }

        // The move-to-mic button depends on isCompere, so only the compere can move users from the
        // queue onto a seat.
        displayView(viewHolder.micBtn, isCompere)

        // uid is fixed at bind time, while type and listener are read when the tap happens.
        viewHolder.micBtn.setNonQuickClickListener {
            listener?.onMoveToMicSite(uid, type)
        }

        // Only the index view reports item clicks, not the whole row.
        viewHolder.indexView.setOnClickListener {
            listener?.onItemClick(uid)
        }

        //试音类型时显示商品标签，否则隐藏所有标签
        if (type == MicQueue.ProviderType) {
            // Products are fetched again on every bind of a provider-queue row.
            ServiceFactory.userService.getProducts(uid) {
                viewHolder.showProductFlagViews(it)
            }
        } else {
            // Passing null hides every flag this holder created earlier.
            viewHolder.showProductFlagViews(null)
        }
    }

    /**
     * Here the type parameter is the view type and shadows the adapter's queue type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_live_room_mic_queue, parent, false)

        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * 队列用户头像
         */
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.avatar_view)
        /**
         * 队列用户昵称
         */
        val nickView: TextView = itemView.findViewById(R.id.nick)
        /**
         * 队列用户年龄标示
         */
        val ageContainer: ViewGroup = itemView.findViewById(R.id.sex_age_container)
        /**
         * 队列用户索引
         */
        val indexView: TextView = itemView.findViewById(R.id.index_view)
        /**
         * 转上麦位的按钮
         */
        val micBtn: View = itemView.findViewById(R.id.move_to_mic_btn)
        /**
         * 标识配置的符合的商品
         */
        private val productFlagContainer: ViewGroup = itemView.findViewById(R.id.product_flag_container)
        /**
         * 标识配置的符合的商品
         */
        private val productFlagViews = HashMap<String, SimpleDraweeView>()

        /**
         * 显示商品标签
         * @param product 匹配的商品
         */
        private fun setProductFlagView(product: ProductModel) {
            // A product without an icon URL adds no flag.
            product.icon?.let { iconUrl ->
                val flagView = productFlagViews[iconUrl]

                // Each holder caches its flag views by icon URL, so a rebind shows the existing
                // view instead of adding another.
                if (flagView != null) {
                    showView(flagView)
                } else {
                    val context = itemView.context

                    val view = SimpleDraweeView(context)

                    // After addView the view has layout params generated by the container, so they
                    // can be resized below.
                    productFlagContainer.addView(view)

                    val flagSize = context.resources.getDimension(R.dimen.live_room_product_flag).toInt()

                    val flagMargin = context.resources.getDimension(R.dimen.live_room_product_flag_margin).toInt()

                    // The margin cast that follows requires the container's generated params to be
                    // MarginLayoutParams.
                    view.layoutParams.width = flagSize
                    view.layoutParams.height = flagSize

                    (view.layoutParams as ViewGroup.MarginLayoutParams).marginStart = flagMargin


                    view.setImageURI(iconUrl)

                    // The cache key is the icon URL, so two products with the same icon share one
                    // flag view.
                    productFlagViews[iconUrl] = view
                }
            }
        }

        /**
         * 显示商品标签
         * @param products 匹配的商品
         */
        fun showProductFlagViews(products: List<ProductModel>?) {
            // Every flag is hidden first, so a recycled holder that showed icons A and B and is
            // rebound with only B ends up showing just B.
            productFlagViews.forEach {
                hideView(it.value)
            }

            // With a null or empty list, all flags stay hidden.
            products?.forEach {
                setProductFlagView(it)
            }
        }
    }
}
