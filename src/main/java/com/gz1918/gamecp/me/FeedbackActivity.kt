/*
 * Collects feedback text, an optional phone number, an optional category and up to six images,
 * then posts them to a feedback endpoint. Tapping submit sets a busy flag. If any selected image
 * still lacks a URL, those images are uploaded first. Each upload success stores its URL, and once
 * every image has one the feedback request is sent; otherwise the request goes out at once.
 * Failures hide the waiting overlay and clear the busy flag, while success clears the images and
 * closes the screen.
 */
package com.gz1918.gamecp.me

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.common.objectString
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.album.AlbumSelectorParameter
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.moment.publish.SelectedMediaAdapter
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.album.AlbumFile
import com.gz1918.gamecp.service.file.UploaderListener

class FeedbackActivity : BaseActivity() {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }

    override var TAG: String = "AboutActivity"

    private val back : ImageView by lazy { findViewById<ImageView>(R.id.back) }

    private val content : EditText by lazy { findViewById<EditText>(R.id.content) }

    private val phone_number : EditText by lazy { findViewById<EditText>(R.id.phone_number) }

    private val selected_photos by lazy { findViewById<RecyclerView>(R.id.selected_photos) }

    private val submit_btn : TextView by lazy { findViewById<TextView>(R.id.submit_btn) }

    /**
     * The order of these ids matters because a tap maps the index to a category code as index + 3,
     * so suggest is 3, feedback is 4 and other is 5.
     */
    private val typeIds = arrayOf(R.id.suggest, R.id.feedback, R.id.other)

    private val typeItems = ArrayList<TextView>()

    lateinit var typeSelected: Drawable

    private lateinit var typeUnSelected: Drawable

    /**
     * -1 means no category was tapped; submit then leaves the type parameter out of the request.
     */
    var type: Int = -1

    /**
     * Busy flag that stops overlapping submissions; it is cleared on empty content, upload failure
     * or request failure, and success closes the screen instead.
     */
    private var doing = false

    lateinit var selectedMediaAdapter: SelectedMediaAdapter

    /**
     * An image with a null url has not been uploaded yet; a filled url is reused on later
     * attempts.
     */
    var imgs: MutableList<AlbumFile> = ArrayList<AlbumFile>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_me_feedback)

        typeSelected = ContextCompat.getDrawable(this, R.drawable.bg_btn_blue)!!
        typeUnSelected = ContextCompat.getDrawable(this, R.drawable.bg_btn_gray_border)!!

        back.setOnClickListener { finish() }

        typeIds.forEachIndexed { index, id->
            findViewById<TextView>(id).also { item->
                item.setOnClickListener {
                    // Tapping the second item (index 1) sets type 4 and highlights only that item.
                    type = index + 3
                    selectedType(index)
                }

                typeItems.add(item)
            }
        }

        submit_btn.setNonQuickClickListener {
            if (doing) {
                return@setNonQuickClickListener
            }

            doing = true
            var rs_content = content.text.toString()
            var rs_phone = phone_number.text.toString()
            // Empty content shows a toast and releases the busy flag so the user can retry.
            if (rs_content.length > 0) {
                showWaitingProgress()
                // images already uploaded on an earlier attempt need no new upload
                if (imgs.size > 0 && !allMediaUpload()) {
                    uploadImgs()
                } else {
                    emitFeedback()
                }
            } else {
                Toast.makeText(this, "请输入你的意见或建议", Toast.LENGTH_SHORT).show()
                doing = false
            }
        }

        selected_photos.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        selectedMediaAdapter = SelectedMediaAdapter(this)
        selectedMediaAdapter.listener = object: SelectedMediaAdapter.AdapterListener {
            override fun onItemClicked(position: Int, albumFile: AlbumFile) {

            }

            override fun onRemoveItem(position: Int) {
                imgs.removeAt(position)

                selectedMediaAdapter.notifyDataSetChanged()
            }

            override fun onMoreImage() {
                // The selector only offers the remaining slots: with 2 images already chosen it
                // allows 4 more.
                selectAlbumForResult(AlbumSelectorParameter(maxSelectableImages = 6 - imgs.size)) {
                    Log.d(TAG, "file result: ${objectString(it)}")
                    it.forEach { item->
                        imgs.add(item)
                    }

                    selectedMediaAdapter.albumFiles = imgs
                    selectedMediaAdapter.notifyDataSetChanged()
                }
            }
        }
        selected_photos.adapter = selectedMediaAdapter
    }

    /**
     * Gives the tapped item the selected background and white text, and resets every other item to
     * the gray style.
     */
    fun selectedType(position: Int) {
        typeItems.forEachIndexed { index, textView ->
            if (position == index) {
                textView.background = typeSelected
                textView.setTextColor(Color.parseColor("#FFFFFFFF"))
            } else {
                textView.background = typeUnSelected
                textView.setTextColor(Color.parseColor("#FFAAAFB6"))
            }
        }

    }

    private fun submit(type: Int, content: String, phone_number: String, success: ()->Unit, failed: ()->Unit) {
        val request = ApiRequest().path("/api2/misc/feedbak")
            .addParam("content", content)
            .addParam("phone", phone_number)
        // Sends the image URLs as one JSON array string, for example ["u1","u2"], or [] when no
        // image is selected.
        val json = Gson().toJson(imgs.map { it.url })
        request.addParam("img", json)
        if (type != -1) {
            request.addParam("type", type)
        }
        request.post(ApiRequest.Parameters(BaseApiResponse::class.java, desc = "反馈", onFailed = failed)) {
            success()
        }


    }

    fun uploadImgs() {

        // Only images without a URL are uploaded, and each callback carries its list index so the
        // URL lands on the right entry.
        imgs.forEachIndexed { index, albumFile ->
            if (albumFile.url == null) {
                ServiceFactory.uploaderService.uploadImg(albumFile.path!!, object : UploaderListener {
                    override fun onSuccess(downloadUrl: String) {
                        Log.d(TAG, "upload ${albumFile.path} success: $downloadUrl")
                        checkUploadTaskCompleteState(index, downloadUrl)
                    }

                    override fun onProgress(currentSize: Long, totalSize: Long) {
                        Log.d(TAG, "upload ${albumFile.path}: $currentSize")
                    }

                    // The failed image keeps a null url, so uploads that finish later never see a
                    // complete set and do not submit; the next tap re-uploads only the images
                    // still missing URLs.
                    override fun onFail(config_code: Int, error_msg: String) {
                        Log.e(TAG, "$config_code: $error_msg")
                        hideWaitingProgress()
                        doing = false
                    }
                })
            }
        }
    }

    /**
     * Called once per successful upload; only the call that fills the last missing URL sends the
     * feedback.
     */
    fun checkUploadTaskCompleteState(position: Int, url: String) {
        imgs.get(position).url = url

        if (allMediaUpload()) {
            Log.d(TAG, "upload task complete")
            emitFeedback()
        }
    }

    fun emitFeedback() {
        // The fields are read again here because this may run after asynchronous uploads, so the
        // latest text is sent.
        var rs_content = content.text.toString()
        var rs_phone = phone_number.text.toString()

        submit(type, rs_content, rs_phone, {
            // Replaces the image list with a new empty one before the screen closes.
            imgs = ArrayList<AlbumFile>()
            hideWaitingProgress()
            selectedMediaAdapter.notifyDataSetChanged()
            finish()
        }, {
            hideWaitingProgress()
            doing = false
        })
    }

    /**
     * Returns true for an empty list, so a submit with no images always goes straight to sending.
     */
    private fun allMediaUpload(): Boolean {
        return imgs.all { it.url != null }
    }

    private fun getImagesString() = imgs.joinToString(separator = "\",\"", prefix = "[\"", postfix = "\"]") {
        it.url!!
    }

    /**
     * Hides the overlay that showWaitingProgress displays while a submission is in progress.
     */
    private fun hideWaitingProgress() {
        findViewById<RelativeLayout>(R.id.waiting_container).visibility = View.GONE
    }

    private fun showWaitingProgress() {
        findViewById<RelativeLayout>(R.id.waiting_container).visibility = View.VISIBLE
    }


}
