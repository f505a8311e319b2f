/*
 * Empty marker type for list items; EmptyDelegate and its models share it.
 */
package com.gz1918.gamecp.common.ui

interface BaseModel
