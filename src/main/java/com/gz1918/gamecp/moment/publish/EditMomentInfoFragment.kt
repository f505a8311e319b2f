/*
 * Builds the publish form and sends it through a MomentPublishViewModel that the host passes in.
 * setViewModel must be called before initView, which reads the lateinit viewModel at once;
 * setItemClickedListener is optional. The media grid reloads viewModel.selectedFiles on each
 * status emission, and the grid's add, remove and tap actions go back to the view model or the
 * listener. The topic and product are kept in fields and read only when publish is pressed,
 * together with the trimmed caption.
 */
package com.gz1918.gamecp.moment.publish

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.component.album.OnMediaItemClickedListener
import com.gz1918.gamecp.home_page.trend_detail.TopicView
import com.gz1918.gamecp.me.model.ProductModel
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.album.AlbumFile

/**
 * The last page of publishing: the selected media, the caption, one optional topic and one
 * optional linked service, and the publish button.
 */
class EditMomentInfoFragment : BaseFragment() {
    override var TAG: String = "EditMomentInfoFragment"
    override var layoutId: Int? = R.layout.fragment_edit_moment_info

    private lateinit var viewModel: MomentPublishViewModel
    /**
     * Stays null until setItemClickedListener is called; taps on media are dropped until then.
     */
    private var itemClickedListener: OnMediaItemClickedListener? = null

    /**
     * Null means no topic is chosen; otherwise it holds the chosen game's name.
     */
    private var topic: String? = null
    private var product: ProductModel? = null
    /**
     * Built on the first tap of the product row and reused after that; onBackPressed checks it to
     * close an open picker.
     */
    private var productPicker: ProductPickerView? = null

    fun setViewModel(viewModel: MomentPublishViewModel) {
        this.viewModel = viewModel
    }

    fun setItemClickedListener(listener: OnMediaItemClickedListener) {
        itemClickedListener = listener
    }

    override fun initView() {
        super.initView()
        val view = requireView()

        view.findViewById<View>(R.id.back).setOnClickListener {
            activity?.onBackPressed()
        }

        val adapter = SelectedMediaAdapter(requireContext())
        adapter.listener = object : SelectedMediaAdapter.AdapterListener {
            override fun onItemClicked(position: Int, albumFile: AlbumFile) {
                itemClickedListener?.onItemClicked(albumFile)
            }

            override fun onMoreImage() {
                viewModel.moreImages()
            }

            override fun onRemoveItem(position: Int) {
                viewModel.removeSelectedOne(position)
                adapter.notifyDataSetChanged()
            }
        }
        val mediaList = view.findViewById<RecyclerView>(R.id.selected_media_list)
        mediaList.layoutManager = GridLayoutManager(requireContext(), 3)
        mediaList.adapter = adapter
        // A null status returns before anything changes; each non-null one copies the status and
        // file list into the adapter and redraws every cell.
        viewModel.status.observe(this, Observer {
            adapter.status = it ?: return@Observer
            adapter.albumFiles = viewModel.selectedFiles
            adapter.notifyDataSetChanged()
        })

        initTopics(view.findViewById(R.id.topic_view))
        initProduct(view.findViewById(R.id.product_wrap), view.findViewById(R.id.product_name))

        view.findViewById<View>(R.id.publish_btn).setOnClickListener {
            // Without any media, publish is never called, even if a caption, topic or product is
            // set.
            if (viewModel.selectedFiles.isEmpty()) {
                showToast(requireContext(), "请选择图片或视频")
                return@setOnClickListener
            }
            val content = view.findViewById<EditText>(R.id.content_edit).text.toString().trim()
            // The caption may be empty after trim; topic and product id are passed as null when
            // none is chosen.
            viewModel.publish(MomentPublishViewModel.Companion.PublishParam(content, topic, product?.product_id))
        }
    }

    /**
     * The games of the service config are the topics; tapping one selects it, tapping it again
     * clears it.
     */
    private fun initTopics(topicView: TopicView) {
        val inflater = LayoutInflater.from(requireContext())
        // One chip per config entry, added to topicView in config order, so chip i matches entry i
        // of the list.
        val chips = ServiceFactory.configService.getServiceConfigList.map { config ->
            inflater.inflate(R.layout.layout, topicView, false).also {
                it.findViewById<TextView>(R.id.topic_item).text = config.name
                it.findViewById<ImageView>(R.id.topic_normal).visibility = View.GONE
                topicView.addView(it)
            }
        }
        chips.forEachIndexed { index, chip ->
            chip.setOnClickListener {
                // The name is read again by index when the chip is tapped, so this relies on the
                // config list keeping the order and size it had when the chips were built.
                val name = ServiceFactory.configService.getServiceConfigList[index].name
                // Tapping the chosen topic clears it, and tapping another replaces it: with A
                // chosen, tapping A gives null and tapping B gives B.
                topic = if (topic == name) null else name
                // Only the tapped chip shows its mark, and no chip shows one once the topic is
                // cleared.
                chips.forEach {
                    it.findViewById<ImageView>(R.id.topic_normal).visibility =
                        if (it === chip && topic != null) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Only a user with services of their own gets the linked-service row.
     */
    private fun initProduct(productWrap: View, productName: TextView) {
        // Hidden first, and shown only when getMyProducts returns at least one product.
        productWrap.visibility = View.GONE
        ServiceFactory.userService.getMyProducts { products ->
            if (products.isEmpty() || !isAdded) return@getMyProducts
            // The check above leaves the row hidden when the list is empty or the fragment is no
            // longer added when the callback runs.
            productWrap.visibility = View.VISIBLE
            productWrap.setOnClickListener {
                // The picker is built once with this callback's products; later taps show the same
                // instance again.
                val picker = productPicker ?: ProductPickerView(requireActivity() as BaseActivity).also {
                    it.products = products
                    it.listener = object : ProductPickerView.Listener {
                        override fun onProductChanged(info: ProductModel?) {
                            // A null info clears the chosen product and empties the name text.
                            product = info
                            productName.text = info?.product_name ?: ""
                        }
                    }
                    productPicker = it
                }
                picker.show()
            }
        }
    }

    /**
     * Back first closes an open product picker and reports the press as handled; otherwise it
     * returns false.
     */
    override fun onBackPressed(): Boolean {
        productPicker?.let {
            if (it.getDisplaying()) {
                it.hide()
                return true
            }
        }
        return false
    }
}
