package com.gz1918.gamecp.service.file

import com.tencent.cos.xml.listener.CosXmlResultListener

/**
 * 携带上传key和文件类型的COS结果回调
 */
abstract class UploaderResult(key: String, type: Int) : CosXmlResultListener {

    // 上传文件的key
    var upload_key = key
    // 当前文件上传类型
    var file_type = type

}
