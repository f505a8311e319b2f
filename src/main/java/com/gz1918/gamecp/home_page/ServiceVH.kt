/*
 * A plain holder; ServiceAdapter looks up its child views again on every bind.
 */
package com.gz1918.gamecp.home_page

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ServiceVH(itemView: View): RecyclerView.ViewHolder(itemView) {
}
