/*
 * Immutable nickname and content pair that implements Serializable so it can go through Java
 * object serialization.
 */
package com.gz1918.gamecp.home_page.trend

import java.io.Serializable

data class Comment(val nick:String, val content:String): Serializable
