/*
 * Pairs an optional tip string with an EmptyType value.
 */
package com.gz1918.gamecp.common.ui

data class EmptyItem(val tips: String?, val type: EmptyType)
