/*
 * Backs a RecyclerView grid of album entries (a camera tile plus media items) and lets the user
 * pick several files of a single type. Selection state lives in two places that must change
 * together: the flags on each SelectableAlbumFile (checked, checkedIndex, selectable) and
 * checkedFilePositionList, which holds picked positions in the order they were picked. The first
 * pick fixes checkedFileType, whose setter greys out every other type. Unchecking the last pick
 * asks the listener which type to allow next. The listener receives camera and item clicks and
 * count changes, and supplies the image limit.
 */
package com.gz1918.gamecp.component.album

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.millsString
import com.gz1918.gamecp.common.postMainExecute
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.service.album.AlbumFile

import java.io.File
import java.util.LinkedList

class AlbumFileListAdapter(
        val context: Context
) : RecyclerView.Adapter<AlbumFileListAdapter.ViewHolder>() {

    /**
     * onReCheckFileType may return null to reopen every type; maxSelectableImage is consulted only
     * while the chosen type is IMAGE.
     */
    interface AdapterListener {
        fun onClickCamera()
        fun onCheckedItemsChange(checked: Int, maxSelectable: Int)
        fun onReCheckFileType(): Int?
        fun onItemClicked(position: Int)
        fun maxSelectableImage(): Int
    }

    /**
     * Every call goes through ?., so with no listener nothing is notified and the image limit
     * falls back to 9.
     */
    var listener: AdapterListener? = null

    private val TAG = "AlbumFileListAdapter"

    private val inflater = LayoutInflater.from(context)

    /*
    显示的相册项
     */
    var albumFiles = emptyList<SelectableAlbumFile>()

    /*
    已选的相册项的下标
     */
    internal val checkedFilePositionList = LinkedList<Int>()

    /**
     * Result follows pick order because the position list does. The positions must still be valid
     * in albumFiles, so albumFiles should be replaced together with reset.
     */
    fun getSelectedAlbumFiles(): List<SelectableAlbumFile> {
        val selectedAlbumFile = mutableListOf<SelectableAlbumFile>()
        for (i in checkedFilePositionList) {
            selectedAlbumFile.add(albumFiles[i])
        }
        return selectedAlbumFile
    }

    /*
    当前可选择的相册项类型
     */
    private var checkedFileType: Int? = null
        set(value) {
            // Null makes every row pickable; a type keeps only rows of that type pickable. For
            // example, VIDEO turns image rows unselectable, and they are then bound with the
            // disable mask.
            if (value == null) {
                for (f in albumFiles) {
                    f.selectable = true
                }
            } else {
                for (f in albumFiles) {
                    val type = f.albumFile!!.type
                    f.selectable = (value != null) && type == value
                }
            }
            field = value
            // The whole list is refreshed because the enabled state and mask of any row may have
            // changed.
            notifyDataSetChanged()
        }

    /*
    最多选择的相册项数量
     */
    internal fun getMaxSelectable() : Int {
        // Only IMAGE allows more than one pick; any other type, including null before the first
        // pick, gives a limit of 1.
        return when(checkedFileType) {
            // image type
            AlbumFile.IMAGE -> listener?.maxSelectableImage() ?: 9
            else -> 1
        }
    }

    /**
     * In single mode, check numbers are hidden and a new pick replaces the old one instead of
     * showing the limit toast.
     */
    internal fun getSingleSelectMode() = getMaxSelectable() == 1

    /**
     * Clears flags and positions first, then lets the checkedFileType setter recompute selectable
     * and refresh every row; the listener is not told about the count.
     */
    fun reset(type: Int?) {
        for (f in albumFiles) {
            f.checked = false
            f.checkedIndex = -1
        }
        checkedFilePositionList.clear()
        checkedFileType = type
    }

    private fun albumFileItem(position: Int): AlbumFile {
        return albumFiles[position].albumFile!!
    }

    /**
     * The AlbumFile type doubles as the view type, so holders are only reused among rows of the
     * same type.
     */
    override fun getItemViewType(position: Int): Int {
        return albumFileItem(position).type
    }


    override fun getItemCount(): Int {
        return albumFiles.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        return when (type) {
            // camera entry
            AlbumFile.CAMERA -> {
                val itemView = inflater.inflate(R.layout.item_album_camera, parent, false)
                ViewHolder(itemView)
            }

            else -> {
                // The video tag is set once here rather than in bind, which works because VIDEO
                // rows never share holders with other types.
                val itemView = inflater.inflate(R.layout.item_selectable_album_gallery, parent, false)
                val viewHolder = ViewHolder(itemView)
                viewHolder.itemContainer = itemView.findViewById(R.id.item_container)
                viewHolder.disableMask = itemView.findViewById(R.id.disable_mask)
                viewHolder.imageView = itemView.findViewById(R.id.thumb_view)
                viewHolder.checkView = itemView.findViewById(R.id.check)
                viewHolder.checkContainer = itemView.findViewById(R.id.check_container)
                viewHolder.videoTagContainer = itemView.findViewById(R.id.video_tag_container)
                viewHolder.durationText = itemView.findViewById(R.id.duration) as TextView
                when (type) {
                    // video
                    AlbumFile.VIDEO -> viewHolder.videoTagContainer.visibility = View.VISIBLE
                }
                viewHolder
            }
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // Camera rows have none of the lateinit views, so binding must stop before touching them.
        if (viewType == AlbumFile.CAMERA) {
            viewHolder.itemView.setOnClickListener {
                listener?.onClickCamera()
            }
            return
        }

        val f = albumFiles[position]
        val albumFile = f.albumFile!!
        setImageView(viewHolder.imageView, albumFile)
        when (viewType) {
            // 显示视频播放时间
            AlbumFile.VIDEO -> viewHolder.durationText.text = millsString(albumFile.duration)
        }
        viewHolder.checkView.isActivated = f.checked
        // checkedIndex is zero-based and shown one-based, e.g. index 2 shows "3"; -1 means
        // unpicked and shows nothing.
        viewHolder.checkView.text = if (f.checkedIndex < 0 || getSingleSelectMode()) "" else "${f.checkedIndex + 1}"

        viewHolder.itemContainer.isEnabled = f.selectable
        if (viewHolder.itemContainer.isEnabled) {
            viewHolder.itemContainer.setOnClickListener {
                // adapterPosition is read at click time so the callback gets the row's current
                // position, not the one at bind.
                listener?.onItemClicked(viewHolder.adapterPosition)
            }
            viewHolder.checkView.isEnabled = true
            viewHolder.checkContainer.isEnabled = true
            viewHolder.checkContainer.setOnClickListener {
                // f is the item captured at bind time, and its flag is flipped only after the
                // checks below pass.
                val checked = !f.checked

                // selection is limited to files shorter than 60 seconds
                if (checked && albumFile.duration >= 1000 * 60L) {
                    showToast(context, "视频长度不能超过60s哦")
                    return@setOnClickListener
                }

                // At the limit, single mode swaps the old pick for this one; multi mode resets the
                // check visual and refuses with a toast.
                if (checked && checkedFilePositionList.size == getMaxSelectable()) {
                    if (getSingleSelectMode()) {
                        onCheckedAnotherOneForSingleMode(viewHolder.adapterPosition)
                    } else {
                        viewHolder.checkView.isActivated = false
                        showToast(context, "最多选择${getMaxSelectable()}项")
                    }
                    return@setOnClickListener
                }

                // The flag and the position list change together, so the next click reads the
                // current list size.
                f.checked = checked
                onCheckedFileChanged(viewHolder.adapterPosition, checked)
            }
            viewHolder.disableMask.visibility = View.GONE
        } else {
            viewHolder.checkView.isEnabled = false
            viewHolder.checkContainer.isEnabled = false
            viewHolder.disableMask.visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the one existing pick: the old row's flags and the list entry are cleared, and the
     * new row gets checked with index 0. The type and count stay the same, so neither the setter
     * nor onCheckedItemsChange is called.
     */
    internal fun onCheckedAnotherOneForSingleMode(currentCheckedPosition: Int) {
        assert(checkedFilePositionList.size == 1)
        val lastCheckedPosition = checkedFilePositionList[0]
        checkedFilePositionList.clear()

        albumFiles[lastCheckedPosition].let {
            it.checked = false
            it.checkedIndex = -1
            notifyItemChanged(lastCheckedPosition)
        }

        checkedFilePositionList.add(currentCheckedPosition)
        albumFiles[currentCheckedPosition].let {
            it.checked = true
            it.checkedIndex = 0
            notifyItemChanged(currentCheckedPosition)
        }
    }

    /**
     * Callers set f.checked first; this keeps the position list and the checkedIndex values in
     * step with that flag.
     */
    internal fun onCheckedFileChanged(position: Int, checked: Boolean) {
        val f = albumFiles[position]
        Log.d(TAG, "onCheckedFileChanged: ${f.albumFile!!.type}, $position, $checked")
        if (checked) {
            f.checkedIndex = checkedFilePositionList.size
            checkedFilePositionList.add(position)
            // The first pick refreshes every row through the type setter, so only later picks need
            // a single-row refresh.
            if (checkedFilePositionList.size == 1) {
                checkedFileType = f.albumFile!!.type
            } else {
                notifyItemChanged(position)
            }
        } else {
            f.checkedIndex = -1
            // The index is taken before removal so later picks can be shifted down. For example,
            // list [4,7,9] after unchecking 4 becomes [7,9], and their indexes go from 1,2 to 0,1.
            val index = checkedFilePositionList.indexOf(position)
            // On a MutableList<Int>, remove with an Int removes that element, not the element at
            // that index.
            checkedFilePositionList.remove(position)
            if (checkedFilePositionList.isEmpty()) {
                // With nothing left picked, the listener chooses the allowed type; null reopens
                // all types and makes the limit 1.
                checkedFileType = listener?.onReCheckFileType()
            } else {
                notifyItemChanged(position)
                for (i in index until checkedFilePositionList.size) {
                    val p = checkedFilePositionList[i]
                    albumFiles[p].let {
                        it.checkedIndex--
                    }
                    notifyItemChanged(p)
                }
            }
        }

        // Reports the count and the limit after every pick or unpick that goes through here.
        listener?.onCheckedItemsChange(checkedFilePositionList.size, getMaxSelectable())
        Log.d(TAG, "type: $checkedFileType, check ${checkedFilePositionList.size}: $checkedFilePositionList")
    }


    private fun setImageView(imageView: SimpleDraweeView, albumFile: AlbumFile) {
        when {
            // A ready bitmap wins over the path; with neither, the view keeps whatever it showed
            // before.
            albumFile.bmp != null -> imageView.setImageBitmap(albumFile.bmp!!)
            albumFile.path != null -> {
                // Decodes at a third of the screen width, e.g. 1080 px gives 360x360, and passes
                // the old controller so Fresco can reuse it on recycled rows.
                val size = Resources.getSystem().displayMetrics.let {
                    it.widthPixels / 3
                }
                val request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(File(albumFile.path!!)))
                        .setResizeOptions(ResizeOptions(size, size))
                        .build()
                imageView.controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(imageView.controller)
                        .build()
            }
        }
    }

    /**
     * These fields are assigned only for non-camera rows; reading them on a camera holder throws.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var checkView: TextView
        lateinit var imageView: SimpleDraweeView
        lateinit var durationText: TextView
        lateinit var itemContainer: View
        lateinit var checkContainer: View
        lateinit var videoTagContainer: View
        lateinit var disableMask: View
    }
}
