/*
 * Turns a list of game type configs into a fixed number of service cells, and the last cell is a
 * more entry rather than a list item. Clicks go back to the caller through onItemClick or
 * onMoreClick, both wrapped by setNonQuickClickListener.
 */
package com.gz1918.gamecp.home_page

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.service.app_config.GameTypeConfig

class ServiceAdapter(private val max: Int, private val list: List<GameTypeConfig>, private val onItemClick: (GameTypeConfig) -> Unit,
                     private val onMoreClick: () -> Unit) : RecyclerView.Adapter<ServiceVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceVH {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_service_layout, parent, false)
        return ServiceVH(view)
    }

    override fun getItemCount(): Int {
        // The count comes from max, not from list.size.
        return max
    }

    override fun onBindViewHolder(holder: ServiceVH, position: Int) {
        // This is read before the branch, so list needs at least max entries even though the last
        // cell ignores it; for example, max 4 shows list[0] to list[2] and then the more cell.
        val item = list[position]
        with (holder.itemView) {
            if (position == max - 1) {
                findViewById<SimpleDraweeView>(R.id.service_icon).setActualImageResource(R.drawable.ic_service_more)
                findViewById<TextView>(R.id.service_title).text = "更多"
                setNonQuickClickListener() {onMoreClick.invoke()}
            } else {
                findViewById<SimpleDraweeView>(R.id.service_icon).setImageURI(item.icon)
                findViewById<TextView>(R.id.service_title).text = item.name
                setNonQuickClickListener() {onItemClick.invoke(item)}
            }

        }
    }
}
