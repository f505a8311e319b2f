/*
 * Shows the service-info editing screen and binds it to the same ServiceManageViewModel that
 * ServiceManageFragment uses, since both fetch it scoped to the host activity. Tapping the sample
 * label opens an image preview built from the current config. Tapping the image opens the host's
 * album picker for one picture and hands the chosen path to viewModel.uploadImg.
 */
package com.gz1918.gamecp.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.component.album.AlbumSelectorParameter
import com.gz1918.gamecp.component.album.SelectedImagePreviewActivity
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.databinding.FragmentServiceManageEditInfoBinding

class ServiceManageEditInfoFragment : BaseFragment() {
    override var TAG: String = ServiceManageEditInfoFragment::class.java.simpleName
    override var layoutId: Int? = R.layout.fragment_service_manage_edit_info


    private lateinit var binding: FragmentServiceManageEditInfoBinding
    private lateinit var viewModel: ServiceManageViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated through the binding so that binding.root is returned here and
        // binding is ready before onViewCreated assigns the model.
        binding = FragmentServiceManageEditInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(requireActivity()).get(ServiceManageViewModel::class.java)
        // Without a lifecycle owner, LiveData bound in the layout would not push updates to the
        // views.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        requireView().findViewById<TextView>(R.id.service_manage_edit_info_look_sample).setNonQuickClickListener {
            // If config holds no value yet, the tap does nothing; otherwise its name fills in the
            // preview image URL.
            viewModel.config.get()?.let {
                SelectedImagePreviewActivity.startActivity(requireContext(), uriString = "https://img.example/${it.name}.jpg")
            }
        }

        // The cast needs the host to be a BaseActivity, and only the first returned path is
        // uploaded because the picker is limited to one image.
        requireView().findViewById<SimpleDraweeView>(R.id.service_manage_edit_info_img).setNonQuickClickListener {
            (activity as BaseActivity).selectAlbumForResult(
                    AlbumSelectorParameter().apply { this.maxSelectableImages = 1 }) { paths ->
                viewModel.uploadImg(paths[0])
            }
        }
    }
}
