/*
 * Declares a mutable TAG string that implementing classes must supply.
 */
package com.gz1918.gamecp.common

/*
统一声明当前类的TAG
 */
interface TAGObject{
    var TAG: String
}
