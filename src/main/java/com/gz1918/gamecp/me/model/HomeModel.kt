/*
 * Marker interface with no members that any class may implement.
 */
package com.gz1918.gamecp.me.model

interface HomeModel
