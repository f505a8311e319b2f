/*
 * Owns the room member RecyclerView. It installs the adapter, a divider and a decoration that
 * draws section headers, and it applies RoomUserListener updates to the adapter's list. The list
 * is expected to hold managers first, then audience members. After every change, updateUsersCount
 * recomputes managerCount and userCount, and the decoration reads these to place and label the
 * headers. Each update mutates the list, recounts and then notifies, under a lock shared by all
 * instances. A click forwards the member's uid to the avatar click singleton and then runs the
 * hide callback.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gz1918.gamecp.common.getDp
import com.gz1918.gamecp.common.getSp
import kotlin.math.roundToInt

class RoomUserListManager(private val usersView: RecyclerView, hide: () -> Unit) : RoomUserListener {
    /**
     * Index of the first audience member, which equals the number of managers; it is also the
     * position that gets the second header.
     */
    private var managerCount = 0
    private var userCount = 0
    private val adapter = RoomUserListAdapter()

    companion object {
        private val LOCK = Object()
    }

    init {
        adapter.listener = object : RoomUserListAdapter.Listener {
            override fun onItemClicked(roomUserInfo: RoomUserInfo) {
                AvatarClickListenerSingleton.default?.onAvatarClick(roomUserInfo.uid)
                hide()
            }
        }

        usersView.layoutManager = LinearLayoutManager(usersView.context)
        usersView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Side padding for every row; headHeight is the gap reserved above a row that starts a
            // section.
            val h = 10.getDp()
            val headHeight = 30.getDp()

            val mTextPaint = Paint().apply {
                isAntiAlias = true
                textSize = 13.getSp().toFloat()
                color = Color.parseColor("#46b3ff")
                textAlign = Paint.Align.CENTER
            }

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)

                val itemPosition = parent.getChildAdapterPosition(view)

                // Example: roles [1,1,0,0,0] give managerCount 2, so rows 0 and 2 get a 30dp top
                // gap. With no managers, managerCount is 0 and only row 0 gets a gap. With no
                // audience, managerCount equals the item count, which no row has.
                outRect.set(
                        h,
                        if (itemPosition == 0 || itemPosition == managerCount) headHeight else 0,
                        h,
                        0
                )
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)

                    val itemPosition = parent.getChildAdapterPosition(child)
                    if (itemPosition == 0 || itemPosition == managerCount) {
                        val params = child.layoutParams as RecyclerView.LayoutParams
                        val left  = parent.paddingLeft
                        val right = parent.width - parent.paddingRight
                        // The header rect is the gap just above the child, and adding translationY
                        // keeps it moving with the row during item animations.
                        val bottom = child.top - params.topMargin + child.translationY.roundToInt()
                        val top = bottom - headHeight
                        val textBounds = Rect(left, top, right, bottom)

                        val fontMetrics = mTextPaint.fontMetricsInt
                        // Row 0 shows the manager header with its count unless there are no
                        // managers, in which case it shows the audience header. Row managerCount
                        // shows the audience header.
                        c.drawText(
                                if (itemPosition == 0 && managerCount > 0) "管理员（${managerCount}人）" else "在线观众（${userCount}人）",
                                textBounds.centerX().toFloat(),
                                (textBounds.centerY() - (fontMetrics.bottom shr 1) - (fontMetrics.top shr 1)).toFloat(),
                                mTextPaint
                        )
                    }
                }
            }
        })
        usersView.addItemDecoration(DividerItemDecoration(usersView.context, DividerItemDecoration.VERTICAL))

        usersView.adapter = adapter
    }

    override fun resetUserList(data: List<RoomUserInfo>) {
        synchronized(LOCK) {
            // Copying keeps later add and remove calls from changing the caller's list.
            adapter.userList = data.toMutableList()
            updateUsersCount()
            adapter.notifyDataSetChanged()
        }
    }

    override fun onUserEnter(data: RoomUserInfo, position: Int) {
        synchronized(LOCK) {
            // position must lie within 0..size or add throws. Recounting before notifying lets the
            // decoration see the new boundary when the row is laid out.
            adapter.userList.add(position, data)
            updateUsersCount()
            adapter.notifyItemInserted(position)
            // An insert can move the managerCount boundary, so the offsets of unchanged rows must
            // be recomputed as well; notifyItemInserted alone would not do that.
            usersView.invalidateItemDecorations()
        }
    }

    override fun onUserLeave(position: Int) {
        synchronized(LOCK) {
            // position must be an existing index or removeAt throws.
            adapter.userList.removeAt(position)
            updateUsersCount()
            adapter.notifyItemRemoved(position)
            usersView.invalidateItemDecorations()
        }
    }

    // Managers come first in the list; the first entry with role 0 starts the audience
    private fun updateUsersCount() {
        // The non-local return leaves the function at the first normal member, so [1,0,0] gives
        // managerCount 1 and userCount 2. A list without a normal member, including an empty one,
        // falls through to managerCount = size and userCount 0.
        adapter.userList.forEachIndexed { index, roomUserInfo ->
            if (roomUserInfo.role == LIVE_ROOM_ROLE_NORMAL) {
                managerCount = index
                userCount = adapter.itemCount - managerCount
                return
            }
        }

        managerCount = adapter.itemCount
        userCount = 0
    }
}
