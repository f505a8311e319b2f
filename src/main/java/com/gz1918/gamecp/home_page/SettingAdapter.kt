/*
 * Builds a settings list for the home page from the current user's info and shows each entry as a
 * row with a title, an icon and an optional amount. The constructor reads the account service once
 * to pick which cells to keep. Binding fills each row and forwards row clicks to
 * itemCallBackListener, so that listener must be assigned before any row is tapped.
 * hidePeipeiVerify can later drop the verification cell and tell the RecyclerView.
 */
package com.gz1918.gamecp.home_page

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.RecyclerViewItemCallback
import com.gz1918.gamecp.service.ServiceFactory

/**
 * These ids are stored in CellInfo.itemId as a fixed tag per cell, not as a list index;
 * hidePeipeiVerify looks cells up by this tag.
 */
const val ITEM_INCOME = 0
const val ITEM_PEIPEI = 1
const val ITEM_SERVICE = 2
const val ITEM_FEEDBACK = 3
const val ITEM_SETTING = 4

class SettingAdapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Built in init and changed afterwards only by hidePeipeiVerify; getItemCount and every
     * position lookup read it directly.
     */
    private var settingList: MutableList<CellInfo>
    lateinit var itemCallBackListener: RecyclerViewItemCallback<CellInfo>

    init {
        val peipeiIdentitfy = CellInfo("陪陪认证", R.drawable.icon_identification, itemId = ITEM_PEIPEI)
        val myService = CellInfo("我的服务", R.drawable.icon_service, itemId = ITEM_SERVICE)
        val myIncome = CellInfo("我的收入", R.drawable.icon_income, itemId = ITEM_INCOME)
        val feedback = CellInfo("反馈", R.drawable.icon_feedback, itemId = ITEM_FEEDBACK)
        val setting = CellInfo("设置", R.drawable.icon_setting, itemId = ITEM_SETTING)
        settingList = mutableListOf(
            peipeiIdentitfy,
            myIncome,
            myService,
            feedback,
            setting
        )
        // The income cell is built and then taken out unconditionally, so it never appears in this
        // adapter.
        settingList.remove(myIncome)
        // Non-peipei users see neither verification nor service; verified peipei users skip verification
        if(!ServiceFactory.accountService.getMyUserInfo().u_base_info.isPeipei()){
            settingList.remove(peipeiIdentitfy)
            settingList.remove(myService)
        }
        else if (ServiceFactory.accountService.getMyUserInfo().u_base_info.realname_verified == 1) {
            settingList.remove(peipeiIdentitfy)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_setting, parent, false)
        return SettingViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is SettingAdapter.SettingViewHolder) {
            holder.itemView.setOnClickListener {
                // The position is read when the click happens, not captured at bind time, because
                // hidePeipeiVerify can shift rows after they were bound. NO_POSITION means the
                // holder is being removed, so the click is ignored.
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    itemCallBackListener?.onItemClickWithPostion(
                        it,
                        settingList[currentPosition],
                        currentPosition
                    )
                }
            }
            settingList[position]?.run {
                holder.cellNameView.text = this.cellTitle
                holder.imageView.setActualImageResource(this.cellIcon)
                if (this.cellDetail.isNotEmpty()) {
                    holder.contentView.visibility = View.VISIBLE
                    // The detail is prefixed with the yuan sign and shown only when non-empty.
                    holder.contentView.text = "¥${this.cellDetail}"
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return settingList.size
    }

    /**
     * Finds the first cell tagged ITEM_PEIPEI by linear scan. If none is present, for example for
     * a non-peipei user or after an earlier call, nothing changes.
     */
    fun hidePeipeiVerify() {
        var pos = -1
        for (i in 0 until settingList.size) {
            if (settingList[i].itemId != ITEM_PEIPEI) {
                continue
            }
            pos = i
            break
        }
        if (pos >= 0) {
            settingList.removeAt(pos)
            // Notifying after the removal keeps the RecyclerView's positions in step with
            // settingList.
            notifyItemRemoved(pos)
        }
    }

    inner class SettingViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val cellNameView: TextView = itemView.findViewById(R.id.cell_name)
        val imageView = itemView.findViewById<SimpleDraweeView>(R.id.cell_icon)
        val contentView: TextView = itemView.findViewById(R.id.cell_content)
    }
}
