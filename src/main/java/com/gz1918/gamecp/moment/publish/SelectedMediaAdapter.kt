/*
 * Backs a RecyclerView of media picked for a post: each AlbumFile becomes a thumbnail item, and in
 * some publish statuses a "more" item follows them. getItemCount and getItemViewType both depend
 * on albumFiles.size, so the extra item sits at position albumFiles.size and gets voidViewType.
 * Taps on thumbnails, remove buttons and the "more" item go to the optional AdapterListener, and
 * the adapter never changes its own list.
 */
package com.gz1918.gamecp.moment.publish

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.millsString
import com.gz1918.gamecp.service.album.AlbumFile

import java.io.File

class SelectedMediaAdapter(val context: Context) : RecyclerView.Adapter<SelectedMediaAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * This value must differ from every AlbumFile type, or a media item would get the "more"
     * layout.
     */
    private val voidViewType = 4

    /**
     * Assigning this or status does not notify the adapter, so the caller must trigger the
     * refresh.
     */
    var albumFiles: List<AlbumFile> = listOf()

    var status: Int = MomentPublishRepository.SELECTING

    var listener: AdapterListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var imageView: SimpleDraweeView
        lateinit var videoTagContainer: View
        lateinit var durationText: TextView
        lateinit var removeBtn: View
    }

    interface AdapterListener {
        fun onItemClicked(position: Int, albumFile: AlbumFile)
        fun onMoreImage()
        fun onRemoveItem(position: Int)
    }

    override fun getItemCount(): Int {
        var count = albumFiles.size
        // In these states a trailing "more" item is shown after the selected media
        if (status == MomentPublishRepository.SELECTING
                || status == MomentPublishRepository.IMAGE_SELECTED
                || status == MomentPublishRepository.CLEAR) {
            // For example, 3 files while SELECTING gives 4 items, and the "more" item is at
            // position 3.
            count += 1
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == albumFiles.size) voidViewType else albumFiles[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        val view: ViewHolder
        if (type == voidViewType) {
            // The lateinit fields stay unset for this holder and would throw if read, so
            // onBindViewHolder returns before touching them.
            view = ViewHolder(inflater.inflate(R.layout.item_more, parent, false))
        } else {
            view = ViewHolder(inflater.inflate(R.layout.item_selected_media, parent, false))
            view.imageView = view.itemView.findViewById(R.id.thumb_view)
            view.videoTagContainer = view.itemView.findViewById(R.id.video_tag_container)
            view.durationText = view.itemView.findViewById(R.id.duration)
            view.removeBtn = view.itemView.findViewById(R.id.remove)
            // Video and image holders never share a view type, so a recycled holder keeps the
            // right tag visibility.
            if (type == AlbumFile.VIDEO) {
                view.videoTagContainer.visibility = View.VISIBLE
            }
        }
        return view
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType == voidViewType) {
            viewHolder.itemView.setOnClickListener {
                listener?.onMoreImage()
            }
            return
        }

        val albumFile = albumFiles[position]

        setImageView(viewHolder.imageView, albumFile)
        viewHolder.imageView.setOnClickListener {
            // Position is captured at bind time, so the listener gets the index from the last
            // bind.
            listener?.onItemClicked(position, albumFile)
        }
        viewHolder.removeBtn.setOnClickListener {
            listener?.onRemoveItem(position)
        }

        if (viewType == AlbumFile.VIDEO) {
            viewHolder.durationText.text = millsString(albumFile.duration)
        }
    }

    /**
     * A bitmap wins over a path, and if both are null the view keeps whatever it last showed.
     */
    private fun setImageView(imageView: SimpleDraweeView, albumFile: AlbumFile) {
        if (albumFile.bmp != null) {
            imageView.setImageBitmap(albumFile.bmp)
        } else if (albumFile.path != null) {
            imageView.setImageURI(Uri.fromFile(File(albumFile.path)))
        }
    }

}
