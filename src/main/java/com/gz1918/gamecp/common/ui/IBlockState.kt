/*
 * Shows a blocking message through LiveData until the action calls back.
 */
package com.gz1918.gamecp.common.ui

import androidx.lifecycle.MutableLiveData

// 阻塞模式基类
interface IBlockState {
    val blockState: MutableLiveData<String?>
    // 阻塞process，完成后处理unBlock
    fun blockAction(msg: String, action: (unBlock: () -> Unit) -> Unit) {
        blockState.value = msg
        // If the action never calls unBlock, the message stays set.
        action {
            // LiveData's value setter requires the main thread, so unBlock must run there.
            blockState.value = null
        }
    }
}
