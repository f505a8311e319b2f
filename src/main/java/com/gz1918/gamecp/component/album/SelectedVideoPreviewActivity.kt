/*
 * Plays a local video whose path arrives as an intent extra, with a system MediaController for
 * pause and seeking. Once the player is prepared it seeks to 1 ms but does not start. Playback
 * begins only when the start button is tapped, which also hides the button. When playback
 * completes the button appears again.
 */
package com.gz1918.gamecp.component.album

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.ui.BaseActivity

class SelectedVideoPreviewActivity : BaseActivity() {
    override var TAG: String = "SelectedVideoPreviewActivity"

    companion object {
        fun startActivity(context: Context, videoPath: String) {
            val intent = Intent(context, SelectedVideoPreviewActivity::class.java)
            intent.putExtra(EXTRA_VIDEO_PATH, videoPath)
            context.startActivity(intent)
        }

        private const val EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selected_video_preview)

        val videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH)
        val videoView = findViewById<VideoView>(R.id.video_view)
        videoView.setVideoPath(videoPath)
        val mediaController = MediaController(this)
        mediaController.setMediaPlayer(videoView)
        videoView.setMediaController(mediaController)
        videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(p0: MediaPlayer?) {
                // The position is in milliseconds. This moves just past the start without playing,
                // so a frame can be drawn before the button is pressed.
                videoView.seekTo(1)
            }
        })
        videoView.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            override fun onInfo(p0: MediaPlayer?, p1: Int, p2: Int): Boolean {
                Log.d(TAG, "info: " + p1 + ", " + p2)
                // Returning true marks the info event as handled. It is only logged.
                return true
            }
        })
        videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(p0: MediaPlayer?) {
                Log.d(TAG, "complete")
                // Showing the button again lets a tap call start() once more on the finished
                // video.
                findViewById<ImageView>(R.id.start_btn).visibility = View.VISIBLE
            }
        })
        findViewById<ImageView>(R.id.start_btn).setOnClickListener {
            findViewById<VideoView>(R.id.video_view).start()
            findViewById<ImageView>(R.id.start_btn).visibility = View.GONE
        }
    }
}
