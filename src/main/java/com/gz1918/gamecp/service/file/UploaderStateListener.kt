/*
 * Marker interface over the COS TransferStateListener, adding no methods of its own.
 */
package com.gz1918.gamecp.service.file

import com.tencent.cos.xml.transfer.TransferStateListener

interface UploaderStateListener : TransferStateListener {
}
