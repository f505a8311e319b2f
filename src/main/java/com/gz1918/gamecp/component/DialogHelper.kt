/*
 * Shows and builds app dialogs: tips and progress dialogs, plus confirm and ok dialogs that
 * forward button clicks to caller lambdas. A block progress dialog is held in shared object state
 * together with an optional timeout timer and the lifecycle owner that observes a hide flag. Call
 * the public showBlockProgressDlg to open it, then dismissBlockProgressDlg, or let the timeout set
 * the hide flag. That flag's observer calls the dismiss method, which clears all three fields and
 * resets the flag.
 */
package com.gz1918.gamecp.component

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.TimerTaskArg
import com.gz1918.gamecp.common.commonTimerTask
import com.gz1918.gamecp.common.ui.BaseActivity
import java.util.Timer

object DialogHelper {
    private var TAG = "DialogHelper"

    /**
     * The tips text is passed to show() as the fragment tag, and cancelability is set right after
     * show(), before the dialog is created.
     */
    fun showTipsDialog(
        manager: FragmentManager,
        tips: String,
        isCancelable: Boolean = true
    ): MessageDialog {
        val dialog = MessageDialog()
        dialog.show(manager, tips)
        dialog.isCancelable = isCancelable
        return dialog
    }

    fun showProgressDialog(
        manager: FragmentManager,
        tips: String,
        isCancelable: Boolean = true
    ): ProgressDialog {
        val dialog = ProgressDialog()
        dialog.show(manager, tips)
        dialog.isCancelable = isCancelable
        return dialog
    }

    /**
     * Type 1 is the dialog built with separate cancel and confirm texts; it is not cancelable
     * unless the caller passes true.
     */
    fun buildConfirmDialog(
        title: String,
        message: String,
        cancelText: String,
        confirmText: String,
        cancelable: Boolean = false
    ): CPCustomDialog {
        val dialog = CPCustomDialog()
        dialog.type = 1
        dialog.title = title
        dialog.message = message
        dialog.cancelBtnText = cancelText
        dialog.confirmBtnText = confirmText
        dialog.setCancelable(cancelable)
        return dialog
    }

    /**
     * Uses the builder's default, so this dialog cannot be dismissed with back or outside taps;
     * each button only runs its lambda.
     */
    fun showConfirmDialog(
        fragmentManager: FragmentManager,
        title: String,
        message: String,
        confirmText: String = "确定",
        cancelText: String = "取消",
        cancelCallback: (() -> Unit) = {},
        okCallback: () -> Unit
    ) {
        val dialog = buildConfirmDialog(title, message, cancelText, confirmText)
        dialog.confirmClickListener = View.OnClickListener {
            okCallback()
        }
        dialog.cancelClickListener = View.OnClickListener {
            cancelCallback()
        }
        dialog.show(fragmentManager)
    }

    /**
     * Type 0 has a single ok button and is always built non-cancelable.
     */
    fun buildOkDialog(
        title: String,
        message: String,
        okText: String
    ): CPCustomDialog {
        val dialog = CPCustomDialog()
        dialog.type = 0
        dialog.title = title
        dialog.message = message
        dialog.okBtnText = okText
        dialog.setCancelable(false)
        return dialog
    }

    fun showOkDialog(
        fragmentManager: FragmentManager,
        title: String = "提示",
        message: String,
        okText: String = "确定",
        okCallback: () -> Unit
    ) {
        val dialog = buildOkDialog(title, message, okText)
        dialog.okClickListener = View.OnClickListener {
            okCallback()
        }
        dialog.show(fragmentManager)
    }

    /*******************************************************************************************************************************
     * block progress dialog
     *******************************************************************************************************************************/

    private var blockProgressDlg: NonCancelableProgressDialog? = null
    private var blockProgressDlgTimer: Timer? = null
    private var currentBlockProcessDlgOwner: LifecycleOwner? = null

    /**
     * Carries a hide request from the timeout to the observer registered on the current owner;
     * LiveData delivers it only while that owner is active.
     */
    private val blockProcessDlgHide = MutableLiveData<Boolean>()
    /**
     * The only entry that registers the hide observer, so a timeout dismisses the dialog only when
     * it is opened here.
     */
    fun showBlockProgressDlg(
        activity: BaseActivity,
        timeout: Long? = null,
        timeoutCallback: (() -> Unit) = {}
    ) {
        Log.v(TAG, "showBlockProgressDlg $activity")
        currentBlockProcessDlgOwner = activity
        blockProcessDlgHide.observe(currentBlockProcessDlgOwner!!, Observer { b ->
            if (b == true) {
                dismissBlockProgressDlg()
            }
        })
        showBlockProgressDlg(activity.supportFragmentManager, timeout, timeoutCallback)
    }

    /**
     * Replaces the stored dialog reference; without a timeout the dialog stays up until
     * dismissBlockProgressDlg is called.
     */
    private fun showBlockProgressDlg(
        fragmentManager: FragmentManager,
        timeout: Long? = null,
        timeoutCallback: () -> Unit
    ) {
        blockProgressDlg = NonCancelableProgressDialog()
        blockProgressDlg!!.show(fragmentManager, "")
        if (timeout != null) {
            // fires once after the timeout and hides the dialog
            blockProgressDlgTimer = commonTimerTask(
                TimerTaskArg(
                    timeout,
                    timeout,
                    times = 1
                )
            ) {
                Log.d(TAG, "timeout block-progress-dlg")
                timeoutCallback()
                // Does not dismiss directly: the observer reacts to true by calling
                // dismissBlockProgressDlg, which also cancels this timer.
                blockProcessDlgHide.value = true
            }
        }
    }

    /**
     * Safe to call when nothing is shown, since every field is null-checked, and it leaves all
     * block-dialog state cleared.
     */
    fun dismissBlockProgressDlg() {
        Log.v(TAG, "dismissBlockProgressDlg $currentBlockProcessDlgOwner")
        blockProgressDlgTimer?.cancel()
        blockProgressDlgTimer = null
        blockProgressDlg?.dismiss()
        blockProgressDlg = null
        if(currentBlockProcessDlgOwner != null) {
            blockProcessDlgHide.removeObservers(currentBlockProcessDlgOwner!!)
        }
        currentBlockProcessDlgOwner = null
        // Reset to false because LiveData replays its latest value to new observers, and a
        // leftover true would close the next block dialog as soon as it is observed.
        blockProcessDlgHide.value = false;
    }
}
