/*
 * Numeric codes for the kind of resource being uploaded: image, file or video.
 */
package com.gz1918.gamecp.service.file

// 上传资源文件类型
const val FILE_TYPE_IMG = 1
const val FILE_TYPE_FILE = 2
const val FILE_TYPE_VIDEO = 4
