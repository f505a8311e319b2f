/*
 * Shows the service summary screen from the activity-scoped ServiceManageViewModel and plays the
 * service's voice clip. Two labels switch screens by writing 1 or 2 into the shared fragmentIndex,
 * and the image opens a full preview. The voice label toggles playback. If nothing is playing, it
 * asks for storage permission, downloads the clip from voice.path, and passes the local file to
 * playAudio. playAudio and stopPlayAudio share mMediaPlayer, which is non-null only while a player
 * exists. stopPlayAudio also resets the label's right-hand animated icon, and onPause calls it so
 * audio stops when the fragment leaves the foreground.
 */
package com.gz1918.gamecp.me

import android.Manifest
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.component.album.SelectedImagePreviewActivity
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.databinding.FragmentServiceManageBinding
import com.gz1918.gamecp.service.file.DownloadCallback
import com.gz1918.gamecp.service.file.downloadFile

class ServiceManageFragment : BaseFragment() {
    override var TAG: String = ServiceManageFragment::class.java.simpleName
    override var layoutId: Int? = R.layout.fragment_service_manage

    private lateinit var binding: FragmentServiceManageBinding
    private lateinit var viewModel: ServiceManageViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentServiceManageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(requireActivity()).get(ServiceManageViewModel::class.java)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        // init callbacks
        requireView().findViewById<TextView>(R.id.service_edit_info).setNonQuickClickListener {
            // Writes 1 into the shared fragmentIndex; whatever observes that value performs the
            // screen change.
            viewModel.fragmentIndex.value = 1
        }
        requireView().findViewById<SimpleDraweeView>(R.id.service_img).setNonQuickClickListener {
            viewModel.img.value?.let {
                // An empty image string is skipped, so the preview opens only for a real URI.
                if(it.isNotEmpty()) {
                    SelectedImagePreviewActivity.startActivity(requireContext(), uriString = it)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.service_edit_desc).setNonQuickClickListener {
            viewModel.fragmentIndex.value = 2
        }
        requireView().findViewById<TextView>(R.id.service_manage_voice_object).setNonQuickClickListener {
            // mMediaPlayer is nulled by stopPlayAudio, so a null player or a finished one counts
            // as not playing and starts a new download.
            if(mMediaPlayer?.isPlaying==true){
                stopPlayAudio()
            } else {
                (requireActivity() as BaseActivity).requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) { success ->  if(success) viewModel.voice.value?.path?.let {
                    downloadFile(it, null, object : DownloadCallback {
                        override fun onResponse(filePath: String?) {
                            // The download answers asynchronously, so the fragment may already be
                            // detached; requireContext and requireView would throw in that case.
                            if (!isAdded || view == null) return
                            if(filePath != null){
                                playAudio(filePath)
                            } else {
                                showToast(requireContext().applicationContext, "播放失败")
                            }
                        }
                    })
                } }
            }
        }
    }

    // 播放音频
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Calling stopPlayAudio first releases any earlier player, so at most one MediaPlayer is held
     * at a time.
     */
    internal fun playAudio(filePath: String) {
        stopPlayAudio()
        try {
            this.mMediaPlayer = MediaPlayer()
            this.mMediaPlayer!!.setDataSource(filePath)
            this.mMediaPlayer!!.prepare()
            this.mMediaPlayer!!.setOnPreparedListener { mediaPlayer ->
                mediaPlayer.start()
                // compoundDrawables is ordered left, top, right, bottom, so index 2 is the
                // right-hand icon, animated only if it is an AnimationDrawable.
                requireView().findViewById<TextView>(R.id.service_manage_voice_object)?.compoundDrawables?.get(2)?.let { value ->
                    if (value is AnimationDrawable) {
                        value.start()
                    }
                }
            }
            this.mMediaPlayer!!.setOnCompletionListener {
                stopPlayAudio()
            }
        } catch (e: Exception) {
            // Any failure in setDataSource or prepare releases the half-built player and resets
            // the icon.
            stopPlayAudio()
        }
    }

    internal fun stopPlayAudio() {
        // Stops the right-hand animation before the icon is replaced with the static
        // ic_voice_frame drawable.
        requireView().findViewById<TextView>(R.id.service_manage_voice_object)?.compoundDrawables?.get(2)?.let { value ->
            if(value is AnimationDrawable){
                value.stop()
            }
        }
        requireView().findViewById<TextView>(R.id.service_manage_voice_object)?.apply {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_voice_frame, 0)
        }
        // stop() throws IllegalStateException when the player was never prepared, so it is ignored
        // and release still runs.
        try { this.mMediaPlayer?.stop() } catch (e: IllegalStateException) { }
        this.mMediaPlayer?.release()
        mMediaPlayer = null
    }

    override fun onPause() {
        super.onPause()
        // Stops playback and releases the player whenever the fragment pauses, so audio does not
        // keep playing in the background.
        stopPlayAudio()
    }
}
