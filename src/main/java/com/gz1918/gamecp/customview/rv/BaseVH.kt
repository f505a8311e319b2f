/*
 * Common holder type, so the adapter can mix placeholder and content rows.
 */
package com.gz1918.gamecp.customview.rv

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
