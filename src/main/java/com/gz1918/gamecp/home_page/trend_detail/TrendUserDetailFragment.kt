/*
 * Fills a trend-detail header view from a Moment and keeps a pair of follow/unfollow buttons in
 * step with the user service. inflate must run before setData, because setData reads the lateinit
 * binding. Without initView, the viewModel stays null and the getTrendById request is skipped.
 * setData finds each child in the view passed to it and writes the nick, content, age, avatar,
 * topic chips and sex styling. It then asks the service for the follow status, which is shown only
 * by swapping the visibility of two ImageViews looked up through the activity.
 */
package com.gz1918.gamecp.home_page.trend_detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.postMainExecute
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.databinding.FragmentTrendUserDetailBinding
import com.gz1918.gamecp.home_page.trend.Moment
import com.gz1918.gamecp.home_page.trend.TrendViewModel
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.user.SEX_FEMALE

class TrendUserDetailFragment : BaseFragment() {
    override var TAG = "TrendUserDetailFragment"
        get() {
            return field
        }
        set(tag) {
            field = tag
        }

    private lateinit var dataBinding: FragmentTrendUserDetailBinding
    override fun inflate(inflater: LayoutInflater, container: ViewGroup?): View? {
        dataBinding = FragmentTrendUserDetailBinding.inflate(inflater, container,false)
        return dataBinding.root
    }
    override fun initView() {
        // The view model is scoped to this fragment. Setting lifecycleOwner lets LiveData used in
        // the binding's expressions refresh the layout.
        dataBinding.viewModel = ViewModelProviders.of(this).get(TrendViewModel::class.java)
        dataBinding.lifecycleOwner = this
    }
    /**
     * One flag is shared by both buttons, so a click on either is ignored while it is set.
     */
    private var following = false
    lateinit var moment : Moment
    /**
     * Children are looked up in view, not in the binding, so view must contain every one of these
     * ids.
     */
    fun setData(moment: Moment,view: View) {
        dataBinding.viewModel?.getTrendById(moment._id)
        val trend_detail_content = view.findViewById<TextView>(R.id.trend_detail_content)
        val trend_detail_nick = view.findViewById<TextView>(R.id.trend_detail_nick)
        val little_avatar = view.findViewById<SimpleDraweeView>(R.id.small_avatar)
        val trend_detail_address = view.findViewById<TextView>(R.id.trend_detail_address)
        val trend_detail_age = view.findViewById<TextView>(R.id.trend_detail_age)
        val topicView = view.findViewById<TopicView>(R.id.topic_guild)
        val icon_female = view.findViewById<ImageView>(R.id.icon_female)
        val icon_male = view.findViewById<ImageView>(R.id.icon_male)
        val container = view.findViewById<LinearLayout>(R.id.sex_container)
        val container2 = view.findViewById<LinearLayout>(R.id.trend_detail_address_c)
        val follow = view.findViewById<ImageView>(R.id.follow)
        val unfollow = view.findViewById<ImageView>(R.id.unfollow)
        var nick = moment.user_info.nick
        // An empty nick shows a fixed fallback label. A 15-character nick is cut to its first 12
        // characters (indices 0 to 11), and 12 or fewer are shown whole.
        if (nick.isEmpty()) {
            trend_detail_nick.text = "游客"
        }else if(nick.length > 12) {
            trend_detail_nick.text = nick.slice(0 until 12)
        }else {
            trend_detail_nick.text = nick
        }
        follow.setOnClickListener {
            if(following) return@setOnClickListener
            following= true
            follow(moment.user_info.uid.toLong())
            following = false
        }
        unfollow.setOnClickListener {
            if(following) return@setOnClickListener
            following= true
            unfollow(moment.user_info.uid.toLong())
            following = false
        }
        trend_detail_content?.text =moment.content
        // An age of 0 is treated as unknown and hides the age text entirely.
        if(moment.user_info.age!=0){
            trend_detail_age.visibility = View.VISIBLE
            trend_detail_age.text = moment.user_info.age.toString()
        }else {
            trend_detail_age.visibility = View.GONE
        }
        // An empty avatar URL falls back to a local default resource picked by sex; otherwise the
        // image is loaded from the URL.
        moment.user_info.small_avatar.let {
            if(it.isEmpty()){
                little_avatar.setActualImageResource(ServiceFactory.userService.getDefaultAvatar(moment.user_info.sex))
            }else {
                little_avatar.setImageURI(moment.user_info.small_avatar)
            }
        }
        // Circle rounding is set on the view's hierarchy, so it applies to whichever image was set
        // above.
        var roundingParams =  RoundingParams.asCircle()
        var hierarchy =little_avatar.hierarchy
        hierarchy?.roundingParams = roundingParams
        // A null topic list leaves any existing chips in place. A non-null list, even an empty
        // one, clears them first; for example, ["a","b"] yields two chips.
        moment.topic?.let {
            topicView.removeAllViews()
            for(i in it.indices){
                // attachToRoot is false, so each chip is attached only by the addView below.
                val v = LayoutInflater.from(activity).inflate(R.layout.layout,topicView,false)
                val light = v.findViewById<ImageView>(R.id.topic_normal)
                light.visibility = View.VISIBLE
                v.findViewById<TextView>(R.id.topic_item).text = it[i]
                topicView.addView(v)
            }
        }
        // Any sex value other than SEX_FEMALE gets the male background and icon.
        if(moment.user_info.sex==SEX_FEMALE){
            val drawable = resources.getDrawable(R.drawable.bg_age, null)
            container.background = drawable
            icon_female.visibility = View.VISIBLE
            icon_male.visibility = View.GONE
        }else {
            val drawable = resources.getDrawable(R.drawable.bg_age_male, null)
            container.background = drawable
            icon_male.visibility = View.VISIBLE
            icon_female.visibility = View.GONE
        }
        setFollowStatus(moment.user_info.uid.toLong())
    }

    /**
     * Any non-zero status counts as followed and shows the unfollow button; 0 shows the follow
     * button. Both updates are posted to the main thread because they touch views.
     */
    private fun setFollowStatus(uid:Long) {
        ServiceFactory.userService.getFollowStatus(uid){
            if(it!=0){
                postMainExecute {
                    showFollowedBtn()
                }
            }else {
                postMainExecute {
                    showFollowBtn()
                }
            }
        }
    }

    /**
     * The same source value is sent with both follow and unfollow requests.
     */
    private val source = 100
    private fun follow(uid: Long){
        // The button swap happens inside the service callback.
        ServiceFactory.userService.followOne(uid,source){
            showFollowedBtn()
        }
    }

    fun unfollow(uid: Long){
        ServiceFactory.userService.unfollowOne(uid,source){
            showFollowBtn()
        }
    }

    /**
     * The activity lookups are null-safe, so this does nothing once the fragment is detached;
     * afterwards exactly one of the two buttons is visible.
     */
    fun showFollowBtn(){
        activity?.findViewById<ImageView>(R.id.unfollow)?.visibility = View.GONE
        activity?.findViewById<ImageView>(R.id.follow)?.visibility = View.VISIBLE
    }
    fun showFollowedBtn(){
        activity?.findViewById<ImageView>(R.id.unfollow)?.visibility = View.VISIBLE
        activity?.findViewById<ImageView>(R.id.follow)?.visibility = View.GONE
    }
}
