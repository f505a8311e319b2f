/*
 * Shows the device's media in a selectable grid. Nothing loads until read-storage permission is
 * granted. After that, media matching `parameter.type` is scanned off the UI thread, wrapped as a
 * `SelectableScanResult` and bound to `AlbumFileListAdapter`. A folder list can replace the grid's
 * contents and clears the selection when it does. Selection counts, camera requests and list
 * visibility go out through `Listener`. `parameter` must be set before `initView`; `adapter` and
 * `selectableScanResult` only exist once the scan callback has run.
 */
package com.gz1918.gamecp.component.album

import android.Manifest
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.threadExecuteSuspendAndUICallback
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.album.AlbumFile
import com.gz1918.gamecp.service.album.AlbumService

import kotlinx.android.synthetic.main.fragment_album.*

open class AlbumFragment : BaseFragment() {

    override var TAG: String = "AlbumFragment"

    // Must be assigned before `initView`, which reads `completeBtnText`; the scan later reads
    // `type`, `colCount` and `withCamera`.
    lateinit var parameter: AlbumSelectorParameter
    // Assigned only inside the scan callback in `initGallery`, so anything that uses it runs after
    // a successful scan.
    protected lateinit var adapter: AlbumFileListAdapter
    lateinit var itemClickedListener: OnMediaItemClickedListener

    private lateinit var selectableScanResult: SelectableScanResult
    // The folder currently shown in the grid; it stays null until the first scan finishes and is
    // compared on folder clicks to skip re-selecting it.
    var selectableAlbumFolder: SelectableAlbumFolder? = null
    internal var albumFolderListAdapter: AlbumFolderListAdapter? = null

    interface Listener {
        fun onNextStep(files: List<SelectableAlbumFile>)
        fun onDisplayAlbumList(show: Boolean)
        fun onCamera()
    }

    var listener: Listener? = null

    override fun initView() {
        itemClickedListener = MediaItemClickedListenerFactory.get(activity!!)
        next_step.text = parameter.completeBtnText
        next_step.setOnClickListener {
            listener?.onNextStep(adapter.getSelectedAlbumFiles())
        }
        back.setOnClickListener {
            activity!!.onBackPressed()
        }
        // Sets the label to `0/max` before anything is selected.
        setSelectedFlag()
        permission_container.setOnClickListener {
            requestPermission()
        }
        // Asks right away; tapping `permission_container` asks again after a denial.
        requestPermission()

    }

    // For example, type IMAGE with `maxSelectableImages` 9 gives "0/9", VIDEO gives "0/1", and any
    // other type gives "0/?".
    private fun getSelectedFlag(selected: Int = 0): String {
        val max = when (parameter.type) {
            AlbumFile.IMAGE -> {
                parameter.maxSelectableImages.toString()
            }
            AlbumFile.VIDEO -> "1"
            else -> "?"
        }
        return "$selected/$max"
    }

    protected fun setSelectedFlag(flag: String? = null) {
        selected_flag.text = flag ?: getSelectedFlag()
    }

    private fun requestPermission() {
        (activity!! as BaseActivity).requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) { adjustForPermission(it) }

    }

    // Wires `album_name` and starts the scan only on a grant, so the folder list cannot open
    // before scanning has been started.
    private fun adjustForPermission(it: Boolean) {
        if (it) {
            showView(album_grid_container)
            hideView(permission_container)

            album_name.setOnClickListener { showAlbumList() }
            initGallery()

        } else {
            hideView(album_grid_container)
            showView(permission_container)
        }
    }

    // Picks the scan by `parameter.type`; a null result makes the UI callback do nothing.
    internal suspend fun scanMediaFiles() : AlbumService.ScanResult? {
        return when (parameter.type) {
            AlbumFile.IMAGE -> service.scanImageFiles()
            AlbumFile.VIDEO -> service.scanVideoFiles()
            else -> service.scanAllMediaFiles()
        }
    }

    private lateinit var service: AlbumService

    // Subclass hook; the grid adapter's own `onReCheckFileType` forwards here, and the default
    // returns null.
    open fun onReCheckFileType(): Int? {
        return null
    }

    private fun initGallery() {
        service = ServiceFactory.getAlbumService(activity!!)

        // `scanMediaFiles` runs on a worker thread, and this lambda receives its result on the UI
        // thread.
        threadExecuteSuspendAndUICallback(block = ::scanMediaFiles) {
            it?.apply {
                // Inserted into the raw scan result before wrapping, so the camera entry is
                // position 0 of the all-files folder only.
                if (parameter.withCamera) {
                    // Leading entry that opens the camera
                    allFilesFolder.insertAlbumFile(0, AlbumFile(AlbumFile.CAMERA))
                }
                selectableScanResult = SelectableScanResult.fromScanResult(this)
                adapter = AlbumFileListAdapter(activity!!).apply {
                    albumFiles = selectableScanResult.allFilesFolder.getAlbumFiles()
                    Log.d(TAG, "album selectedFiles: ${albumFiles.size}")

                    listener = object : AlbumFileListAdapter.AdapterListener {
                        override fun onItemClicked(position: Int) {
                            Log.d(TAG, "$position th item clicked")
                            // `position` indexes the adapter's current `albumFiles`, which change
                            // when another folder is picked.
                            val albumFile = (albumFiles[position] as SelectableAlbumFile).albumFile
                            itemClickedListener.onItemClicked(albumFile!!)
                        }

                        override fun onCheckedItemsChange(checked: Int, maxSelectable: Int) {
                            // The counts come from the adapter, e.g. 3 checked of 9 shows "3/9";
                            // next step is enabled only with at least one item checked.
                            selected_flag.text = "$checked/$maxSelectable"
                            next_step.isEnabled = checked > 0
                        }

                        override fun maxSelectableImage(): Int {
                            return parameter.maxSelectableImages
                        }

                        // Needs both camera and write-storage permission before
                        // `Listener.onCamera`; a denial shows a toast asking for camera
                        // permission.
                        override fun onClickCamera() {
                            Log.d(TAG, "open camera")
                            (activity as BaseActivity).requestPermissions(arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )) {
                                if (it) {
                                    this@AlbumFragment.listener?.onCamera()
                                } else {
                                    showToast(activity!!, "请打开相机权限")
                                }
                            }
                        }

                        override fun onReCheckFileType() = this@AlbumFragment.onReCheckFileType()
                    }
                }
                // `colCount` sets the number of grid columns.
                thumbs_recycler_view.layoutManager = GridLayoutManager(activity!!, parameter.colCount)
                thumbs_recycler_view.adapter = adapter
                selectableAlbumFolder = selectableScanResult.allFilesFolder
            }
        }

    }

    override var layoutId: Int? = R.layout.fragment_album

    // Clears the adapter's selection, disables next step and restores the `0/max` label.
    override fun reset() {
        adapter.reset(null)
        next_step.isEnabled = false
        setSelectedFlag()
    }

    private fun showAlbumList() {
        // Until the scan has finished there are no folders to list.
        if (!::selectableScanResult.isInitialized) return
        if (!getShowingAlbumList()) {
            // The folder adapter, layout manager and divider are built once and reused on later
            // openings.
            if (albumFolderListAdapter == null) {
                albumFolderListAdapter = AlbumFolderListAdapter(activity!!).apply {
                    scanResult = selectableScanResult
                    listener = object : AlbumFolderListAdapter.ItemClickListener {
                        override fun onClicked(folder: SelectableAlbumFolder, position: Int) {
                            hideAlbumList()
                            // Tapping the folder already shown only closes the list; otherwise
                            // position 0 gets the fixed all-photos title, the grid gets that
                            // folder's files, and the selection is reset.
                            if (folder != selectableAlbumFolder) {
                                album_name.text = if (position != 0) folder.name else "所有照片"
                                adapter.albumFiles = folder.getAlbumFiles()
                                selectableAlbumFolder = folder
                                reset()
                            }
                        }
                    }
                }
                album_list.layoutManager = LinearLayoutManager(activity!!)
                album_list.addItemDecoration(DividerItemDecoration(activity, LinearLayout.VERTICAL))
                album_list.adapter = albumFolderListAdapter
            }
            album_list_container.visibility = View.VISIBLE
            // Next step is hidden while the list covers the grid; `hideAlbumList` brings it back.
            next_step.visibility = View.GONE
            listener?.onDisplayAlbumList(true)
            album_tag.isActivated = true
        }
    }

    internal fun hideAlbumList() {
        album_list_container.visibility = View.GONE
        next_step.visibility = View.VISIBLE
        listener?.onDisplayAlbumList(false)
        album_tag.isActivated = false
    }

    private fun getShowingAlbumList() = album_list_container.visibility == View.VISIBLE

    // Back first closes an open folder list and returns true to consume the press; otherwise it
    // returns false so the caller handles it.
    override fun onBackPressed(): Boolean {
        val consume = getShowingAlbumList()
        if (consume) {
            hideAlbumList()
        }
        return consume
    }
}
