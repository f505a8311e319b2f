/*
 * Shows the detail screen for one service as a RecyclerView fed by the `list` LiveData of
 * ServiceDetailViewModel. The activity reads the server uid and product id from its intent and
 * asks the view model to fetch. It copies each emitted list into a mutable list that the adapter
 * shares. Delegates draw the empty placeholder, the service card, a moment-count row and moment
 * items. The card delegate holds one MediaPlayer and one playing TextView for voice playback, and
 * onPause releases them through the adapter.
 */
package com.gz1918.gamecp.me

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.BindingAdapters
import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.dp
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.common.ui.EmptyDelegate
import com.gz1918.gamecp.common.ui.EmptyModel
import com.gz1918.gamecp.component.album.SelectedImagePreviewActivity
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.home_page.trend.TrendDetailActivity
import com.gz1918.gamecp.me.adapter.MomentAdapter
import com.gz1918.gamecp.me.model.MomentModel
import com.gz1918.gamecp.order.CreateOrderActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.file.DownloadCallback
import com.gz1918.gamecp.service.file.downloadFile
import com.gz1918.gamecp.service.user.SEX_FEMALE
import com.gz1918.gamecp.session.ChatActivity
import com.hannesdorfmann.adapterdelegates4.AbsDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

import kotlinx.android.synthetic.main.activity_service_detail.*
import kotlinx.android.synthetic.main.item_service_detail.view.*

class ServiceDetailActivity : BaseActivity() {
  private lateinit var mAdapter: Adapter
  // Starts with one EmptyModel so the placeholder shows until the first emission; the adapter
  // keeps this same list instance, so refilling it here is what changes the rows on screen.
  private val data = mutableListOf<BaseModel>(EmptyModel(null, 1))
  private var viewModel: ServiceDetailViewModel? = null
  override var TAG = ServiceDetailActivity::class.java.simpleName
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_service_detail)
    custom_action_bar_back.setOnClickListener { finish() }
    custom_action_bar_title.text = "服务"
    // An absent uid becomes 0, and productId is null when its extra is missing; both are passed as
    // they are to fetchDetail and CreateOrderActivity.
    val serverUid = intent.getLongExtra(EXTRA_SERVER_UID, 0)
    val productId = intent.getStringExtra(EXTRA_PRODUCT_ID)
    // The moment listener gets (model, type, position): type 2 opens the trend detail for the
    // moment's _id, while type 1 and any other type do nothing.
    mAdapter = Adapter(data, { tag ->
      SelectedImagePreviewActivity.startActivity(this, tag)
    }, { momentModel: MomentModel, type: Int, _: Int ->
      when (type) {
        1 -> {
        }
        2 -> {
          TrendDetailActivity.startActivity(this, momentModel._id)
        }
      }

    })
    service_detail_rv.setHasFixedSize(true)
    service_detail_rv.layoutManager = LinearLayoutManager(service_detail_rv.context)
    service_detail_rv.adapter = mAdapter
    viewModel = ViewModelProviders.of(this)[ServiceDetailViewModel::class.java].apply {
      list.observe(this@ServiceDetailActivity, Observer {
        // Null emissions are skipped, so the rows already shown stay in place.
        it?.let {
          data.clear()
          data.addAll(it)
          // The whole list is replaced, so every row is rebound rather than diffed.
          mAdapter.notifyDataSetChanged()
        }
      })
      fetchDetail(serverUid, productId)
    }
    // Viewing your own service hides the chat and order buttons; their click listeners are
    // attached only when the bar is visible, so they never exist for your own uid.
    service_detail_bottom_bar.visibility =
            if (serverUid == ServiceFactory.accountService.getMyUserInfo().u_base_info.uid) View.GONE else View.VISIBLE
    if (service_detail_bottom_bar.visibility == View.VISIBLE) {
      service_detail_chat.setNonQuickClickListener {
        ChatActivity.startActivity(this, serverUid.toString())
      }
      service_detail_order.setNonQuickClickListener {
        CreateOrderActivity.startActivity(this, serverUid, productId)
      }
    }

  }

  override fun onPause() {
    super.onPause()
    // Stops and releases any voice clip so it does not keep playing after the screen leaves the
    // foreground.
    mAdapter.releaseAudio()
  }

  companion object {
    private const val EXTRA_SERVER_UID = "EXTRA_SERVER_UID"
    private const val EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID"
    /**
     * Entry point for callers; the extras written here are the ones onCreate reads back with the
     * same keys.
     */
    fun start(context: Context, serverUid: Long, productId: String) {
      context.startActivity(Intent(context, ServiceDetailActivity::class.java).apply {
        putExtra(EXTRA_SERVER_UID, serverUid)
        putExtra(EXTRA_PRODUCT_ID, productId)
      })
    }
  }

  // Builds its delegate manager over the activity's shared list and keeps a handle on the card
  // delegate so the activity can stop audio without reaching into the delegates.
  private inner class Adapter(private val data: List<BaseModel>, imgClickListener: (String) -> Unit,
                              momentModelClickListener: (MomentModel, Int, Int) -> Unit) : AbsDelegationAdapter<List<BaseModel>>() {
    override fun getItemCount() = data.size

    private val detailDelegate: DetailDelegate

    init {
      // Sets items to the same list object, so getItemCount and the delegates always see the
      // activity's current contents.
      items = data
      delegatesManager.addDelegate(EmptyDelegate())
      detailDelegate = DetailDelegate(imgClickListener)
      delegatesManager.addDelegate(detailDelegate)
      delegatesManager.addDelegate(MomentCountDelegate())
      delegatesManager.addDelegate(MomentAdapter(momentModelClickListener))
    }

    fun releaseAudio() {
      detailDelegate.stopPlayAudio()
    }
  }

  private inner class DetailDelegate(private val onImgClick: (url: String) -> Unit) : AdapterDelegate<List<BaseModel>>() {
    /**
     * Matches only ServiceDetail rows; the other delegates claim EmptyModel, MomentCount and
     * moment rows.
     */
    override fun isForViewType(items: List<BaseModel>, position: Int) = items[position] is ServiceDetail
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
      return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_service_detail, parent, false))
    }

    override fun onBindViewHolder(items: List<BaseModel>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
      val serviceDetail = items[position] as ServiceDetail
      val baseInfo = serviceDetail.userBaseInfo
      // If userBaseInfo is null, the non-null assertions below throw a NullPointerException during
      // binding.
      assert(baseInfo != null) { "this should not happened" }
      (holder as VH).itemView.run {
        service_detail_avatar.uid(baseInfo!!.u_base_info.uid)
        service_detail_avatar.sex(baseInfo.u_base_info.sex)
        service_detail_avatar.setImageURI(imageFitSize(baseInfo.u_base_info.head_img, 135, 135))
        service_detail_nick.text = baseInfo.u_base_info.nick
        // Any sex other than SEX_FEMALE gets the male tag background, and the tag's text is the
        // age, not the sex.
        service_detail_sex.setBackgroundResource(if (baseInfo.u_base_info.sex == SEX_FEMALE) R.drawable.bg_female_tag else R.drawable.bg_mail_tag)
        service_detail_sex.text = baseInfo.u_base_info.age.toString()
        if (baseInfo.u_base_info.city.isNotEmpty()) {
          service_detail_location.visibility = View.VISIBLE
          service_detail_location.text = baseInfo.u_base_info.city
        } else
          service_detail_location.visibility = View.GONE
        service_detail_img.run {
          if (serviceDetail.img.isNotEmpty()) {
            visibility = View.VISIBLE
            // The image is requested at the full screen width by 193dp, so one size is used no
            // matter how wide the row is.
            setImageURI(imageFitSize(serviceDetail.img, Resources.getSystem().displayMetrics.widthPixels, 193.dp))
            service_detail_img.setNonQuickClickListener {
              onImgClick.invoke(serviceDetail.img)
            }
          } else
            visibility = View.GONE
        }
        service_detail_name.text = serviceDetail.productName
        service_detail_price.text = "${serviceDetail.price}币/${serviceDetail.productUnit}"
        // When the config has a tag for this product name and returns non-blank grade text, the
        // grade leads the count, for example "G   |   接单量 5 次"; otherwise the text is just "接单量 5
        // 次".
        val gameGrade = ServiceFactory.configService.serviceTagFroName(serviceDetail.productName)?.getGameGradeText(serviceDetail.gameGrade)
        val suffix = if (gameGrade.isNullOrBlank())
          ""
        else
          gameGrade + "   |   "
        service_detail_count.text = "${suffix}接单量 ${serviceDetail.num} 次"

        service_detail_tag_layout.run {
          if (!serviceDetail.tags.isNullOrEmpty()) {
            visibility = View.VISIBLE
            BindingAdapters.addChip(this, serviceDetail.tags, null, null, R.layout.item_chip_service_detail)
          } else
            visibility = View.GONE

        }
        service_detail_voice.run {
          if (serviceDetail.voice.isNotEmpty()) {
            // The voice field holds a JSON string parsed into VoiceObject for its seconds and
            // path; malformed JSON throws here while binding.
            val voiceObject = Gson().fromJson(serviceDetail.voice, VoiceObject::class.java)
            visibility = View.VISIBLE
            service_detail_voice.text = "${voiceObject.seconds}s"
            service_detail_voice.setNonQuickClickListener {
              // Tapping toggles playback: while nothing is playing it asks for storage permission
              // and plays only if permission is granted, and otherwise it stops the current clip.
              // The single player is shared by every bound card.
              if (mMediaPlayer?.isPlaying != true) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                  if (it) {
                    startPlayAudio(this, voiceObject.path)
                  }
                }
              } else {
                stopPlayAudio()
              }
            }
          } else
            visibility = View.GONE
        }
        service_detail_desc.run {
          if (serviceDetail.desc.isNotEmpty()) {
            visibility = View.VISIBLE
            text = serviceDetail.desc
          } else
            visibility = View.GONE
        }
      }
    }

    /**
     * Shared by all cards; at most one clip and one animated view are tracked at a time.
     */
    var mMediaPlayer: MediaPlayer? = null
    var mPlayingView: TextView? = null

    /**
     * Downloads the clip first, and on a non-null local path stops any earlier clip before
     * building a new player. The prepared listener starts the sound and animates the view's
     * right-hand compound drawable (index 2) when that drawable is an AnimationDrawable.
     */
    fun startPlayAudio(tv: TextView, url: String) {
      downloadFile(url, null, object : DownloadCallback {
        override fun onResponse(filePath: String?) {
          if (filePath != null) {
            stopPlayAudio()
            try {
              mPlayingView = tv
              mMediaPlayer = MediaPlayer()
              mMediaPlayer!!.run {
                setDataSource(filePath)
                prepare()
                setOnPreparedListener {
                  start()
                  (mPlayingView?.compoundDrawables?.get(2) as? AnimationDrawable)?.start()
                }
                setOnCompletionListener {
                  stopPlayAudio()
                }
              }
            } catch (e: Exception) {
              // On any setup failure, drops the partly built player and resets the view through
              // stopPlayAudio before showing a toast.
              mMediaPlayer?.release()
              mMediaPlayer = null
              stopPlayAudio()
              showToast(CPApplication.INSTANCE!!, "播放失败")
            }
          } else
            showToast(CPApplication.INSTANCE!!, "播放失败")
        }
      })
    }

    /**
     * Stops the animation, puts the static voice icon back on the right, then stops and releases
     * the player; when nothing is playing, every step is skipped by the null checks.
     */
    fun stopPlayAudio() {
      (mPlayingView?.compoundDrawables?.get(2) as? AnimationDrawable)?.stop()
      mPlayingView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_voice_frame, 0)
      mPlayingView = null
      mMediaPlayer?.stop()
      mMediaPlayer?.release()
      mMediaPlayer = null
    }

    private inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView)
  }

  // Only inflates its layout; binding is empty, so the row shows the layout's static content for
  // any MomentCount item.
  private class MomentCountDelegate : AdapterDelegate<List<BaseModel>>() {
    override fun isForViewType(items: List<BaseModel>, position: Int) = items[position] is MomentCount
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
      return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_service_detail_moment_count, parent, false))
    }

    override fun onBindViewHolder(items: List<BaseModel>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {

    }

    private class VH(itemView: View) : RecyclerView.ViewHolder(itemView)
  }
}
