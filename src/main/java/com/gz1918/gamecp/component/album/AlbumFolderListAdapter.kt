/*
 * Feeds a RecyclerView with album folders from a SelectableScanResult. Assigning scanResult
 * snapshots the folder map's values into folderList. getItem maps position 0 to the all-files
 * folder and each later position p to folderList[p - 1]. Each row shows a thumbnail from the
 * folder's first file plus a name and file count, and a tap reports the folder and its position to
 * listener.
 */
package com.gz1918.gamecp.component.album

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R

import java.io.File

class AlbumFolderListAdapter(val context: Context)
  : RecyclerView.Adapter<AlbumFolderListAdapter.ViewHolder>() {
  /**
   * Setting null leaves the old folderList in place, but getItemCount then reports 0, so no rows
   * are bound from it.
   */
  var scanResult: SelectableScanResult? = null
    set(value) {
      if (value != null) {
        folderList = value.folderMap.values.toList()
      }
      field = value
    }

  private var folderList: List<SelectableAlbumFolder>? = null
  private val inflater: LayoutInflater = LayoutInflater.from(context)
  var listener: ItemClickListener? = null

  interface ItemClickListener {
    fun onClicked(folder: SelectableAlbumFolder, position: Int)
  }

  class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    lateinit var thumbView: SimpleDraweeView
    lateinit var nameView: TextView
  }

  /**
   * One extra row holds the all-files folder, so a map of 4 folders gives 5 rows. With no scan
   * result there are no rows at all.
   */
  override fun getItemCount(): Int {
    return scanResult?.let {
      it.folderMap.size + 1
    } ?: 0
  }

  // Position 0 is the folder holding all files, the rest follow the folder map
  private fun getItem(position: Int): SelectableAlbumFolder {
    return if (position == 0) {
      scanResult!!.allFilesFolder
    } else folderList!![position - 1]
  }

  override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
    val item = getItem(position)

    // The first file supplies the thumbnail. The image is cleared when the folder is empty or the
    // path is null.
    if (item.getAlbumFiles().size > 0) {
      item.getAlbumFiles()[0].albumFile?.path?.let {
        viewHolder.thumbView.setImageURI(Uri.fromFile(File(it)))
      } ?: viewHolder.thumbView.setImageURI(null as Uri?)
    } else {
      viewHolder.thumbView.setImageURI(null as Uri?)
    }

    // The label is the folder name, or a fixed label on row 0, followed by the folder's file count
    // in parentheses, e.g. "name (12)".
    viewHolder.nameView.text = "${if (position == 0) "所有照片" else item.name} (${item.getAlbumFiles().size})"

    viewHolder.itemView.setOnClickListener {
      // The item and position are captured when the row is bound, so a tap reports the values from
      // that bind.
      listener?.onClicked(item, position)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
    val view = inflater.inflate(R.layout.item_album_list, parent, false)
    return ViewHolder(view).also {
      it.thumbView = view.findViewById(R.id.album_thumb)
      it.nameView = view.findViewById(R.id.album_bucket_name)
    }
  }
}
