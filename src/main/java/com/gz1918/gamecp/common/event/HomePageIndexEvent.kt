/*
 * Event carrying a home page index as an Int.
 */
package com.gz1918.gamecp.common.event

class HomePageIndexEvent(val index: Int)
