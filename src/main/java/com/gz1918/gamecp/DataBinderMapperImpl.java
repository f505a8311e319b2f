/*
 * Maps 18 layout resource ids and their root-view tags to binding classes, and maps BR ids to
 * property names. getDataBinder first matches the layout id, then accepts the view only if its tag
 * is exactly "layout/<name>_0", and builds the matching BindingImpl from the component and view.
 * getLayoutId goes the other way, turning such a tag back into its layout id. Both methods hold
 * the same tag literals, so a tag that getLayoutId accepts is also one that getDataBinder accepts.
 * collectDependencies adds the base-adapters mapper, so its bindings can be looked up next to
 * these.
 */
package com.gz1918.gamecp;

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.gz1918.gamecp.databinding.ActivityEditRoomInfoBindingImpl;
import com.gz1918.gamecp.databinding.ActivityGameUserListBindingImpl;
import com.gz1918.gamecp.databinding.ActivityLoginBindingImpl;
import com.gz1918.gamecp.databinding.ActivityMeBindingImpl;
import com.gz1918.gamecp.databinding.ActivityServiceManageBindingImpl;
import com.gz1918.gamecp.databinding.ActivityUserHomeBindingImpl;
import com.gz1918.gamecp.databinding.FragmentDetailCommentsBindingImpl;
import com.gz1918.gamecp.databinding.FragmentGameCardBindingImpl;
import com.gz1918.gamecp.databinding.FragmentMsgListBindingImpl;
import com.gz1918.gamecp.databinding.FragmentRoomListBindingImpl;
import com.gz1918.gamecp.databinding.FragmentSelfBindingImpl;
import com.gz1918.gamecp.databinding.FragmentServiceManageBindingImpl;
import com.gz1918.gamecp.databinding.FragmentServiceManageEditDescBindingImpl;
import com.gz1918.gamecp.databinding.FragmentServiceManageEditInfoBindingImpl;
import com.gz1918.gamecp.databinding.FragmentTrendUserDetailBindingImpl;
import com.gz1918.gamecp.databinding.ItemOrderMsgBindingImpl;
import com.gz1918.gamecp.databinding.ItemProviderListBindingImpl;
import com.gz1918.gamecp.databinding.LayoutOrderDetailBindingImpl;
import java.util.ArrayList;
import java.util.List;

/** Hand-written stand-in for the mapper AGP's data-binding compiler generates. */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The layout ids are tested one after another, and the first match decides the result. A known
     * layout id with a wrong tag throws instead of trying later branches: activity_login with tag
     * "layout/activity_me_0" throws the activity_login error.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The tag is read once and compared by calling equals on the string literal, so a view
        // with no tag gives false, not a NullPointerException, and a known layout then throws with
        // "Received: null".
        Object tag = view.getTag();
        // Each layout is handled by one branch here and by one line in getLayoutId, with the same
        // "_0" tag in both places. Adding or renaming a layout means changing both, or the id and
        // tag lookups stop agreeing.
        if (layoutId == R.layout.activity_edit_room_info) {
            if ("layout/activity_edit_room_info_0".equals(tag)) return new ActivityEditRoomInfoBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for activity_edit_room_info is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_game_user_list) {
            if ("layout/activity_game_user_list_0".equals(tag)) return new ActivityGameUserListBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for activity_game_user_list is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_login) {
            if ("layout/activity_login_0".equals(tag)) return new ActivityLoginBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_me) {
            if ("layout/activity_me_0".equals(tag)) return new ActivityMeBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for activity_me is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_service_manage) {
            if ("layout/activity_service_manage_0".equals(tag)) return new ActivityServiceManageBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for activity_service_manage is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_user_home) {
            if ("layout/activity_user_home_0".equals(tag)) return new ActivityUserHomeBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for activity_user_home is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.fragment_detail_comments) {
            if ("layout/fragment_detail_comments_0".equals(tag)) return new FragmentDetailCommentsBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for fragment_detail_comments is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.fragment_game_card) {
            if ("layout/fragment_game_card_0".equals(tag)) return new FragmentGameCardBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for fragment_game_card is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.fragment_msg_list) {
            if ("layout/fragment_msg_list_0".equals(tag)) return new FragmentMsgListBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for fragment_msg_list is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.fragment_room_list) {
            if ("layout/fragment_room_list_0".equals(tag)) return new FragmentRoomListBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for fragment_room_list is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.fragment_self) {
            if ("layout/fragment_self_0".equals(tag)) return new FragmentSelfBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for fragment_self is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.fragment_service_manage) {
            if ("layout/fragment_service_manage_0".equals(tag)) return new FragmentServiceManageBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for fragment_service_manage is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.fragment_service_manage_edit_desc) {
            if ("layout/fragment_service_manage_edit_desc_0".equals(tag)) return new FragmentServiceManageEditDescBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for fragment_service_manage_edit_desc is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.fragment_service_manage_edit_info) {
            if ("layout/fragment_service_manage_edit_info_0".equals(tag)) return new FragmentServiceManageEditInfoBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for fragment_service_manage_edit_info is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.fragment_trend_user_detail) {
            if ("layout/fragment_trend_user_detail_0".equals(tag)) return new FragmentTrendUserDetailBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for fragment_trend_user_detail is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.item_order_msg) {
            if ("layout/item_order_msg_0".equals(tag)) return new ItemOrderMsgBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for item_order_msg is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.item_provider_list) {
            if ("layout/item_provider_list_0".equals(tag)) return new ItemProviderListBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for item_provider_list is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.layout_order_detail) {
            if ("layout/layout_order_detail_0".equals(tag)) return new LayoutOrderDetailBindingImpl(component, view);
            throw new IllegalArgumentException("The tag for layout_order_detail is invalid. Received: " + tag);
        }
        // Null is returned only when the layout id matches none of the 18 branches, which tells
        // the caller that this mapper has no binding for that id.
        return null;
    }

    /**
     * This overload handles layouts with several root views. No layout is mapped here, so every id
     * returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Null for every id, even the 18 layouts that the single-view overload binds.
        return null;
    }

    /**
     * Looks up a tag by exact, case-sensitive string equality against the same literals that
     * getDataBinder checks.
     */
    @Override
    public int getLayoutId(String tag) {
        // Null gives 0 at once. Any tag not listed below also ends at 0, so callers cannot tell a
        // missing tag from an unknown one. For example, "layout/activity_login_1" gives 0 because
        // only the "_0" form is listed.
        if (tag == null) return 0;
        if ("layout/activity_edit_room_info_0".equals(tag)) return R.layout.activity_edit_room_info;
        if ("layout/activity_game_user_list_0".equals(tag)) return R.layout.activity_game_user_list;
        if ("layout/activity_login_0".equals(tag)) return R.layout.activity_login;
        if ("layout/activity_me_0".equals(tag)) return R.layout.activity_me;
        if ("layout/activity_service_manage_0".equals(tag)) return R.layout.activity_service_manage;
        if ("layout/activity_user_home_0".equals(tag)) return R.layout.activity_user_home;
        if ("layout/fragment_detail_comments_0".equals(tag)) return R.layout.fragment_detail_comments;
        if ("layout/fragment_game_card_0".equals(tag)) return R.layout.fragment_game_card;
        if ("layout/fragment_msg_list_0".equals(tag)) return R.layout.fragment_msg_list;
        if ("layout/fragment_room_list_0".equals(tag)) return R.layout.fragment_room_list;
        if ("layout/fragment_self_0".equals(tag)) return R.layout.fragment_self;
        if ("layout/fragment_service_manage_0".equals(tag)) return R.layout.fragment_service_manage;
        if ("layout/fragment_service_manage_edit_desc_0".equals(tag)) return R.layout.fragment_service_manage_edit_desc;
        if ("layout/fragment_service_manage_edit_info_0".equals(tag)) return R.layout.fragment_service_manage_edit_info;
        if ("layout/fragment_trend_user_detail_0".equals(tag)) return R.layout.fragment_trend_user_detail;
        if ("layout/item_order_msg_0".equals(tag)) return R.layout.item_order_msg;
        if ("layout/item_provider_list_0".equals(tag)) return R.layout.item_provider_list;
        if ("layout/layout_order_detail_0".equals(tag)) return R.layout.layout_order_detail;
        // 0 serves as the "not found" value for every unmatched tag.
        return 0;
    }

    /**
     * Turns the numeric BR ids used by the binding classes back into property names. The cases
     * follow the constants in BR, so with orderMsg = 1 an input of 1 gives "orderMsg", and an
     * input of 2 gives "viewModel".
     */
    @Override
    public String convertBrIdToString(int localId) {
        // Because the cases are the BR constants, changing a number in BR moves its name here with
        // it. Two properties given the same number would fail to compile as duplicate labels.
        switch (localId) {
            case BR._all: return "_all";
            case BR.orderMsg: return "orderMsg";
            case BR.viewModel: return "viewModel";
            case BR.info: return "info";
            case BR.order: return "order";
            // Any id outside 0 to 4, such as 5 or -1, gives null instead of a name.
            default: return null;
        }
    }

    /**
     * Returns the mappers this one relies on, so lookups this mapper cannot answer can be tried on
     * them as well.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity is 1 because exactly one mapper is added. Each call builds a new list and a
        // new mapper instance.
        List<DataBinderMapper> l = new ArrayList<>(1);
        l.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return l;
    }
}
