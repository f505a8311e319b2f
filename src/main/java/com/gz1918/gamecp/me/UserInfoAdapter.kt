/*
 * A RecyclerView adapter that shows a fixed list of six profile rows built from a UserBaseInfo,
 * one layout per row, switching each row between a text value and a round avatar image.
 * setUserInfo builds the rows and stores the source object that onBindViewHolder reads for the
 * avatar row, then triggers a full rebind. itemCallBackListener must be assigned before any bound
 * row is clicked.
 */
package com.gz1918.gamecp.me

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.RecyclerViewItemCallback
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.user.UserBaseInfo

class UserInfoAdapter(val context: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Starts empty, so getItemCount is 0 and no bind reads the lateinit userInfoObj until
     * setUserInfo has run.
     */
    private var userInfos = emptyList<InfoItem>()
    /**
     * Read only when a row is clicked; clicking before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemCallBackListener: RecyclerViewItemCallback<InfoItem>
    lateinit var userInfoObj: UserBaseInfo
    /**
     * Lazy, so one circular RoundingParams instance is shared by every bind of the avatar row.
     */
    val roundingParams: RoundingParams by lazy {
        RoundingParams.asCircle() //设置圆角参数
    }

    override fun onCreateViewHolder(parent:ViewGroup, viewType:Int):RecyclerView.ViewHolder{
        val view = inflater.inflate(R.layout.item_user_info,parent,false)
        return InfoViewHolder(view)
    }

    override fun getItemCount(): Int = userInfos.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is InfoViewHolder){
            // The position is captured at bind time and used to pick the InfoItem passed to the
            // callback.
            holder.itemView.setOnClickListener { itemCallBackListener.onItemClick(it, userInfos[position]) }
            userInfos[position]?.let {
                holder.run {
                    cellNameView.text = it.infoText
                    // Holders are recycled, so text and image visibility are reset on every bind;
                    // otherwise a holder that last showed the avatar would keep its text hidden.
                    contentView.visibility = View.VISIBLE
                    imageView.visibility = View.GONE
                    if (it.infoKey == UserBaseInfoKey.HEADIMAGE.key){
                        // An empty head_img falls back to a default avatar chosen from the user's
                        // sex value.
                        if(userInfoObj.u_base_info.head_img.isEmpty()){
                            imageView.setActualImageResource(ServiceFactory.userService.getDefaultAvatar(userInfoObj.u_base_info.sex))
                        }else {
                            //加载100x100的缩略图
                            imageView.setImageURI(userInfoObj.u_base_info.head_img + "?imageView2/1/w/100/h/100/format/jpg/q/95")
                        }
                        imageView.hierarchy?.setRoundingParams(roundingParams)
                        contentView.visibility = View.GONE
                        if(imageView.visibility != View.VISIBLE){
                            imageView.visibility = View.VISIBLE
                        }
                    }
                    else if (it.infoKey == UserBaseInfoKey.SEX.key){
                        // Only the value "2" gets the first label; any other value, such as "1" or
                        // "0", gets the second.
                        contentView.text = if (it.infoValue == "2") "小姐姐" else "小哥哥"
                    }
                    else{
                        contentView.text = it.infoValue
                    }
                }
            }
        }
    }

    inner class InfoViewHolder(itemView:View): RecyclerView.ViewHolder(itemView) {
        val contentView: TextView = itemView.findViewById(R.id.cell_content)
        val cellNameView: TextView = itemView.findViewById(R.id.cell_name)
        val imageView = itemView.findViewById<SimpleDraweeView>(R.id.image_content)
    }

    internal fun setUserInfo(info: UserBaseInfo){
        // List order sets row order; the city row joins province and city with no separator, so
        // "广东" and "广州" show as "广东广州".
        this.userInfos = listOf(
            InfoItem(UserBaseInfoKey.HEADIMAGE.key, "头像", info.u_base_info.head_img),
            InfoItem(UserBaseInfoKey.NICK.key, "昵称", info.u_base_info.nick),
            InfoItem(UserBaseInfoKey.SEX.key, "性别", info.u_base_info.sex.toString()),
            InfoItem(UserBaseInfoKey.BIRTHDAY.key, "生日", info.u_base_info.birthday),
            InfoItem(UserBaseInfoKey.CITY.key, "常住地", info.u_base_info.province + info.u_base_info.city),
            InfoItem(UserBaseInfoKey.DECLARATION.key, "个性签名", info.u_base_info.declaration)
        )
        // Assigned before notifyDataSetChanged so the rebind reads the new object for the avatar
        // row.
        userInfoObj = info
        this.notifyDataSetChanged()
    }
}
